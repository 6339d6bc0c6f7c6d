package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LoteAgrupado
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.datetime.LocalDate

/**
 * ViewModel del módulo Inventario.
 */
class InventarioViewModel : BaseViewModel() {

    private val _uiState = MutableStateFlow(InventarioUiState())

    // ── Referencia ────────────────────────────────────────────────────────

    private fun FichaInventario.cerrarReferencia(): FichaInventario =
        copy(referencia = null)

    // ── Consumos ──────────────────────────────────────────────────────────

    private fun FichaInventario.abrirConsumos(loteId: Long): FichaInventario = copy(
        consumos = ConsumosLoteState(loteId = loteId),
    )

    private fun FichaInventario.cerrarConsumos(): FichaInventario =
        copy(consumos = null)

    // ── Ajuste ────────────────────────────────────────────────────────────

    private fun FichaInventario.abrirAjuste(): FichaInventario {
        // The form starts on the warehouse currently selected on screen, and any earlier
        // adjustment input is discarded.
        val bodegaId = _uiState.value.bodegaId
        return copy(
            panelMode = InventarioPanelMode.AJUSTE,
            ajuste = AjusteFormState(bodegaId = bodegaId),
            errorAlGuardar = null,
        )
    }

    /**
     * Every edit drops the previous save error, so it only shows until the user changes something.
     */
    private fun FichaInventario.updateAjuste(transform: (AjusteFormState) -> AjusteFormState): FichaInventario =
        copy(ajuste = transform(ajuste), errorAlGuardar = null)

    private fun FichaInventario.volverALaFicha(): FichaInventario =
        copy(panelMode = InventarioPanelMode.DETALLE, errorAlGuardar = null)

    /**
     * Both errors are always overwritten, and passing null clears that field's error.
     */
    private fun FichaInventario.confirmarAjuste(
        errorBodega: String?,
        errorCantidad: String?,
    ): FichaInventario = copy(
        ajuste = ajuste.copy(errorBodega = errorBodega, errorCantidad = errorCantidad),
    )

    /**
     * Clears field errors before sending. The finished step only lowers guardando, so a message
     * set through errorAlGuardar survives it.
     */
    private fun FichaInventario.confirmarAjusteEnviando(): FichaInventario =
        copy(
            ajuste = ajuste.copy(errorBodega = null, errorCantidad = null),
            guardando = true,
            errorAlGuardar = null,
        )

    private fun FichaInventario.confirmarAjusteFinalizado(): FichaInventario =
        copy(guardando = false)

    private fun FichaInventario.errorAlGuardar(mensaje: String?): FichaInventario =
        copy(errorAlGuardar = mensaje)

    // ── Editar vencimiento de lote ────────────────────────────────────────

    private fun FichaInventario.abrirEditarVencimiento(
        lote: LoteAgrupado,
        fecha: String,
        numero: String,
    ): FichaInventario {
        // Label fallback: lot number, then internal lot, then "Lote #" plus the id. Only null
        // falls through, so an empty lot number is shown as it is.
        val loteLabel = lote.numeroLote ?: lote.loteInterno ?: "Lote #${lote.id}"
        return copy(
            editarVencimiento = EditarVencimientoState(
                loteId = lote.id,
                loteLabel = loteLabel,
                vencimientoInicial = fecha,
                vencimientoInput = fecha,
                numeroLoteInicial = numero,
                numeroLoteInput = numero,
            ),
        )
    }

    /**
     * A cleared date becomes an empty input. Otherwise the input holds LocalDate's ISO text
     * (yyyy-MM-dd).
     */
    private fun cambiarFechaVencimiento(fecha: LocalDate?, f: FichaInventario): FichaInventario =
        f.copy(
            editarVencimiento = f.editarVencimiento?.copy(
                vencimientoInput = fecha?.toString().orEmpty(),
                error = null,
            ),
        )

    /**
     * Input over 100 characters is silently cut to its first 100.
     */
    private fun cambiarNumeroLote(texto: String, f: FichaInventario): FichaInventario =
        f.copy(editarVencimiento = f.editarVencimiento?.copy(numeroLoteInput = texto.take(100), error = null))

    private fun cerrarEditarVencimiento(f: FichaInventario): FichaInventario =
        f.copy(editarVencimiento = null)

    /**
     * Like the other edit-date helpers, this does nothing while the dialog is closed
     * (editarVencimiento is null).
     */
    private fun guardarVencimiento(f: FichaInventario): FichaInventario =
        f.copy(editarVencimiento = f.editarVencimiento?.copy(enviando = true, error = null))

    private fun guardarVencimientoFinalizado(f: FichaInventario): FichaInventario =
        f.copy(editarVencimiento = f.editarVencimiento?.copy(enviando = false))

    // ── Transferencia interna ─────────────────────────────────────────────

    private fun FichaInventario.abrirTransferencia(bodegaOrigenId: Long?): FichaInventario =
        copy(
            panelMode = InventarioPanelMode.TRANSFERENCIA,
            transfer = TransferenciaFormState(bodegaOrigenId = bodegaOrigenId),
            errorAlGuardar = null,
        )

    private fun FichaInventario.updateTransfer(
        transform: (TransferenciaFormState) -> TransferenciaFormState,
    ): FichaInventario = copy(transfer = transform(transfer), errorAlGuardar = null)

    /**
     * Changing the origin resets the product, its available stock, presentation and quantity,
     * since all of them were picked against the previous warehouse. Destination and observations
     * are kept.
     */
    private fun TransferenciaFormState.seleccionarOrigenTransferencia(bodegaId: Long): TransferenciaFormState =
        copy(
            bodegaOrigenId = bodegaId,
            cantidadInput = "",
            productoId = null,
            productoLabel = null,
            disponibleBase = Decimal.ZERO,
            presentacionId = null,
            presentaciones = emptyList(),
            cargandoPresentaciones = false,
            errorOrigen = null,
            errorProducto = null,
            errorPresentacion = null,
            errorCantidad = null,
        )

    private fun TransferenciaFormState.seleccionarDestinoTransferencia(bodegaId: Long): TransferenciaFormState =
        copy(bodegaDestinoId = bodegaId, errorDestino = null)

    /**
     * The previous origin's product list is emptied first, so it is never shown while the new one
     * loads.
     */
    private fun TransferenciaFormState.cargarProductosOrigen(): TransferenciaFormState =
        copy(productosOrigen = emptyList(), cargandoProductos = true)

    /**
     * The search starts blank each time the selector opens.
     */
    private fun TransferenciaFormState.abrirSelectorProductoTransferencia(): TransferenciaFormState =
        copy(productoQuery = "")

    /**
     * Only the panel changes, so the transfer form keeps its values when coming back.
     */
    private fun FichaInventario.abrirSelectorProductoTransferencia(): FichaInventario =
        copy(panelMode = InventarioPanelMode.SELECCION_PRODUCTO)

    private fun FichaInventario.volverATransferencia(): FichaInventario =
        copy(panelMode = InventarioPanelMode.TRANSFERENCIA)

    private fun TransferenciaFormState.buscarProductoTransferencia(query: String): TransferenciaFormState =
        copy(productoQuery = query)

    private fun TransferenciaFormState.limpiarProductoTransferencia(): TransferenciaFormState =
        copy(
            productoId = null,
            productoLabel = null,
            disponibleBase = Decimal.ZERO,
            presentacionId = null,
            presentaciones = emptyList(),
            cargandoPresentaciones = false,
            cantidadInput = "",
            errorProducto = null,
            errorPresentacion = null,
            errorCantidad = null,
        )

    /**
     * The available stock is copied from the chosen product entry. Presentations are emptied and
     * left unselected, so they stay empty until a new load fills them.
     */
    private fun TransferenciaFormState.seleccionarProductoTransferencia(producto: TransProductoUi): TransferenciaFormState =
        copy(
            productoId = producto.productoId,
            productoLabel = producto.nombre,
            disponibleBase = producto.disponibleBase,
            cantidadInput = "",
            errorProducto = null,
            errorPresentacion = null,
            errorCantidad = null,
            presentacionId = null,
            presentaciones = emptyList(),
        )

    private fun TransferenciaFormState.cargarPresentacionesTransferencia(): TransferenciaFormState =
        copy(cargandoPresentaciones = true)

    private fun TransferenciaFormState.seleccionarPresentacionTransferencia(
        presentacionId: Long,
    ): TransferenciaFormState = copy(
        presentacionId = presentacionId,
        errorPresentacion = null,
        errorCantidad = null,
    )

    private fun TransferenciaFormState.setCantidadTransferencia(input: String): TransferenciaFormState =
        copy(cantidadInput = input, errorCantidad = null)

    private fun TransferenciaFormState.setObservacionTransferencia(texto: String): TransferenciaFormState =
        copy(observaciones = texto)

    /**
     * Replaces the whole transfer form with the given state, including its field errors.
     */
    private fun FichaInventario.confirmarTransferencia(g: TransferenciaFormState): FichaInventario =
        copy(transfer = g)

    /**
     * Field errors are left as they are, unlike in the adjustment flow.
     */
    private fun FichaInventario.confirmarTransferenciaEnviando(): FichaInventario =
        copy(guardando = true, errorAlGuardar = null)

    private fun FichaInventario.confirmarTransferenciaFinalizado(): FichaInventario =
        copy(guardando = false)
}
