package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.domain.ConteoRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

@OptIn(ExperimentalUuidApi::class)
class ConteosViewModel(
    private val repository: ConteoRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ConteosUiState())

    // Finish the count of an item of the selected draft count.
    fun terminarItem(itemId: Long) {
        val current = _uiState.value
        // Only one item action can run at a time. A call made while another item is busy is
        // dropped, not queued.
        if (!puedeCapturar || !current.esBorrador || current.itemEnAccion != null) return
        // This returns before itemEnAccion is set, so a missing selection never leaves an item
        // marked busy.
        val conteoId = current.selectedId ?: return

        // Mark the item busy before launching so the guard above rejects new item actions. Both
        // onBusy and onLoaded clear it.
        _uiState.update { it.copy(itemEnAccion = itemId) }
        // A new random key is made on every call, so a second tap after the first finishes sends a
        // different key.
        val clientKey = Uuid.random().toString()

        // A difference of zero counts as balanced. A null difference gets the "with difference"
        // message, because `signum()` is never reached.
        ejecutarOperacion<ConteoItemResponse>(
            true,
            operacion = "terminarItemConteo",
            block = { repository.terminarItem(clientKey, conteoId, itemId) },
            onSuccess = {
                val cuadra = it.diferencia?.signum() == 0
                avisar(OverlayMessages.exitoOperacion(
                    if (cuadra) "Cuadra: el producto quedó liberado"
                    else "Conteo terminado con diferencia",
                ))
                refrescarTrasEscritura(conteoId)
            },
            onError = { e: BackendException ->
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") {
                    // A plan-limit error shows the dialog and still falls through to the overlay
                    // message below.
                    mostrarDialogError(e)
                }
                avisar(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudo terminar el conteo del producto" },
                    ),
                )
            },
            onBusy = {
                _uiState.update { it.copy(itemEnAccion = null) }
                avisarOcupado()
            },
            onLoaded = { _uiState.update { it.copy(itemEnAccion = null) } },
        )
    }

    // Ask for confirmation before removing the whole item.
    fun pedirQuitarItem(item: ConteoItemResponse, desdeProducto: Boolean = false) {
        val current = _uiState.value
        // Removing is gated by puedeQuitarItem rather than puedeCapturar. A pending confirmation
        // is never replaced.
        if (!puedeQuitarItem || !current.esBorrador || current.confirmarItem != null) return
        _uiState.update {
            // Null registros counts as zero, and a missing name falls back to the product id.
            it.copy(
                confirmarItem = ConfirmarAccionItemState(
                    accion = AccionItemConteo.QUITAR,
                    itemId = item.id,
                    nombreProducto = item.productoNombre ?: "Producto #${item.productoId}",
                    registroTarget = null,
                    registrosCount = (item.registros ?: emptyList()).size,
                    desdeProducto = desdeProducto,
                ),
            )
        }
    }

    // Ask for confirmation before wiping the item's records so it can be recounted.
    fun pedirRecontarItem(item: ConteoItemResponse) {
        val current = _uiState.value
        if (!puedeCapturar || !current.esBorrador || current.confirmarItem != null) return
        _uiState.update {
            it.copy(
                confirmarItem = ConfirmarAccionItemState(
                    accion = AccionItemConteo.RECONTAR,
                    itemId = item.id,
                    nombreProducto = item.productoNombre ?: "Producto #${item.productoId}",
                    registroTarget = null,
                    registrosCount = (item.registros ?: emptyList()).size,
                ),
            )
        }
    }

    // Ask for confirmation before deleting a single record.
    fun pedirEliminarRegistro(item: ConteoItemResponse, registro: ConteoRegistroResponse) {
        val current = _uiState.value
        if (!puedeCapturar || !current.esBorrador || current.confirmarItem != null) return
        _uiState.update {
            it.copy(
                confirmarItem = ConfirmarAccionItemState(
                    accion = AccionItemConteo.ELIMINAR_REGISTRO,
                    itemId = item.id,
                    nombreProducto = item.productoNombre ?: "Producto #${item.productoId}",
                    registroTarget = registro,
                    registrosCount = (item.registros ?: emptyList()).size,
                ),
            )
        }
    }

    // Cancel the pending item-action confirmation (ignored while it is submitting).
    fun cerrarConfirmarItem() {
        // A confirmation that is submitting cannot be dismissed.
        if (_uiState.value.confirmarItem?.isSubmitting == true) return
        _uiState.update { it.copy(confirmarItem = null) }
    }

}
