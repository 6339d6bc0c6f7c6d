package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteReferenciaResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoRepository
import kotlinx.coroutines.flow.MutableStateFlow

// This file is an excerpt of InventarioViewModel. It covers loading the cost history of an item
// and opening and closing a lot reference in the item's sheet.
// Members used here but declared in other parts of the class:
//   val puedeVerCostos: Boolean
//   private fun actualizarFicha(transform: (FichaInventario) -> FichaInventario)
//   internal fun actualizarFichaDe(id: Long, transform: (FichaInventario) -> FichaInventario)
class InventarioViewModel(
    private val repository: InventarioRepository,
    private val productoRepository: ProductoRepository?
) : BaseViewModel() {

    // ==================== ESTADO REACTIVO ====================

    private val _uiState = MutableStateFlow(InventarioUiState())

    // ==================== HISTORIAL DE COSTOS ====================

    /** Generación del historial: una carga obsoleta (el lote cambió o la ficha
     *  cerró durante el await) nunca pisa el estado del lote actual. */
    private var historialGeneracion = 0

    /** Carga el historial de costos del ítem. Omitido sin permiso para ver costos o
     *  sin repositorio de productos inyectado. */
    private fun cargarHistorial(id: Long) {
        // Both early returns leave the sheet untouched and never set the loading flag.
        val repo = productoRepository ?: return
        if (!puedeVerCostos) return
        // The generation is bumped before the loading flag is set, so every reply from an older
        // call is ignored from here on.
        historialGeneracion++
        val generacion = historialGeneracion
        // The previous error is cleared, but the old history stays until a newer load succeeds.
        actualizarFichaDe(id) { it.copy(cargandoHistorial = true, errorHistorial = null) }
        ejecutarOperacion(
            false,
            operacion = "historialCostosInventario",
            onSuccess = { historial ->
                if (generacion == historialGeneracion) {
                    actualizarFichaDe(id) { ficha ->
                        ficha.copy(
                            historialCostos = historial,
                            errorHistorial = null
                        )
                    }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    mostrarDialogError(e)
                }
                if (generacion == historialGeneracion) {
                    actualizarFichaDe(id) { ficha ->
                        ficha.copy(
                            errorHistorial = e.mensaje.ifBlank { "No se pudo cargar el historial de costos" }
                        )
                    }
                }
            },
            onFinally = {
                if (generacion == historialGeneracion) {
                    // Only the current generation clears the loading flag, so a stale load
                    // finishing late cannot hide the spinner of a newer one.
                    actualizarFichaDe(id) { ficha -> ficha.copy(cargandoHistorial = false) }
                }
            }
        ) {
            repo.getListadoCostosBasicos(productoId = id)
        }
    }

    // ==================== REFERENCIA DEL LOTE ====================

    /** Generación de la última apertura de referencia: una respuesta obsoleta (el lote
     *  cambió o la ficha cerró durante el await) nunca pisa el estado actual. */
    private var referenciaGeneracion = 0

    /**
     * Consulta la referencia del lote. El resultado se guarda en la ficha del ítem,
     * nunca en el listado.
     */
    fun abrirReferencia(loteId: Long) {
        val ficha = _uiState.value.ficha ?: return
        val productoId = ficha.productoId
        referenciaGeneracion++
        val generacion = referenciaGeneracion
        // Opening a new lot replaces any earlier reference and error with a loading state for this
        // lot.
        actualizarFicha { it.copy(referencia = ReferenciaLoteState(loteId, true, null, null)) }
        ejecutarOperacion(
            false,
            operacion = "referenciaLote",
            onSuccess = { referencia: LoteReferenciaResponse ->
                if (generacion == referenciaGeneracion) {
                    // productoId was read before the await, so the reply goes to the sheet of the
                    // item that asked, even if another sheet is open now.
                    actualizarFichaDe(productoId) { ficha ->
                        ficha.copy(referencia = ReferenciaLoteState(loteId, false, referencia, null))
                    }
                }
            },
            onError = { e ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // The plan-limit dialog is shown even for a stale reply, while the sheet state
                    // is only touched for the current generation.
                    mostrarDialogError(e)
                }
                if (generacion == referenciaGeneracion) {
                    actualizarFichaDe(productoId) { ficha ->
                        ficha.copy(
                            referencia = ReferenciaLoteState(
                                loteId,
                                false,
                                null,
                                e.mensaje.ifBlank { "Error al cargar referencia" }
                            )
                        )
                    }
                }
            },
            bloque = {
                repository.loteReferencia(loteId)
            }
        )
    }

    /**
     * Cierra la referencia del lote en la ficha.
     * Invalida cualquier consulta en curso: su respuesta no reabre el panel.
     */
    fun cerrarReferencia() {
        // Bumping the generation makes any reply still in flight stale, so a late success or error
        // cannot reopen the panel after it was closed.
        referenciaGeneracion++
        actualizarFicha { it.copy(referencia = null) }
    }
}
