package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.FuenteDevolucionOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Ícono del botón "Más acciones".
private val MoreActionsIcon: @Composable () -> Unit = {
    AppIcon(AppIcons.MoreVert, contentDescription = "Más acciones", tint = AppTheme.colorScheme.onSurfaceVariant)
}

/**
 * Button contents are top-level values, so every recomposition receives the same lambda instance
 * instead of a new one. This keeps these parameters equal from one frame to the next.
 */
internal val AplicarCompraButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.CheckCircle, "Aplicar compra") }

/**
 * Renders exactly what AplicarCompraButtonContent renders. The two are separate instances, so
 * changing one label does not change the other.
 */
internal val AplicarCompraButtonContentAlt: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.CheckCircle, "Aplicar compra") }

internal val CompletarDesgloseButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Inventory2, "Completar desglose") }

internal val CapturarDetalleButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Inventory2, "Capturar detalle") }

internal val IngresarStockButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Inventory2, "Ingresar stock") }

internal val AplicarCostosButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Sell, "Aplicar costos") }

internal val PagarButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Payments, "Pagar") }

// Mensajes de los diálogos de confirmación.
private val AplicarCostosDialogText: @Composable ColumnScope.() -> Unit = {
    TextoDialogo("Se actualizará el costo de referencia de los productos con el costo de esta compra. No mueve existencias y puedes volver a aplicarlo cuando lo necesites.")
}

private val BorradorDescartarDialogText: @Composable ColumnScope.() -> Unit = {
    TextoDialogo("Este borrador se quitará del listado. No movió dinero ni stock, así que no se revierte nada. ¿Continuar?")
}

/**
 * Outlined and filled variants stay separate values even when their labels match, so each button
 * style can change on its own.
 */
private val GuardarBorradorOutlinedButtonContent: @Composable RowScope.() -> Unit = { AppText("Guardar borrador") }

private val RevisarItemsOutlinedButtonContent: @Composable RowScope.() -> Unit = { AppText("Revisar ítems") }

private val VolverOutlinedButtonContent: @Composable RowScope.() -> Unit = { AppText("Volver") }

private val GuardarBorradorButtonContent: @Composable RowScope.() -> Unit = { AppText("Guardar borrador") }

private val CancelarTextButtonContent: @Composable RowScope.() -> Unit = { AppText("Cancelar") }

// Contenido de ejemplo para vistas previas de los diálogos.
private val AnularCompraPreview: @Composable () -> Unit = {
    val fuentes = listOf(
        FuenteDevolucionOption(1L, "Caja principal", TipoFuente.CAJA_OPERATIVA, "Caja 1", false, "Ana Torres", Decimal("1250.00")),
        FuenteDevolucionOption(2L, "Caja mostrador", TipoFuente.CAJA_OPERATIVA, "Caja 2", true, null, Decimal("80.00")),
        FuenteDevolucionOption(3L, "Banco Industrial", TipoFuente.BANCO, null, false, null, Decimal("15400.00")),
    )
    AnularCompraDialog(
        state = AnularCompraDialogState(motivo = "Factura duplicada", fuentes = fuentes),
        montoPagado = Decimal("845.50"),
        callbacks = AccionesCompraCallbacks(),
    )
}

/**
 * Both sample warehouses set principal, and the second leaves activa at its default. The preview
 * therefore shows the dialog with more than one principal entry.
 */
private val AplicarStockPreview: @Composable () -> Unit = {
    AplicarStockDialog(
        state = AplicarStockDialogState(visible = true, subtitle = "Selecciona la bodega destino"),
        bodegas = listOf(
            BodegaResumenResponse(1L, "B-01", "Sala de Ventas", activa = true, principal = true),
            BodegaResumenResponse(2L, "B-02", "Bodega central", principal = true),
        ),
        isSubmitting = false,
        callbacks = AccionesCompraCallbacks(),
    )
}
