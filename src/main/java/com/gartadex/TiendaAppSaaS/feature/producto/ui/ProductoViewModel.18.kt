package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProductoViewModel(
    private val repository: ProductoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProductoUiState())

    // ═══════════════════════════════════════════════════════
    // EDITAR / CREAR PRODUCTO
    // ═══════════════════════════════════════════════════════

    /**
     * Guarda el producto.
     */
    fun guardarProducto() {
        val e = _uiState.value.edicionProducto ?: return
        val form = e.form ?: return
        // Blocks a second save while one is in flight; the flag is set before the request starts
        // and cleared in onFinally.
        if (e.guardando) return
        val errores = form.validar()
        if (errores.hayErrores) {
            // Shows the field errors and clears any earlier save error; nothing is sent.
            actualizarEdicionSi(e.productoId) { it.copy(errores = errores, error = null) }
            return
        }
        // Un número de propiedad inválido bloquea el guardado.
        e.atributos.firstOrNull { it.numeroInvalido }?.let { a ->
            val etiqueta = a.etiqueta.ifBlank { a.clave.ifBlank { "especificación" } }
            actualizarEdicionSi(e.productoId) {
                it.copy(error = "Revisa el valor de '$etiqueta' y vuelve a guardar.")
            }
            return
        }
        val esCreacion = e.creando
        if (esCreacion) {
            // Creation takes its own path, so the property-change check below does not apply to
            // it.
            crearProducto(e, form)
            return
        }
        // El form de producto se valida y se envía completo, pero las propiedades SOLO se
        // tocan si ya se cargaron y cambiaron, o si cambió la categoría del producto.
        val guardarAtributos = e.atributosCargados && (
            e.atributosCambiaron ||
                form.categoriaId != e.original?.categoriaId
            )
        val productoId = e.productoId
        // Built before the request starts, so later edits do not change what is sent; entries
        // whose aRequest() gives null are dropped.
        val atributosRequest = e.atributos.mapNotNull { it.aRequest() }
        // Set before launching so repeated taps stop at the guard above until onFinally clears it.
        actualizarEdicionSi(productoId) { it.copy(guardando = true, error = null) }

        // The operation returns null when everything saved, or a message when only the properties
        // failed, and onExito receives that value.
        ejecutarOperacion(
            true,
            logTag = "actualizarProducto",
            operacion = {
                repository.actualizarProducto(productoId, form.aRequest())
                if (guardarAtributos) {
                    // Aislado: que el producto ya quedó guardado NO lo marca como fallo.
                    runCatching { repository.reemplazarValoresPropiedad(productoId, atributosRequest) }
                        .exceptionOrNull()
                        ?.let { return@ejecutarOperacion it.message?.takeIf { m -> m.isNotBlank() }
                            ?: "No se pudieron guardar las especificaciones." }
                }
                null
            },
            onExito = { errorAtributos ->
                _uiState.update {
                    it.copy(
                        aviso = if (errorAtributos == null) {
                            AvisoPresentacion(true, "Producto actualizado correctamente.")
                        } else {
                            // Solo el producto se guardó; las propiedades fallaron.
                            AvisoPresentacion(
                                false,
                                "El producto se guardó, pero no sus especificaciones: " +
                                    errorAtributos,
                            )
                        }
                    )
                }
                refreshDetalle()
            },
            onError = { err ->
                actualizarEdicionSi(productoId) {
                    it.copy(
                        guardando = false,
                        error = when {
                            // A 403 always gets this fixed text, whatever the server message says.
                            err.statusCode == 403 -> "No tienes permiso para editar productos."
                            // A blank server message falls back to a generic text.
                            err.mensaje.isBlank() -> "Error al guardar el producto."
                            else -> err.mensaje
                        },
                    )
                }
            },
            onFinally = {
                actualizarEdicionSi(productoId) { it.copy(guardando = false) }
            },
        )
    }

}
