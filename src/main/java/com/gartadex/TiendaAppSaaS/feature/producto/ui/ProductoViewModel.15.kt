package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.internal.StabilityInferred
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

@StabilityInferred(parameters = 0)
class ProductoViewModel(
    private val repository: ProductoRepository,
    private val configuracionTicketRepository: ConfiguracionTicketRepository? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    // region: fun abrirNuevoProducto()
    fun abrirNuevoProducto() {
        // Does nothing without creation permission or while another edition is open, so an open
        // form is never replaced.
        if (!puedeCrearProducto || _uiState.value.edicionProducto != null) {
            return
        }
        val formInicial = ProductoEdicionForm.nuevo()
        _uiState.update { state ->
            state.copy(
                edicionProducto = EdicionProducto(
                    productoId = 0L,
                    form = formInicial,
                    formInicial = formInicial,
                    vistaInicialSolicitada = true,
                    cargandoCatalogo = false,
                ),
                error = null,
            )
        }
        cargarConfiguracionTicket()
    }
    // endregion

    // region: private fun cargarConfiguracionTicket()
    private fun cargarConfiguracionTicket() {
        // Without a ticket configuration repository, nothing is loaded.
        val repository = configuracionTicketRepository ?: return
        // onError does nothing, so a failure keeps the previous configuracionTicket.
        ejecutarOperacion(
            mostrarLoading = false,
            contextoError = "configuracionTicket",
            onSuccess = { configuracionTicket ->
                _uiState.update {
                    it.copy(
                        configuracionTicket = configuracionTicket,
                    )
                }
            },
            onError = { },
        ) {
            repository.obtener()
        }
    }
    // endregion

    // region: fun cargarEdicion()
    fun cargarEdicion() {
        // Captured before the request so that both callbacks apply only to the edition that
        // started it.
        val productoId = _uiState.value.edicionProducto?.productoId ?: return
        _uiState.update { state ->
            state.copy(
                edicionProducto = state.edicionProducto?.copy(
                    cargandoCatalogo = true,
                    errorProducto = null,
                ),
            )
        }

        ejecutarOperacion(
            mostrarLoading = false,
            contextoError = "edicionProducto",
            onSuccess = { edicion ->
                val formInicial = ProductoEdicionForm.desde(edicion)
                actualizarEdicionSi(productoId) {
                    it.copy(
                        form = formInicial,
                        formInicial = formInicial,
                        cargandoCatalogo = false,
                        respuestaEdicion = edicion,
                    )
                }
                cargarAtributos()
                if (formInicial.proveedorId != null) {
                    // Suppliers are loaded only when the product already has a proveedorId.
                    cargarCatalogoEdicion(CatalogoEdicion.PROVEEDORES)
                }
            },
            onError = { exception ->
                actualizarEdicionSi(productoId) {
                    it.copy(
                        cargandoCatalogo = false,
                        errorProducto = if (exception.statusCode == 403) {
                            "No tienes permiso para editar productos."
                        } else {
                            exception.mensaje.ifBlank { "No se pudo cargar el producto." }
                        },
                    )
                }
            },
        ) {
            repository.obtenerEdicion(productoId)
        }
    }
    // endregion

    // region: private fun actualizarEdicionSi(
    private fun actualizarEdicionSi(
        productoId: Long,
        cambio: (EdicionProducto) -> EdicionProducto,
    ) {
        // Applies the change only while the open edition still has this productoId, so a late
        // response for another product leaves the state as it is.
        _uiState.update { state ->
            val edicion = state.edicionProducto
                ?.takeIf { it.productoId == productoId }
                ?: return@update state
            state.copy(edicionProducto = cambio(edicion))
        }
    }
    // endregion

    // region: fun actualizarFormProducto(cambio: (ProductoEdicionForm) -> ProductoEdicionForm)
    fun actualizarFormProducto(cambio: (ProductoEdicionForm) -> ProductoEdicionForm) {
        // Read before the update so that the category after it can be compared, and attributes are
        // reloaded only when the category actually changed.
        val categoriaAnterior = _uiState.value.edicionProducto?.form?.categoriaId
        _uiState.update { state ->
            val edicion = state.edicionProducto ?: return@update state
            // Without an edicionProducto or form, the state is left unchanged.
            val formActual = edicion.form ?: return@update state
            val formNuevo = cambio(formActual)
            // Every edit drops the errors that the new values satisfy and clears errorGuardado.
            state.copy(
                edicionProducto = edicion.copy(
                    form = formNuevo.copy(
                        errores = formNuevo.errores.limpiarValidos(formNuevo),
                    ),
                    errorGuardado = null,
                ),
            )
        }
        if (_uiState.value.edicionProducto?.form?.categoriaId != categoriaAnterior) {
            cargarAtributos()
        }
    }
    // endregion
}
