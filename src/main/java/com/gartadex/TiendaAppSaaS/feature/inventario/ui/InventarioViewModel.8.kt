package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.request.TransferenciaInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.InventarioRepository
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.calcularResumenTransferencia
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.cantidadPositivaONull
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.PresentacionesRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

class InventarioViewModel(
    private val repository: InventarioRepository,
    private val aritmetica: AritmeticaDecimal? = null,
    private val presentacionesRepository: PresentacionesRepository? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(InventarioUiState())

    /** Clave de idempotencia del último intento, reutilizada si se reintenta la misma solicitud. */
    private var transferIntento: Pair<String, TransferenciaInventarioRequest>? = null
    private var presentacionesGeneracion = 0

    private fun cargarPresentacionesTransferencia(productoId: Long) {
        // Without a presentations repository, nothing loads and the form stays unchanged.
        val repo = presentacionesRepository ?: return
        // Bumped before the list is cleared, so a slower response for an earlier product is
        // ignored on both success and error.
        presentacionesGeneracion++
        // Solo la carga más reciente puede actualizar el formulario
        val ticket = presentacionesGeneracion
        updateTransfer {
            it.copy(
                presentaciones = emptyList(),
                presentacionSeleccionada = null,
                errorPresentacion = null,
            )
        }
        ejecutarOperacion(
            false,
            campo = "presentacionesTransferencia",
            bloque = { repo.listar(productoId) },
            onExito = { r ->
                if (ticket == presentacionesGeneracion) {
                    val activas = r.data
                        .sortedBy { it.posicion }
                        .map { pr ->
                            TransPresentacionUi(
                                presentacionProductoId = pr.id,
                                presentacionId = pr.presentacionId,
                                nombre = pr.nombre,
                                factor = pr.cantidadBase,
                            )
                        }
                    updateTransfer {
                        val sel = it.presentacionSeleccionada
                        // Keeps the current selection only if its id is still in the new list.
                        val conserva = sel != null && activas.any { p -> p.presentacionProductoId == sel.presentacionProductoId }
                        it.copy(
                            presentaciones = activas,
                            presentacionSeleccionada = if (conserva) it.presentacionSeleccionada else null,
                        )
                    }
                }
            },
            onError = {
                if (ticket == presentacionesGeneracion) {
                    updateTransfer { it.copy(presentaciones = emptyList()) }
                }
            },
        )
    }

    fun seleccionarPresentacionTransferencia(presentacionId: Long) {
        updateTransfer {
            // An id not in the list clears the selection.
            val op = it.presentaciones.find { p -> p.presentacionProductoId == presentacionId }
            it.copy(
                presentacionSeleccionada = op,
                errorPresentacion = null,
            )
        }
    }

    fun setCantidadTransferencia(texto: String) {
        updateTransfer { it.copy(cantidad = texto, errorCantidad = null) }
    }

    fun setObservacionTransferencia(texto: String) {
        updateTransfer { it.copy(observacion = texto) }
    }

    @OptIn(ExperimentalUuidApi::class)
    fun confirmarTransferencia() {
        val ficha = _uiState.value.ficha ?: return
        val aritmetica = aritmetica ?: return
        // Also blocks a second submit while one is in flight, because isSubmitting is set before
        // the call starts.
        if (!puedeTransferir || ficha.isSubmitting) return
        val f = ficha.transfer
        val sel = f.presentacionSeleccionada
        val resumen = sel?.let {
            calcularResumenTransferencia(
                disponibleBase = f.disponibleBase,
                factorAUnidadBase = it.factor,
                cantidadTexto = f.cantidad,
                aritmetica = aritmetica,
            )
        }
        // An unreadable quantity is reported first. The "exceeds available" check applies only
        // once a presentation is selected, since the summary needs its factor.
        val errorCantidad = when {
            cantidadPositivaONull(f.cantidad) == null -> "Ingresa una cantidad válida"
            resumen?.excede == true -> "Excede el disponible en origen"
            else -> null
        }
        var g = f.copy(
            errorOrigen = if (f.origenId == null) "Selecciona la bodega origen" else null,
            errorDestino = when {
                f.destinoId == null -> "Selecciona la bodega destino"
                // Origin and destination are compared only when both are set, so a missing origin
                // shows only its own error.
                f.origenId != null && f.origenId == f.destinoId -> "Debe ser distinta a la origen"
                else -> null
            },
            errorProducto = if (f.productoId == null) "Selecciona un producto" else null,
            errorPresentacion = if (sel == null) "Selecciona la presentación" else null,
            errorCantidad = errorCantidad,
        )
        // Every field error is written at once so the form shows all problems together, and
        // nothing is sent.
        if (listOf(g.errorOrigen, g.errorDestino, g.errorProducto, g.errorPresentacion, g.errorCantidad).any { it != null }) {
            actualizarFicha { it.copy(transfer = g) }
            return
        }
        // The checks above guarantee these three ids are non-null here.
        val productoId = f.productoId!!
        val origenId = f.origenId!!
        val destinoId = f.destinoId!!
        // The request carries the base-unit amount from the summary, not the typed text.
        val cantidadBase = resumen?.cantidadBase ?: return
        val request = TransferenciaInventarioRequest(
            productoId = productoId,
            origenBodegaId = origenId,
            destinoBodegaId = destinoId,
            cantidad = cantidadBase,
            observacion = f.observacion.trim().ifBlank { null },
        )
        // Reuses the previous idempotency key only when the new request equals the one last sent,
        // so a retry after a failure carries the same key. Any change to product, warehouses,
        // quantity or note gets a fresh key. The key is cleared on success, so a later identical
        // transfer is new.
        val key = transferIntento?.takeIf { it.second == request }?.first ?: Uuid.random().toString()
        transferIntento = key to request
        // Captured so the callbacks update the ficha that submitted, even if the user opens
        // another product meanwhile.
        val id = ficha.productoId

        actualizarFicha { it.copy(isSubmitting = true) }
        ejecutarOperacion(
            true,
            campo = "transferenciaInventario",
            bloque = { repository.transferencia(key, request) },
            onExito = {
                transferIntento = null
                actualizarFichaDe(id) {
                    it.copy(
                        panelMode = InventarioPanelMode.DETALLE,
                        transfer = TransferenciaFormState(),
                        transferDesdeGeneral = null,
                    )
                }
                avisar(OverlayMessages.stockAplicado())
                recargarTrasOperacion(id)
            },
            onError = { e -> errorAlGuardar(id, e, "Error al transferir") },
            onCancelado = {
                actualizarFichaDe(id) { it.copy(isSubmitting = false) }
            },
            onFinalizado = {
                actualizarFichaDe(id) { it.copy(isSubmitting = false) }
            },
        )
    }
    private fun cambiarTabLambda(tab: InventarioTab, it: FichaInventario) = it.copy(tab = tab)

    /**
     * Selecting the already selected presentation deselects it.
     */
    private fun seleccionarPresentacionLambda(id: Long?, it: FichaInventario) = it.copy(
        presentacionSelId = if (it.presentacionSelId == id) null else id,
    )

    private fun cargarStockProductoLambda(it: FichaInventario) = it.copy(
        isLoadingStock = true,
        errorStock = null,
    )

    private fun filtrarLotesLambda(filtro: FiltroLotes, it: FichaInventario) = it.copy(
        lotesFiltro = filtro,
    )

    private fun cargarLotesLambda(it: FichaInventario) = it.copy(
        isLoadingLotes = true,
        errorLotes = null,
    )

    private fun cargarKardexLambda(it: FichaInventario) = it.copy(
        isLoadingKardex = true,
        errorKardex = null,
    )

    private fun cargarHistorialLambda(it: FichaInventario) = it.copy(
        isLoadingHistorial = true,
        errorHistorial = null,
    )

    private fun abrirReferenciaLambda(loteId: Long, it: FichaInventario) = it.copy(
        referencia = ReferenciaLoteState(loteId = loteId),
    )
}
