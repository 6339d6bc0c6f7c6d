/*
 * Builds the action surfaces of a purchase detail in Compose: a menu option list with its overflow
 * button, an action bar and the confirmation dialogs for edit, apply, apply stock, apply costs,
 * void and discard. Buttons and options are chosen from the purchase's estadoCompra and
 * estadoStock strings, the NivelInventario flags and PermisosAccionesCompra. A missing permission
 * either hides an action or shows a blocked variant that reports through sinPermiso.
 * DialogosAccionesCompra shows one dialog for each non-null dialog field of CompraUiState and
 * routes confirm and dismiss to AccionesCompraCallbacks. Most of these dialogs go through
 * AccionCompraDialog, which blocks dismissal while submitting, and the "with difference" dialogs
 * compare the document total with the item sum in cents.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.DeleteForever
import androidx.compose.material.icons.filled.Inventory2
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.RadioButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.model.TipoFuente
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.FuenteDevolucionOption
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AccionBloqueadaBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.accionBloqueadaMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Ícono del botón "Más acciones".
private val MoreActionsIcon: @Composable () -> Unit = {
    AppIcon(AppIcons.MoreVert, contentDescription = "Más acciones", tint = AppTheme.colorScheme.onSurfaceVariant)
}

/**
 * Button content slot: BotonContenido draws a small icon and a one-line label inside the caller's
 * Button row.
 */
internal val AplicarCompraButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.CheckCircle, "Aplicar compra") }

/**
 * Draws the same icon and label as AplicarCompraButtonContent under a separate value.
 */
internal val AplicarCompraButtonContentAlt: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.CheckCircle, "Aplicar compra") }

/**
 * The desglose and detalle capture contents share the Inventory2 icon and differ only in their
 * label.
 */
internal val CompletarDesgloseButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Inventory2, "Completar desglose") }

internal val CapturarDetalleButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Inventory2, "Capturar detalle") }

internal val IngresarStockButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Inventory2, "Ingresar stock") }

/**
 * Uses the Sell icon, unlike the stock actions, which use Inventory2.
 */
internal val AplicarCostosButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Sell, "Aplicar costos") }

internal val PagarButtonContent: @Composable RowScope.() -> Unit =
    { BotonContenido(AppIcons.Payments, "Pagar") }

// Mensajes de los diálogos de confirmación.
private val AplicarCostosDialogText: @Composable ColumnScope.() -> Unit = {
    TextoDialogo("Se actualizará el costo de referencia de los productos con el costo de esta compra. No mueve existencias y puedes volver a aplicarlo cuando lo necesites.")
}

/**
 * Dialog body for discarding a draft, drawn with the shared TextoDialogo style.
 */
private val BorradorDescartarDialogText: @Composable ColumnScope.() -> Unit = {
    TextoDialogo("Este borrador se quitará del listado. No movió dinero ni stock, así que no se revierte nada. ¿Continuar?")
}

/**
 * Text-only button contents with no icon, for outlined and text buttons where the label alone is
 * enough.
 */
private val GuardarBorradorOutlinedButtonContent: @Composable RowScope.() -> Unit = { AppText("Guardar borrador") }

private val RevisarItemsOutlinedButtonContent: @Composable RowScope.() -> Unit = { AppText("Revisar ítems") }

private val VolverOutlinedButtonContent: @Composable RowScope.() -> Unit = { AppText("Volver") }

/**
 * Same label as GuardarBorradorOutlinedButtonContent, kept separate for a filled button.
 */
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
 * Sample apply-stock dialog with two warehouses, both flagged esPrincipal; AplicarStockDialog
 * takes the first principal one, so with no selection the destination reads "Sala de Ventas".
 */
private val AplicarStockPreview: @Composable () -> Unit = {
    AplicarStockDialog(
        state = AplicarStockDialogState(),
        bodegas = listOf(
            BodegaResumenResponse(1L, "B-01", "Sala de Ventas", activo = true, esPrincipal = true),
            BodegaResumenResponse(2L, "B-02", "Bodega central", esPrincipal = true),
        ),
        cargandoBodegas = false,
        callbacks = AccionesCompraCallbacks(),
    )
}

/**
 * Construye la lista de opciones del menú de acciones de una compra. Vacía si
 * es solo-lectura.
 *
 * Fuera del caso de stock aplicado, "Anular" NO se oculta por permiso: a un
 * usuario sin permiso de anular la acción aparece visible pero bloqueada.
 */
fun opcionesAccionesCompra(
    data: CompraDetalleResponse,
    permisos: PermisosAccionesCompra,
    callbacks: AccionesCompraCallbacks,
): List<AppMenuOption> {
    // Read-only users get an empty list, which makes AccionesCompraMenu draw nothing at all.
    if (permisos.soloLectura) return emptyList()
    // States are compared as plain strings, so any value other than these literals falls through
    // to the non-draft, non-voided rules.
    val esBorrador = data.estadoCompra == "BORRADOR"
    val esAnulada = data.estadoCompra == "ANULADA"
    // STOCK_PARCIAL counts as applied stock too, so even a partial stock entry keeps "Anular"
    // disabled.
    val esStockAplicado = data.estadoStock == "STOCK_APLICADO" || data.estadoStock == "STOCK_PARCIAL"
    // Any state other than BORRADOR and ANULADA can be voided, for example APLICADA or
    // PENDIENTE_DESGLOSE.
    val anulable = !esBorrador && !esAnulada

    // The order of the add calls is the menu order: Editar, Descartar, then Anular.
    return buildList {
        // Editar + Descartar solo en borrador.
        if (esBorrador && permisos.puedeEditar) {
            // Editar and Descartar are both gated by puedeEditar; there is no separate discard
            // permission here.
            add(AppMenuOption("Editar", callbacks.editar, icon = AppIcons.edit))
            add(AppMenuOption("Descartar", callbacks.descartar, icon = AppIcons.deleteOutline))
        }
        // Anular con stock aplicado se muestra deshabilitada con su motivo,
        // solo si puedeAnular.
        if (anulable) {
            // With stock applied and no puedeAnular, nothing is added, whereas the branch without
            // applied stock shows a blocked option instead.
            if (esStockAplicado) {
                if (permisos.puedeAnular) {
                    // A disabled option with a no-op click; the tooltip carries the reason it
                    // cannot be used.
                    add(
                        AppMenuOption(
                            "Anular",
                            onClick = {},
                            enabled = false,
                            icon = AppIcons.cancel,
                            tooltip = "Requiere un ajuste negativo de inventario para revertir el stock aplicado",
                        ),
                    )
                }
            } else if (permisos.puedeAnular) {
                // Enabled void option that calls the anular callback directly.
                add(AppMenuOption("Anular", callbacks.anular, icon = AppIcons.cancel))
            } else {
                // Visible but blocked option; tapping it calls sinPermiso with the action phrase
                // so the caller can explain the missing permission.
                add(
                    accionBloqueadaMenuOption(
                        texto = "Anular",
                        iconoAccion = AppIcons.cancel,
                        onBloqueado = { callbacks.sinPermiso("anular compras") },
                    ),
                )
            }
        }
    }
}

// =================================================================
// AccionesCompraMenu — menú continuo "⋮ Más opciones"
// =================================================================

@Composable
fun AccionesCompraMenu(
    opciones: List<AppMenuOption>,
) {
    // With no options the three-dot button itself is not drawn, so callers can pass the result of
    // opcionesAccionesCompra unconditionally.
    if (opciones.isEmpty()) return
    // Open or closed state lives in this composition and starts closed each time the menu enters
    // the screen.
    val abierto = remember { mutableStateOf(false) }
    // The Box gives the dropdown an anchor at the icon button's top-start corner.
    Box(
        contentAlignment = Alignment.TopStart,
    ) {
        AppTooltip("Más opciones") {
            AppIconButton(
                onClick = { abierto.value = true },
                contentDescription = "Más opciones",
                icon = AppIcons.moreVert,
            )
        }
        // Dismissing the dropdown only resets the open flag; the option callbacks come from the
        // list as built.
        AppDropdownMenu(
            expanded = abierto.value,
            onDismiss = { abierto.value = false },
            options = opciones,
        )
    }
}

// Action bar of a purchase detail, showing the buttons allowed for the purchase state.
@Composable
fun BarraAccionesCompra(
    data: CompraDetalleResponse,
    nivel: NivelInventario,
    permisos: PermisosAccionesCompra,
    callbacks: AccionesCompraCallbacks,
) {
    // The whole bar is hidden for read-only users and for voided purchases, even if a balance is
    // pending.
    if (permisos.soloLectura || data.estadoCompra == "ANULADA") return
    val esBorrador = data.estadoCompra == "BORRADOR"
    val esAplicada = data.estadoCompra == "APLICADA"
    // Stock entry needs an applied purchase still in PENDIENTE_STOCK, a level that applies stock
    // in purchases and puedeAplicarStock; without the permission the button is hidden, not
    // blocked.
    val ingresarStock = esAplicada && data.estadoStock == "PENDIENTE_STOCK" &&
        nivel.aplicaStockEnCompra && permisos.puedeAplicarStock
    // Applying costs reuses puedeAplicarStock as its permission and needs at least one detail
    // line.
    val aplicarCostos = esAplicada && nivel.aplicaCostosEnCompra &&
        data.lineas.isNotEmpty() && permisos.puedeAplicarStock &&
        // Fecha ya registrada => la acción no se vuelve a ofrecer.
        data.fechaCostosAplicacion == null
    // Pay is offered only while saldoPendiente is strictly positive; a zero or negative balance
    // hides it, and the permission check comes later to pick enabled versus blocked.
    val pagar = esAplicada && data.saldoPendiente.signum() > 0
    // Item capture needs both the inventory level and the user permission.
    val capturaItems = nivel.capturaItemsEnCompra && permisos.capturaItems
    // Acceso a capturar costos/medidas:
    // - BORRADOR (o APLICADA con costos) sin líneas: capturar el detalle.
    // - PENDIENTE_DESGLOSE: completar el desglose.
    val completarDesglose = data.estadoCompra == "PENDIENTE_DESGLOSE" &&
        permisos.puedeEditar && nivel.aplicaStockEnCompra && capturaItems
    // Example: a BORRADOR with no lines and capture rights shows the button; an APLICADA with no
    // lines shows it only if the level applies costs in purchases.
    val capturarDetalle = data.lineas.isEmpty() && permisos.puedeEditar && capturaItems &&
        (esBorrador || (esAplicada && nivel.aplicaCostosEnCompra))
    // Returns before laying out an empty padded row; a draft always passes, because its apply
    // button is drawn either enabled or blocked.
    if (!esBorrador && !ingresarStock && !aplicarCostos && !pagar &&
        !completarDesglose && !capturarDetalle
    ) return

    // Every button below uses weight 1f, so visible buttons split the width evenly, e.g. two
    // buttons take half each.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceExtraLarge, vertical = Dimens.SpaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // The draft branch always draws exactly one apply button: enabled, enabled with a tooltip,
        // or blocked.
        if (esBorrador) {
            // The totals match only when the item difference in cents is exactly zero; one cent
            // off counts as a mismatch.
            val cuadra = data.diferenciaItemsCents() == 0L
            if (permisos.puedeAplicar) {
                // Both branches call the same aplicar callback; a mismatch does not disable the
                // button, it only wraps it in an explanatory tooltip.
                if (cuadra) {
                    AppButton(
                        onClick = callbacks.aplicar,
                        modifier = Modifier.weight(1f),
                    ) { Text("Aplicar compra") }
                } else {
                    AppTooltip("Los \u00edtems deben cuadrar con el total del documento") {
                        AppButton(
                            onClick = callbacks.aplicar,
                            modifier = Modifier.weight(1f),
                        ) { Text("Aplicar compra") }
                    }
                }
            } else {
                // Without puedeAplicar the action stays visible but blocked and reports through
                // sinPermiso.
                AccionBloqueadaBoton(
                    texto = "Aplicar compra",
                    iconoAccion = AppIcons.CheckCircle,
                    onBloqueado = { callbacks.sinPermiso("aplicar compras") },
                    modifier = Modifier.weight(1f),
                )
            }
        }
        // Both capture buttons call capturarDetalle; they never show together, because
        // completarDesglose needs PENDIENTE_DESGLOSE and capturarDetalle needs BORRADOR or
        // APLICADA.
        if (completarDesglose) {
            AppButton(
                onClick = callbacks.capturarDetalle,
                modifier = Modifier.weight(1f),
            ) { Text("Capturar detalle bandeja") }
        }
        // Manual capture path for purchases that have no detail lines yet.
        if (capturarDetalle) {
            AppButton(
                onClick = callbacks.capturarDetalle,
                modifier = Modifier.weight(1f),
            ) { Text("Capturar detalle manual") }
        }
        // Tonal styling sets the inventory actions apart from the primary apply and pay buttons.
        if (ingresarStock) {
            AppButton(
                onClick = callbacks.aplicarStock,
                modifier = Modifier.weight(1f),
                tonal = true,
            ) { Text("Ingresar stock a inventario") }
        }
        // After costs are applied, fechaCostosAplicacion is set and the condition above stops
        // offering this button.
        if (aplicarCostos) {
            AppButton(
                onClick = callbacks.aplicarCostos,
                modifier = Modifier.weight(1f),
                tonal = true,
            ) { Text("Aplicar costos a inventario") }
        }
        if (pagar) {
            // A pending balance always shows a pay button; the permission only decides between
            // enabled and blocked.
            if (permisos.puedePagar) {
                AppButton(
                    onClick = callbacks.pagar,
                    modifier = Modifier.weight(1f),
                ) { Text("Pagar") }
            } else {
                AccionBloqueadaBoton(
                    texto = "Pagar",
                    iconoAccion = AppIcons.Payments,
                    onBloqueado = { callbacks.sinPermiso("registrar pagos de compra") },
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

/** Contenido de un botón de acción: icono pequeño seguido del texto en una sola línea. */
@Composable
private fun BotonContenido(icono: ImageVector, texto: String) {
    // The icon has no content description because the label that follows already names the action.
    AppIcon(icono, null, modifier = Modifier.size(Dimens.smallIconSize))
    // Fixed 6dp gap between the icon and the label, independent of Dimens.
    Spacer(Modifier.width(6.dp))
    // One line with ellipsis keeps narrow weighted buttons from wrapping to a second line.
    AppText(texto, maxLines = 1, overflow = TextOverflow.Ellipsis)
}

// === DIÁLOGOS DE CONFIRMACIÓN DE ACCIONES ========================================

@Composable
fun DialogosAccionesCompra(state: CompraUiState, callbacks: AccionesCompraCallbacks) {
    // El detalle cargado solo cuenta si corresponde a la compra seleccionada.
    val correlativo = state.detalle?.takeIf { it.id == state.selectedId }?.numeroCompra ?: "—"

    // The edit confirmation has no submit phase here, so it never shows a spinner or an error.
    state.confirmarEditar?.let { dialogState ->
        AccionCompraDialog(
            titulo = "¿Editar compra?",
            confirmarTexto = "Editar",
            isSubmitting = false,
            error = null,
            onConfirmar = callbacks.confirmarEditar,
            onDismiss = callbacks.cerrarConfirmarEditar
        ) {
            // The text depends on whether the loaded detail is ANULADA; any other state, or no
            // detail, gets the APLICADA wording.
            TextoDialogo(
                if (state.detalle?.estadoCompra == "ANULADA") {
                    "Esta compra está ANULADA. Al editarla, reactivarás el documento como BORRADOR. " +
                    "Ten en cuenta que los cálculos del contador (TotalCompras y Cuentas por Pagar) " +
                    "fueron revertidos en el servidor. Una vez guardes los cambios y la vuelvas a aplicar, " +
                    "se volverán a sumar correctamente."
                } else {
                    "La compra está APLICADA. Al editarla, revertirás los movimientos de stock e " +
                    "inventario realizados para ajustar los valores en este pre-guardado. Una vez " +
                    "guardes los cambios y la vuelvas a aplicar, stock y costos serán recalculados en " +
                    "el servidor."
                }
            )
        }
    }

    // The difference dialog needs both the conDiferencia flag and a detail matching selectedId; if
    // the detail is missing, the plain confirmation is shown instead.
    state.aplicar?.let { dialogState ->
        val data = state.detalle?.takeIf { it.id == state.selectedId }
        if (dialogState.conDiferencia && data != null) {
            AplicarConDiferenciaDialog(dialogState, data, callbacks)
        } else {
            AccionCompraDialog(
                titulo = "¿Aplicar compra?",
                confirmarTexto = "Aplicar",
                isSubmitting = dialogState.isSubmitting,
                error = dialogState.error,
                onConfirmar = callbacks.confirmarAplicar,
                onDismiss = callbacks.cerrarAplicar
            ) {
                // The correlativo falls back to "—" when the loaded detail belongs to another
                // purchase.
                TextoDialogo(
                    "De $correlativo se aplicarán INVENTARIO y COSTOS del borrador. A diferencia " +
                    "de la aplicación parcial, los precios se actualizarán con la configuración " +
                    "normal de costos de la bodega (promedio o FIFO). La compra quedará APLICADA " +
                    "y ya no se podrá editar ni borrar."
                )
            }
        }
    }

    // Warehouse list and loading flag come from the UI state, so the dialog can open before the
    // warehouses finish loading.
    state.aplicarStock?.let { dialogState ->
        AplicarStockDialog(dialogState, state.bodegasActivas, state.cargandoBodegas, callbacks)
    }

    // Confirmation for the apply-costs action, wired to its own confirm and close callbacks.
    state.aplicarCostos?.let { dialogState ->
        AccionCompraDialog(
            titulo = "¿Aplicar costos?",
            confirmarTexto = "Aplicar costos",
            isSubmitting = dialogState.isSubmitting,
            error = dialogState.error,
            onConfirmar = callbacks.confirmarAplicarCostos,
            onDismiss = callbacks.cerrarAplicarCostos
        ) {
            TextoDialogo(
                "Se aplicarán los COSTOS del borrador (precios y margen de " +
                "ganancia). Esta acción solo se puede hacer una vez: ya no podrás editar ni " +
                "borrar la compra, y los precios quedarán según el margen definido."
            )
        }
    }

    // The paid amount falls back to zero when no detail matches, which hides the refund source
    // selector in AnularCompraDialog.
    state.anular?.let { dialogState ->
        AnularCompraDialog(dialogState, state.detalle?.takeIf { it.id == state.selectedId }?.montoPagado ?: Decimal.ZERO, callbacks)
    }

    // Marked destructive, so the header icon, title and confirm button use the error colors.
    state.descartar?.let { dialogState ->
        AccionCompraDialog(
            titulo = "Descartar borrador",
            confirmarTexto = "Descartar",
            isSubmitting = dialogState.isSubmitting,
            error = dialogState.error,
            onConfirmar = callbacks.confirmarDescartar,
            onDismiss = callbacks.cerrarDescartar,
            destructiva = true
        ) {
            TextoDialogo(
                "Se descartarán CABECERA, DETALLES Y PAGO del borrador. Esta " +
                "compra no se aplicó, así que no se generan movimientos de stock ni de inventario: " +
                "el registro desaparece de la lista. Esta acción no se puede deshacer."
            )
        }
    }
}

// === DIÁLOGOS "CON DIFERENCIA" ===================================================

@Composable
private fun AplicarConDiferenciaDialog(
    state: AplicarCompraDialogState,
    data: CompraDetalleResponse,
    callbacks: AccionesCompraCallbacks
) {
    // Color scheme passed down so the difference row can use warningAccent.
    val cs = AppTheme.colorScheme
    // Difference between the document and the items in cents, as given by the purchase detail.
    val diferencia = data.diferenciaItemsCents()
    // The document total shown is the purchase subtotal converted to cents; the item sum is later
    // derived as this total minus the difference.
    val totalCompraCents = data.subtotal.aCentavos()
    // Cantidad de líneas que las pistas de cuadre marcan.
    val marcadas = calcularPistasCuadre(diferencia, data.lineasCuadre()).porLinea.size

    // Confirm and dismiss reuse the normal apply callbacks; only the body and the confirm gate
    // differ.
    AccionCompraDialog(
        titulo = "Aplicar con diferencia",
        confirmarTexto = "Aplicar compra",
        isSubmitting = state.isSubmitting,
        error = state.error,
        onConfirmar = callbacks.confirmarAplicar,
        onDismiss = callbacks.cerrarAplicar,
        // El botón se habilita solo tras confirmar que leyó la revisión.
        confirmarHabilitado = state.revisoItems
    ) {
        // Explains that adjusting line costs changes unit costs and prices while keeping the same
        // margin.
        AppText(
            "En las compras con diferencia PUEDEN cambiar los cálculos de precios de cada " +
            "producto, según el costo que incluya cada línea. El borrador trae un costo " +
            "calculado; si lo ajustas, se genera la diferencia corregida y se " +
            "recalculan costo unitario y precios con el mismo margen de ganancia."
        )

        // Passes the count of flagged lines and both cent values; the content recomputes the item
        // sum from them.
        aplicarConDiferenciaContenido(marcadas, state, callbacks, totalCompraCents, diferencia, cs)
    }
}

/**
 * Modal que avisa que la suma de los ítems no cuadra con el total del documento:
 * muestra el total, la suma de ítems y la diferencia, un aviso si hay ítems
 * marcados que podrían explicarla, y los botones de acción.
 */
@Composable
internal fun GuardarConDiferenciaDialog(
    state: CompraUiState,
    onRevisar: () -> Unit,
    onGuardar: () -> Unit,
    onCerrar: () -> Unit,
) {
    // Uses the Material theme colors directly, not AppTheme.
    val cs = MaterialTheme.colorScheme
    // A missing document total is treated as 0 cents.
    val total = state.form.totalDocumentoCents ?: 0L
    // Example: a total of 10000 cents and lines of 9750 give dif = 250; a negative dif means the
    // items add up to more than the document.
    val dif = total - state.form.totalLineasCents
    // Number of lines that calcularPistasCuadre flags for this difference; only the count is used
    // here.
    val marcadas = calcularPistasCuadre(dif, state.form.lineasCuadre()).porLinea.size
    // In CREAR mode the buttons push the user toward reviewing; in other modes saving is the main
    // action.
    val registrando = state.panelMode == CompraPanelMode.CREAR
    AppDialog(onDismissRequest = onCerrar) {
        Column(
            modifier = Modifier.padding(Dimens.DialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        ) {
            AppText(
                "Los \u00edtems no cuadran con la factura",
                color = cs.onSurface,
                style = AppTheme.typography.titleLarge,
            )
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall)) {
                // Amounts are formatted from cents with qCentavos.
                FilaRotuloValor("Total del documento", total.qCentavos())
                // Total minus dif gives back the line sum, e.g. 10000 − 250 = 9750 cents.
                FilaRotuloValor("Suma de \u00edtems", (total - dif).qCentavos())
                // Shown with its sign and colored by how large nivelDiferencia considers the gap.
                FilaRotuloValor("Diferencia", dif.qConSigno(), nivelDiferencia(dif).color())
            }
            // With no flagged lines the hint box is omitted; one line gets singular wording, more
            // get the count.
            if (marcadas > 0) {
                CajaAvisoCuadre(
                    if (marcadas == 1) {
                        "Encontramos un \u00edtem que podr\u00eda explicar la diferencia."
                    } else {
                        "Encontramos $marcadas \u00edtems que podr\u00edan explicar la diferencia."
                    }
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Al registrar, la acción principal es revisar y guardar queda como secundaria.
                if (registrando) {
                    // While creating, saving anyway is the secondary outlined button and Revisar
                    // is the primary one.
                    AppOutlinedButton(onGuardar) { AppText("Guardar igual") }
                    AppButton(onRevisar) { AppText("Revisar") }
                } else {
                    // Outside CREAR, Cerrar calls onCerrar, the same as dismissing the dialog.
                    AppOutlinedButton(onCerrar) { AppText("Cerrar") }
                    AppButton(onGuardar) { AppText("Guardar") }
                }
            }
        }
    }
}

/**
 * Shared body style for the confirmation texts: medium body type in onSurfaceVariant.
 */
@Composable
internal fun TextoDialogo(texto: String) {
    AppText(texto, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurfaceVariant)
}

/**
 * Generic confirmation dialog: a header with icon and title, caller content, an optional error and
 * Cancel or confirm buttons; confirm is gated by both isSubmitting and confirmarHabilitado.
 */
@Composable
fun AccionCompraDialog(
    titulo: String,
    confirmarTexto: String,
    isSubmitting: Boolean,
    error: String?,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
    destructiva: Boolean = false,
    maxWidth: Dp = Dimens.dialogWidth,
    confirmarHabilitado: Boolean = true,
    content: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The request lambda and the outside-click and back-press flags all block dismissal while
    // submitting; the lambda is remembered with isSubmitting and onDismiss as keys, so it is
    // rebuilt when either one changes.
    AppDialog(
        // while submitting the dialog cannot be dismissed
        onDismissRequest = remember(isSubmitting, onDismiss) {
            { if (!isSubmitting) onDismiss() }
        },
        maxWidth = maxWidth,
        dismissOnClickOutside = !isSubmitting,
        dismissOnBackPress = !isSubmitting,
    ) {
        // Vertical scrolling lets long bodies, such as the refund source list, fit within the
        // dialog.
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .verticalScroll(rememberScrollState())
                .padding(Dimens.paddingCard),
            verticalArrangement = Arrangement.spacedBy(Dimens.paddingItem),
        ) {
            // header: icono + titulo
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Destructive dialogs show DeleteForever in the error color; all others show
                // Inventory2 in the primary color.
                Icon(
                    if (destructiva) Icons.Default.DeleteForever
                    else Icons.Default.Inventory2,
                    contentDescription = null,
                    tint = if (destructiva) cs.error else cs.primary,
                    modifier = Modifier.size(Dimens.iconSizeLg),
                )
                Spacer(Modifier.width(Dimens.spacingSm))
                Text(
                    text = titulo,
                    style = AppTheme.typography.titleMedium,
                    color = if (destructiva) cs.error else cs.onSurface,
                )
            }

            // Caller content is placed between the header and the error text, in the column's
            // spacing.
            content()

            // The error sits under the content and above the buttons, so it stays close to the
            // confirm action.
            if (error != null) {
                Text(text = error, color = cs.error, style = AppTheme.typography.bodySmall)
            }

            Spacer(Modifier.height(Dimens.spacingSm))

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(
                    space = Dimens.spacingSm,
                    alignment = Alignment.End,
                ),
            ) {
                // Cancel calls onDismiss directly and is disabled while submitting, matching the
                // dismissal guards.
                TextButton(
                    onClick = onDismiss,
                    enabled = !isSubmitting,
                    modifier = Modifier.height(Dimens.touchTarget),
                ) { Text("Cancelar") }
                // Destructive dialogs swap in error container and onError content colors; others
                // keep the default button colors.
                Button(
                    onClick = onConfirmar,
                    enabled = !isSubmitting && confirmarHabilitado,
                    modifier = Modifier.height(Dimens.touchTarget),
                    shape = RoundedCornerShape(Dimens.radiusLg),
                    colors = if (destructiva) ButtonDefaults.buttonColors(
                        containerColor = cs.error,
                        contentColor = cs.onError,
                    ) else ButtonDefaults.buttonColors(),
                ) {
                    // A spinner replaces the label while submitting, tinted to contrast with the
                    // button's container color.
                    if (isSubmitting) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(Dimens.iconSizeSm),
                            strokeWidth = Dimens.strokeThin,
                            color = if (destructiva) cs.onError else cs.onPrimary,
                        )
                    } else {
                        Text(confirmarTexto)
                    }
                }
            }
        }
    }
}

@Composable
private fun AplicarStockDialog(
    state: AplicarStockDialogState,
    bodegas: List<BodegaResumenResponse>,
    cargandoBodegas: Boolean,
    callbacks: AccionesCompraCallbacks,
) {
    // Theme colors and typography are read once and reused by the texts below.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // fallback text when no bodega is flagged as principal
    val nombrePrincipal = bodegas.firstOrNull { it.esPrincipal }?.nombre ?: "la bodega principal"
    // Null when nothing is selected or the selected id is not in the list; a principal warehouse
    // gets a "(Principal)" suffix.
    val nombreSeleccionada = bodegas.firstOrNull { it.id == state.bodegaSeleccionadaId }?.let {
        if (it.esPrincipal) it.nombre + " (Principal)" else it.nombre
    }
    AccionCompraDialog(
        titulo = "Aplicar stock",
        confirmarTexto = "Aplicar stock",
        isSubmitting = state.isSubmitting,
        error = state.error,
        onConfirmar = callbacks.confirmarAplicarStock,
        onDismiss = callbacks.cerrarAplicarStock,
    ) {
        // Selection is locked while submitting or while warehouses are still loading.
        val opcionesHabilitadas = !state.isSubmitting && !cargandoBodegas
        // The count is the size of the list passed in, so it reads 0 while the list is empty.
        Text(
            text = "Selecciona la bodega donde ingresará el stock (${bodegas.size} disponibles).",
            style = ty.bodyMedium,
            color = cs.onSurfaceVariant,
        )
        // The destination falls back to the principal warehouse's name, then to a generic phrase
        // when none is flagged.
        Text(
            text = "Destino: ${nombreSeleccionada ?: nombrePrincipal}",
            style = ty.bodyMedium,
            color = cs.onSurface,
        )
        // Both the whole row and its radio button call seleccionarBodega, so a tap anywhere on the
        // row selects it.
        bodegas.forEach { bodega ->
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable(enabled = opcionesHabilitadas) {
                        callbacks.seleccionarBodega(bodega.id)
                    },
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The selection comes from state.bodegaSeleccionadaId; this dialog keeps no
                // selection of its own.
                RadioButton(
                    selected = bodega.id == state.bodegaSeleccionadaId,
                    onClick = { callbacks.seleccionarBodega(bodega.id) },
                    enabled = opcionesHabilitadas,
                )
                // Row label shows the bare name, without the "(Principal)" suffix used in the
                // destination line.
                Text(text = bodega.nombre, style = ty.bodyMedium)
            }
        }
    }
}

// Dropdown field with a label, the selected value, an optional error message and a menu of options.
@Composable
internal fun CampoDesplegable(
    label: String,
    valor: String,
    error: String?,
    enabled: Boolean,
    opciones: List<AppMenuOption>,
    vacio: Boolean
) {
    // The error state drives the label color, the border color and the message below.
    val cs = AppTheme.colorScheme
    // Menu open flag local to this field; it starts closed.
    var abierto by remember { mutableStateOf(false) }
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The label turns to the error color whenever error is non-null.
        AppText(label, color = if (error != null) cs.error else cs.onSurface, style = AppTheme.typography.labelLarge)
        Box {
            // Styled row acting as the dropdown trigger: it opens the menu on click and shows
            // hover and pointer feedback only when enabled.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = Dimens.controlHeight)
                    .clip(AppTheme.shapes.small)
                    .background(cs.surface)
                    .border(Dimens.borderWidth, if (error != null) cs.error else appDividerColor, AppTheme.shapes.small)
                    .appHover(enabled)
                    .desktopPointer(enabled)
                    .clickable(enabled = enabled) { abierto = true }
                    .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Fixed warehouse icon at the start of the field.
                AppIcon(
                    AppIcons.warehouse,
                    null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = cs.onSurfaceVariant
                )
                // Weight 1f lets the value take the free space and ellipsize; vacio switches it to
                // the muted placeholder color.
                AppText(
                    valor,
                    modifier = Modifier.weight(1f),
                    color = if (vacio) cs.onSurfaceVariant else cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    style = AppTheme.typography.bodyMedium
                )
                // Expand arrow drawn at the end of the row.
                AppIcon(AppIcons.expandMore, null, modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant)
            }
            // The dropdown shares the Box with the row so it anchors to the field.
            AppDropdownMenu(expanded = abierto, onDismiss = { abierto = false }, options = opciones)
        }
        // The error message is drawn only when error is non-null.
        error?.let { AppText(it, color = cs.error, style = AppTheme.typography.bodySmall) }
    }
}

/**
 * Cuadro de diálogo de anulación. Si [montoPagado] es mayor que cero, se muestra el selector de
 * fuente de devolución y el diálogo usa un ancho mayor.
 */
@Composable
private fun AnularCompraDialog(
    state: AnularCompraDialogState,
    montoPagado: Decimal,
    callbacks: AccionesCompraCallbacks,
) {
    // Theme colors and typography are read here and handed to the content.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Any strictly positive paid amount turns on the refund source selector and the wider width.
    val conFuentes = montoPagado.signum() > 0
    // Amounts start hidden; keeping this state here lets it survive recompositions of the dialog
    // content.
    val saldosVisibles = remember { mutableStateOf(false) }
    // Diálogo más ancho cuando hay que elegir la fuente de devolución.
    val anchoDialogo = if (conFuentes) Dimens.largeDialogWidth else Dimens.dialogWidth
    // Destructive confirmation with a width that depends on whether a source must be chosen.
    AccionCompraDialog(
        titulo = "Anular compra",
        confirmarTexto = "Anular",
        isSubmitting = state.isSubmitting,
        error = state.error,
        onConfirmar = callbacks.confirmarAnular,
        onDismiss = callbacks.cerrarAnular,
        destructiva = true,
        maxWidth = anchoDialogo,
    ) {
        // The content gets the selector flag, the paid amount and the shared visibility state.
        AnularCompraDialogContent(
            state = state,
            callbacks = callbacks,
            mostrarSelectorFuente = conFuentes,
            ty = ty,
            cs = cs,
            montoPagado = montoPagado,
            saldosVisibles = saldosVisibles,
        )
    }
}

// Selectable card for a return source; a highlighted (destacada) card gets a tinted
// background while it is not selected.
@Composable
internal fun FuenteDevolucionCard(
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    avatar: @Composable () -> Unit, destacada: Boolean = false, trailing: (@Composable () -> Unit)? = null, content: @Composable ColumnScope.() -> Unit,
) {
    // Colors for the highlight tint and the avatar box.
    val cs = AppTheme.colorScheme

    // AppSelectableCard handles selection, enabled state and click; this composable only lays out
    // the inside.
    AppSelectableCard(
        selected = selected,
        enabled = enabled,
        onClick = onClick,
    ) {
        // The tint appears only when highlighted and not selected, at 35% alpha of
        // tertiaryContainer, so it never competes with the selected look.
        Row(
            modifier = Modifier
                .then(
                    if (destacada && !selected) Modifier.background(
                        cs.tertiaryContainer.copy(alpha = 0.35f),
                    ) else Modifier,
                )
                .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Avatar box 4dp smaller than companyAvatarSize, clipped to the large shape and filled
            // with tertiaryContainer.
            Box(
                modifier = Modifier
                    .size(Dimens.companyAvatarSize - 4.dp)
                    .clip(AppTheme.shapes.large)
                    .background(cs.tertiaryContainer),
                contentAlignment = Alignment.Center,
            ) { avatar() }

            // Weight 1f keeps the optional trailing content pinned to the end.
            Column(modifier = Modifier.weight(1f)) { content() }

            // Trailing content is drawn only when provided.
            trailing?.invoke()
        }
    }
}

/**
 * Preview of the void dialog with a positive paid amount, so the refund source path is drawn; all
 * nine callbacks are no-ops.
 */
@Preview(showBackground = true, backgroundColor = 0xFFF5F7FA)
@Composable
private fun AnularCompraPreview() {
    TiendaAppSaaSTheme {
        Column {
            AnularCompraDialog(
                state = AnularCompraDialogState(motivo = "Arroz"),
                montoPagado = Decimal("180.00"),
                callbacks = AccionesCompraCallbacks({}, {}, {}, {}, {}, {}, {}, {}, {}),
            )
        }
    }
}

/**
 * Previews a highlighted, unselected FuenteDevolucionCard with a star as trailing content.
 */
@Preview(showBackground = true)
@Composable
private fun AplicarStockPreview() {
    TiendaAppSaaSTheme {
        Column(modifier= Modifier.padding(16.dp)) {
            FuenteDevolucionCard(
                selected = false, enabled = true, onClick = {},
                avatar = { Icon(Icons.Filled.AccountBalanceWallet, null, tint = AppTheme.colorScheme.tertiary) },
                destacada = true,
                trailing = {
                    Icon(Icons.Filled.Star, null, tint = AppTheme.colorScheme.tertiary, modifier = Modifier.size(18.dp))
                },
            ) {
                // Name and formatted balance go in the card's content column.
                Text("Caja Chica", style = AppTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                Text(
                    Decimal("50.75").formatCurrencyWithSymbol(), style = AppTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

/**
 * Edit text that includes the correlativo from the dialog state.
 */
@Composable
private fun ColumnScope.textoEditarCompra(state: ConfirmarEditarDialogState) {
    TextoDialogo(
        "Vas a editar la compra ${state.correlativo}. Podrás modificar los datos del documento " +
            "y las condiciones de pago."
    )
}

/**
 * Apply text that includes the given correlativo.
 */
@Composable
private fun ColumnScope.textoAplicarCompra(correlativo: String) {
    TextoDialogo(
        "Esta acción aplicará la compra $correlativo definitivamente. Se actualizará el " +
            "inventario y no podrás revertir los cambios."
    )
}

// Body of the apply-with-difference dialog: totals summary, warning about marked items
// and the "reviewed items" confirmation checkbox.
@Composable
private fun ColumnScope.aplicarConDiferenciaContenido(
    marcadas: Int,
    state: AplicarCompraDialogState,
    callbacks: AccionesCompraCallbacks,
    total: Long,
    dif: Long,
    colorScheme: ColorScheme
) {
    // States where the difference goes once the purchase is applied.
    TextoDialogo(
        "La diferencia se repartirá en los costos de los ítems y quedará registrada en la compra."
    )
    // Same three rows as GuardarConDiferenciaDialog, built from the cent values passed in.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        FilaRotuloValor("Total del documento", total.qCentavos())
        // Item sum derived as total minus difference.
        FilaRotuloValor("Suma de ítems", (total - dif).qCentavos())
        // Unlike the save dialog, the difference here always uses warningAccent, whatever its
        // size.
        FilaRotuloValor(
            "Diferencia",
            dif.qConSigno(),
            colorValor = colorScheme.warningAccent
        )
    }
    // Singular and plural wording; no warning box when no line is flagged.
    if (marcadas > 0) {
        val mensaje = if (marcadas == 1) {
            "Hay un ítem marcado que podría explicar la diferencia. Revísalo antes de aplicar."
        } else {
            "Hay $marcadas ítems marcados que podrían explicar la diferencia. " +
                "Revísalos antes de aplicar."
        }
        CajaAvisoCuadre(texto = mensaje)
    }
    // Tapping anywhere on the row sends the negated revisoItems, which is what gates the confirm
    // button.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .clickable(enabled = !state.isSubmitting) {
                callbacks.toggleRevisoItemsAlAplicar(!state.revisoItems)
            },
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The checkbox sends its new value directly; both toggles are disabled while submitting.
        AppCheckbox(
            checked = state.revisoItems,
            onCheckedChange = { callbacks.toggleRevisoItemsAlAplicar(it) },
            enabled = !state.isSubmitting
        )
        AppText(
            text = "Revisé cada ítem contra la factura",
            style = AppTheme.typography.bodyMedium,
            color = colorScheme.onSurface
        )
    }
}

// Content of the confirm button in the purchase action dialog: a spinner while
// submitting, otherwise the confirmation text.
@Composable
private fun RowScope.AccionCompraDialogButtonContent(
    isSubmitting: Boolean,
    destructiva: Boolean,
    cs: ColorScheme,
    confirmarTexto: String
) {
    // An 18dp spinner in the color that contrasts with a destructive or normal container.
    if (isSubmitting) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(18.dp),
            color = if (destructiva) cs.onError else cs.onPrimary,
            strokeWidth = Dimens.progressStroke
        )
    } else {
        AppText(text = confirmarTexto)
    }
}

// Body of the purchase action dialog: a scrollable-height column with the title,
// the caller's content and the optional error text, followed by the dismiss and confirm buttons.
@Composable
private fun AccionCompraDialogContent(
    cs: ColorScheme,
    titulo: String,
    content: @Composable ColumnScope.() -> Unit,
    error: String?,
    isSubmitting: Boolean,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit,
    confirmarTexto: String,
    confirmarHabilitado: Boolean,
    destructiva: Boolean,
) {
    // Caps the dialog height at dialogMaxHeight.
    Column(Modifier.heightIn(max = Dimens.dialogMaxHeight)) {
        // Weight with fill = false lets the body shrink under the height cap so the button row
        // keeps its place.
        Column(
            Modifier
                .weight(1f, fill = false)
                .padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // Title only, without the icon header used by AccionCompraDialog.
            AppText(
                text = titulo,
                color = cs.onSurface,
                style = AppTheme.typography.titleLarge,
            )

            // Caller content between the title and the error.
            content()

            // Error text shown only when present.
            if (error != null) {
                AppText(
                    text = error,
                    color = cs.error,
                    style = AppTheme.typography.bodySmall,
                )
            }
        }

        // Buttons are right-aligned and sit outside the body column.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    horizontal = Dimens.dialogContentPadding,
                    vertical = Dimens.spaceLarge,
                ),
        ) {
            // Cancel is disabled while submitting.
            AppTextButton(
                onDismiss,
                enabled = !isSubmitting,
            ) { Text("Cancelar") }

            // Confirm needs both a finished submit and confirmarHabilitado; destructive styling is
            // delegated to AppButton.
            AppButton(
                onClick = onConfirmar,
                destructive = destructiva,
                enabled = !isSubmitting && confirmarHabilitado,
            ) {
                // Shows the spinner or the label depending on isSubmitting.
                AccionCompraDialogButtonContent(
                    isSubmitting = isSubmitting,
                    destructiva = destructiva,
                    cs = cs,
                    confirmarTexto = confirmarTexto,
                )
            }
        }
    }

}

// Pieces of the purchase-detail actions dialog that toggle the visibility of
// amounts and draw the refund source cards.

private fun readSaldosVisibles(state: MutableState<Boolean>): Boolean = state.value

/**
 * Sets the shared flag; visibilityButton uses this with readSaldosVisibles to flip it.
 */
private fun writeSaldosVisibles(state: MutableState<Boolean>, value: Boolean) { state.value = value }

/**
 * Show or hide toggle for amounts; the flag lives in the caller's MutableState, so every reader of
 * that state updates together.
 */
@Composable
internal fun visibilityButton(
    saldosVisibles: MutableState<Boolean>,
    cs: androidx.compose.material3.ColorScheme
) {
    // The toggle lambda is remembered without keys and flips the current value on each tap.
    val onToggle = remember {
        { writeSaldosVisibles(saldosVisibles, !readSaldosVisibles(saldosVisibles)) }
    }
    // Icon button that carries the toggle.
    AppIconButton(onClick = onToggle) {
        // While amounts are visible the icon offers hiding (visibilityOff), and otherwise showing;
        // the description follows the same rule.
        AppIcon(
            imageVector = if (readSaldosVisibles(saldosVisibles)) AppIcons.visibilityOff else AppIcons.visibility,
            contentDescription = if (readSaldosVisibles(saldosVisibles)) "Ocultar montos" else "Mostrar montos",
            tint = cs.onSurfaceVariant
        )
    }
}

/**
 * Undo icon tinted for a tertiaryContainer background.
 */
@Composable
internal fun undoIcon(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(
        AppIcons.undo,
        null,
        modifier = Modifier.size(Dimens.iconSize),
        tint = cs.onTertiaryContainer
    )
}

/**
 * Two-line header for the refund source section; the title is cut to one line.
 */
@Composable
internal fun ColumnScope.devolucionHeader(ty: androidx.compose.material3.Typography, cs: androidx.compose.material3.ColorScheme) {
    AppText(
        "Fuente original de cada pago",
        style = ty.titleSmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
    AppText(
        "El dinero regresa por donde salió",
        style = ty.bodySmall,
        color = cs.onSurfaceVariant
    )
}

/**
 * Avatar letter for a source.
 */
@Composable
internal fun fuenteInitial(
    fuente: FuenteDevolucionOption,
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme
) {
    // First character of the name in upper case, e.g. "Caja principal" gives "C"; an empty name
    // gives "?".
    AppText(
        fuente.nombre.firstOrNull()?.uppercase() ?: "?",
        style = ty.titleMedium,
        fontWeight = FontWeight.Bold,
        color = cs.onTertiaryContainer
    )
}

/**
 * Balance line that is masked unless visible.
 */
@Composable
internal fun saldoText(
    saldo: Decimal,
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme,
    visible: Boolean
) {
    // When hidden, a fixed masked placeholder replaces the amount; the style merges labelMedium
    // with TNUM.
    AppText(
        if (visible) saldo.formatCurrencyWithSymbol() else "Q ***.**",
        style = ty.labelMedium.merge(TNUM),
        color = cs.onSurfaceVariant
    )
}

/**
 * Name plus an optional status line for a refund source.
 */
@Composable
internal fun ColumnScope.fuenteDetalle(
    fuente: FuenteDevolucionOption,
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme
) {
    // The name may take two lines before ellipsis.
    AppText(
        fuente.nombre,
        style = ty.titleSmall,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
    // The first matching case wins: a closed register reports no open shift even if a cashier name
    // is present, then the cashier's shift, then the register name.
    val desc = when {
        fuente.cajaCerrada -> "Caja sin turno abierto"
        fuente.nombreCajero != null -> "Turno abierto - ${fuente.nombreCajero}"
        fuente.nombreCaja != null -> "Caja ${fuente.nombreCaja}"
        else -> null
    }
    // A source with no closed flag, cashier or register name, such as a bank, gets no second line.
    if (desc != null) {
        // The closed-register status uses the error color; other statuses stay muted.
        AppText(
            desc,
            style = ty.bodySmall,
            color = if (fuente.cajaCerrada) cs.error else cs.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
