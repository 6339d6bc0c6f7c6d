package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.preferences.ListadoPaginado
import com.gartadex.TiendaAppSaaS.core.preferences.PreferenciasListado
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ConteosViewModel(
    private val repository: ConteoRepository,
    private val sessionManager: SessionManager,
    private val preferencias: PreferenciasListado? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    // Jobs por operación.
    private var productosRegJob: Job? = null

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarAccionItem() {
        val c = _uiState.value.confirmarItem ?: return
        // A confirmation already in flight ignores repeated taps until onBusy or onFinally clears
        // the flag.
        if (c.isSubmitting) return
        val conteoId = _uiState.value.selectedId ?: return
        val itemId = c.registro?.id
        // Deleting a capture needs the registro id; the `!!` in the ELIMINAR_REGISTRO branch
        // relies on this early return.
        if (c.accion == AccionItemConteo.ELIMINAR_REGISTRO && itemId == null) return
        // One fresh key per confirmation, shared by whichever repository call runs; a new
        // confirmation always gets a new key.
        val idemKey = Uuid.random().toString()
        // The flag is set before the call starts, and the old error text is cleared so it doesn't
        // linger while resubmitting.
        _uiState.update { it.copy(confirmarItem = c.copy(isSubmitting = true, mensaje = null)) }
        ejecutarOperacion(
            true,
            errorLogTag = "accionItemConteo",
            call = {
                when (c.accion) {
                    AccionItemConteo.QUITAR -> repository.quitarItem(
                        conteoId, c.conteoItemId, c.etag, idemKey,
                    )

                    AccionItemConteo.RECONTAR -> repository.excluirItemDeConteos(
                        conteoId, c.conteoItemId, c.etag, idemKey,
                    )

                    AccionItemConteo.ELIMINAR_REGISTRO -> repository.eliminarRegistro(
                        conteoId, itemId!!, c.etag, idemKey,
                    )
                }
            },
            onSuccess = {
                _uiState.update { it.copy(confirmarItem = null) }
                val msg = when (c.accion) {
                    // The same action is worded differently depending on whether it started from
                    // the product view.
                    AccionItemConteo.QUITAR -> if (c.desdeProducto) "Producto quitado del conteo"
                    else "Producto quitado de la revisión"
                    AccionItemConteo.RECONTAR -> "Registros descartados, el producto vuelve a conteo"
                    AccionItemConteo.ELIMINAR_REGISTRO -> "Captura eliminada"
                }
                avisar(OverlayMessages.exitoOperacion(msg))
                if (c.accion == AccionItemConteo.QUITAR &&
                    _uiState.value.panelMode == ConteoPanelMode.PRODUCTO_DEL_CONTEO
                ) {
                    // El producto ya no existe en el conteo: de vuelta al hub.
                    volver()
                }
                refrescarTrasEscritura(
                    conteoId,
                    quitoItem = c.accion == AccionItemConteo.QUITAR,
                )
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                val fallback = when (c.accion) {
                    AccionItemConteo.QUITAR -> "No se pudo quitar el producto"
                    AccionItemConteo.RECONTAR -> "No se pudo recontar el producto"
                    AccionItemConteo.ELIMINAR_REGISTRO -> "No se pudo eliminar la captura"
                }
                val msg = e.mensaje.ifBlank { fallback }
                _uiState.update { it.copy(confirmarItem = it.confirmarItem?.copy(mensaje = msg)) }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            onBusy = {
                _uiState.update { it.copy(confirmarItem = it.confirmarItem?.copy(isSubmitting = false)) }
                avisarOcupado()
            },
            onFinally = {
                _uiState.update { it.copy(confirmarItem = it.confirmarItem?.copy(isSubmitting = false)) }
            },
        )
    }

    /**
     * Tras una escritura se refrescan el detalle del conteo y, si aplica,
     * su listado de registrados y el producto abierto.
     */
    private fun refrescarTrasEscritura(conteoId: Long, quitoItem: Boolean = false) {
        // Snapshot taken before cargarDetalle; the page and open item below are read from it, not
        // from later state.
        val s = _uiState.value
        // If another conteo was selected meanwhile, this refresh no longer applies.
        if (s.selectedId != conteoId) return
        cargarDetalle(conteoId, conservar = true)
        // Al quitar un producto el listado vuelve a la primera página;
        // si no, se conserva la página actual.
        if (s.productosRegistrados.conteoId == conteoId) {
            // Example: a removal on page 3 reloads page 0, since the removed row can shift pages;
            // other writes reload page 3.
            recargarProductosRegistrados(if (quitoItem) 0 else s.productosRegistrados.paginaActual)
        }
        // Sin quitar, se recarga el producto abierto.
        if (!quitoItem && s.productoDelConteo.itemId != null) {
            cargarProductoDelConteo(conservar = true)
        }
        // Al quitar, refresco general.
        if (quitoItem) refresh()
    }

    fun abrirProductosRegistrados() {
        val id = _uiState.value.selectedId ?: return
        // Reopening an already open panel would reset its filters and page, so it returns early.
        if (_uiState.value.panelMode == ConteoPanelMode.PRODUCTOS_REGISTRADOS) return
        // A pending page load from the previous panel state is cancelled before that state is
        // replaced.
        productosRegJob?.cancel()
        // Without preferences, or with no stored size, the list's default page size is used.
        val tamano = preferencias?.tamanoPagina(ListadoPaginado.CONTEO_ITEMS)
            ?: ListadoPaginado.CONTEO_ITEMS.porDefecto
        // Se abre con estado nuevo: filtros por defecto y página 0.
        _uiState.update {
            it.copy(
                productosRegistrados = ProductosRegistradosState(
                    conteoId = id,
                    tamanoPagina = tamano,
                    // Usuario de la sesión.
                    filtroUsuarioId = sessionManager.userInfo.value?.usuarioEmpresaId,
                    // Costos heredan el permiso del detalle del conteo.
                    puedeVerCostoUnitario = it.detalle?.puedeVerCostoUnitario == true,
                    puedeVerCostoTotal = it.detalle?.puedeVerCostoTotal == true,
                ),
            )
        }
        apilar(ConteoPanelMode.PRODUCTOS_REGISTRADOS)
        cargarProductosRegistrados(pagina = 0)
        cargarParticipantes(id)
    }

    // Ticket de la carga de participantes: solo vale la respuesta más reciente.
    private var participantesGeneracion = 0
    private fun cargarParticipantes(conteoId: Long) {
        // Each call takes a new ticket, so only the newest response writes participantes and older
        // ones are dropped.
        val generacion = ++participantesGeneracion
        ejecutarOperacion(
            false,
            errorLogTag = "participantesConteo",
            onSuccess = { lista ->
                if (generacion != participantesGeneracion) return@ejecutarOperacion
                _uiState.update { it.copy(participantes = lista) }
            },
            onError = { /* el error se ignora */ },
            call = { repository.listarParticipantes(conteoId) },
        )
    }
}
