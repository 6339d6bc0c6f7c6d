/*
 * Renders the Compose screens for collecting payment on a sale: a header with a back action,
 * credit summary cards, one row per recorded payment, the panel that registers a payment, its
 * money-source picker dialog, and a dialog for completing card or transfer data. Sale data arrives
 * as response objects and form state arrives as an `AbonoFormUi`. User actions leave through
 * callbacks, so these composables never change the sale themselves. Only the dialogs hold local
 * state, through `remember`: a search query or text fields. The `LazyListScope` helpers add items
 * to a list owned by the caller. The footer of `AbonoPanel` picks its content from `form.error`,
 * `form.isSubmitting` and `form.comprobanteFase`, checked in a fixed order.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.CollectionInfo
import androidx.compose.ui.semantics.collectionInfo
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRedContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FuenteCobroItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCheckbox
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import kotlinx.datetime.LocalDate

// ─── Utilidades compartidas ───────────────────────────────────────

private fun formatModalidad(m: String) = when (m) {
    "ABONADO" -> "Abonado"
    "CONTADO" -> "Contado"
    "CREDITO" -> "Crédito"
    else      -> m
}

/**
 * Takes the part before any 'T', splits it on '-' and rebuilds it as day/month/year. Any exception
 * returns the input unchanged. For example "2026-04" has no third piece, so `p[2]` throws and
 * "2026-04" is shown as is. Pieces after the third are ignored.
 */
private fun formatFechaCorta(iso: String): String {
    // Convierte "2026-04-12T10:25:00" o "2026-04-12" a "12/04/2026"
    return try {
        // `substringBefore` returns the whole string when it has no 'T', so a bare date goes
        // through the same split.
        val d = iso.substringBefore("T")
        val p = d.split("-")
        "${p[2]}/${p[1]}/${p[0]}"
    } catch (_: Throwable) { iso }
}

/**
 * Joins the formatted date with the first five characters of the time. For example
 * "2026-04-12T10:25:00" gives "12/04/2026 10:25". A value with no 'T' has no `parts[1]`; the index
 * error is caught and the raw string is shown.
 */
private fun formatFechaHora(iso: String): String {
    return try {
        val parts = iso.split("T")
        // `formatFechaCorta` has its own fallback, so a malformed date part is shown raw while the
        // time is still appended after it.
        val fecha = formatFechaCorta(parts[0])
        // `take(5)` keeps hours and minutes. A shorter time such as "9:5" is kept whole rather
        // than padded.
        val hora  = parts[1].take(5)
        "$fecha $hora"
    } catch (_: Throwable) { iso }
}

/**
 * Exhaustive `when` over the three `TipoPagoVenta` entries with no `else`. A new entry stops
 * compilation until it gets a label here and an icon in `icono`.
 */
internal fun TipoPagoVenta.label() = when (this) {
    TipoPagoVenta.EFECTIVO      -> "Efectivo"
    TipoPagoVenta.TARJETA       -> "Tarjeta"
    TipoPagoVenta.TRANSFERENCIA -> "Transferencia"
}

/**
 * Used by `AbonoCard` for the leading badge. `abonoPanelTipoLabel` chooses its own icons for the
 * payment-type chips instead of calling this.
 */
internal fun TipoPagoVenta.icono(): ImageVector = when (this) {
    TipoPagoVenta.EFECTIVO      -> AppIcons.payments
    TipoPagoVenta.TARJETA       -> AppIcons.creditCard
    TipoPagoVenta.TRANSFERENCIA -> AppIcons.swapHoriz
}

/**
 * Maps the `tipoFuente` code of a money source to display text for `fuenteAbonoItemContent`. Any
 * unknown code is shown exactly as received.
 */
private fun String.tipoFuenteLabel() = when (this) {
    "CAJA_MAYOR"     -> "Caja Mayor"
    "OTRO"           -> "Otro"
    "BANCO"          -> "Banco"
    "FONDO"          -> "Fondo"
    "CAJA_OPERATIVA" -> "Caja Operativa"
    "BOVEDA"         -> "Bóveda"
    else             -> this
}

// ─── Encabezado ──────────────────────────────────────────────────

@Composable
fun EncabezadoFlujo(
    titulo: String,
    subtitulo: String? = null,
    onVolver: () -> Unit,
    enabled: Boolean = true,
    acciones: @Composable RowScope.() -> Unit = {},
) {
    // Header row shared by the flow panels: back button, then a title block that takes the
    // remaining width, then the caller's actions. `enabled` only affects the back button; the
    // action slot manages its own state.
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.SpaceMedium,
                end = Dimens.SpaceMedium,
                top = Dimens.SpaceMedium,
                bottom = Dimens.SpaceMedium,
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppTooltip("Volver (Esc)") {
            // Clicking calls `onVolver` directly. When `enabled` is false the button ignores
            // clicks, but the tooltip wrapper is still composed.
            AppIconButton(
                icon = AppIcons.arrowBack,
                contentDescription = "Volver",
                onClick = onVolver,
                enabled = enabled,
            )
        }
        // `weight(1f)` makes the title column absorb all free width, which keeps `acciones` pushed
        // to the end of the row even with a short title.
        Column(modifier = Modifier.weight(1f)) {
            AppText(text = titulo, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = cs.onSurface)
            // A null subtitle draws nothing, so the header shrinks to a single text line instead
            // of leaving an empty slot.
            if (subtitulo != null) {
                AppText(text = subtitulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        // `acciones` runs inside the `RowScope`, so slot content can use `weight` or `align`.
        // `GestionCreditoPanel` places its print button here.
        acciones()
    }
}

/**
 * Maps a payment state to container color, text color and label. PAGADO, PARCIAL and PENDIENTE
 * each have a branch; every other value, including null, falls into the last branch and is
 * labelled "Incobrable".
 */
@Composable
private fun EstadoPagoBadge(estado: EstadoPagoVenta?) {
    val cs = AppTheme.colorScheme
    // The `Triple` is destructured positionally: background first, then foreground, then text.
    // Reordering a branch's arguments swaps the colors.
    val (bg, fg, label) = when (estado) {
        EstadoPagoVenta.PAGADO -> Triple(cs.successGreenContainer, cs.successGreen, "Pagado")
        EstadoPagoVenta.PARCIAL -> Triple(cs.warningContainer, cs.warningAccent, "Pago parcial")
        EstadoPagoVenta.PENDIENTE -> Triple(cs.dangerRedContainer, cs.dangerRed, "Pendiente")
        else -> Triple(cs.surfaceVariant, cs.onSurfaceVariant, "Incobrable")
    }
    SubtleTag(label, bg, fg)
}

/**
 * Overload of `ResumenCreditoCard` that computes progress and the overdue flag itself from `hoy`.
 * `abonosResumenItem` resolves to this one because it passes a `LocalDate` and a `Modifier`. The
 * other overload takes `progreso` and `vencido` precomputed.
 */
@Composable
private fun ResumenCreditoCard(
    modalidadPago: String,
    estadoPago: EstadoPagoVenta?,
    totalVenta: Decimal,
    totalPagado: Decimal,
    saldoPendiente: Decimal,
    montoDevueltoCredito: Decimal,
    montoDevueltoEfectivo: Decimal,
    fechaVencimiento: String?,
    hoy: LocalDate,
    modifier: Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Credit returns reduce what is still collectable
    val totalCobrable = totalVenta.minus(montoDevueltoCredito)
    // The `signum` guard skips the ratio when nothing is collectable. The `aproxEntre` result is
    // read as a Float through its string form; null or unparsable text gives 0, and `coerceIn`
    // clamps to 0..1. For example, a result of 0.75 fills three quarters of the bar, and an
    // overpayment above 1 shows a full bar.
    val progreso = if (totalCobrable.signum() > 0) {
        (totalPagado.aproxEntre(totalCobrable, 4)?.toString()?.toFloatOrNull() ?: 0f).coerceIn(0f, 1f)
    } else {
        // When returns equal or exceed the total, for example 500 sold and 500 returned, the bar
        // stays empty rather than dividing by zero.
        0f
    }
    // ISO dates compare correctly as strings
    val vencido = fechaVencimiento != null &&
        fechaVencimiento.substringBefore("T") < hoy.toString() &&
        estadoPago != EstadoPagoVenta.PAGADO
    AppElevatedCard(modifier = modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(modalidadPago, style = ty.titleSmall, color = cs.onSurface)
            EstadoPagoBadge(estadoPago)
        }
        // The progress is passed as a lambda, so the indicator reads `progreso` when it draws.
        LinearProgressIndicator(progress = { progreso }, modifier = Modifier.fillMaxWidth())
        Row(modifier = Modifier.fillMaxWidth()) {
            // This overload prints the amounts with `Decimal.toString()`; the other overload
            // formats them with `formatCurrencyWithSymbol`.
            TotalCol("Total", totalVenta.toString(), Modifier.weight(1f))
            TotalCol("Pagado", totalPagado.toString(), Modifier.weight(1f), cs.successGreen)
            // The balance turns red only when `vencido`. A null color makes `TotalCol` fall back
            // to `onSurface`.
            TotalCol("Saldo", saldoPendiente.toString(), Modifier.weight(1f), if (vencido) cs.dangerRed else null)
        }
        // Both return lines are drawn only for strictly positive amounts; zero or negative amounts
        // hide them.
        if (montoDevueltoCredito.signum() > 0) {
            AppText("Devuelto a crédito: $montoDevueltoCredito", style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
        if (montoDevueltoEfectivo.signum() > 0) {
            AppText("Devuelto en efectivo: $montoDevueltoEfectivo", style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
        // The due date is shown as the raw ISO date part. The other overload formats it with
        // `formatFechaCorta`.
        if (fechaVencimiento != null) {
            AppText(
                "Vence: ${fechaVencimiento.substringBefore("T")}",
                style = ty.labelSmall,
                color = if (vencido) cs.dangerRed else cs.onSurfaceVariant
            )
        }
    }
}

/**
 * Draws a centred label above a bold single-line value. `valorColor` null means `onSurface`.
 * `TNUM` is merged into the value style only, not the label.
 */
@Composable
private fun TotalCol(
    label: String,
    valor: String,
    modifier: Modifier = Modifier,
    valorColor: Color? = null
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(2.dp)
    ) {
        AppText(label, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant, textAlign = TextAlign.Center)
        AppText(valor, style = AppTheme.typography.bodyMedium.merge(TNUM), fontWeight = FontWeight.Bold, color = valorColor ?: AppTheme.colorScheme.onSurface, maxLines = 1)
    }
}

/**
 * One payment row: type badge, type label, then either the amount or an "Anulado" tag, followed by
 * date and optional details. An annulled payment (`eliminado`) is drawn at alpha 0.45 and loses
 * both the amount and the edit action. A null `onEditarInfo` hides the edit action for active
 * payments too.
 */
@Composable
internal fun AbonoCard(abono: VentaPagoDetalleItemResponse, onEditarInfo: (() -> Unit)?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Los abonos anulados se muestran atenuados.
    val alpha = if (abono.eliminado) 0.45f else 1f
    // `from` can return null here, as the `?.` uses below show. In that case the icon falls back
    // to the payments icon and the label to the raw `tipoPago` string.
    val tipo = TipoPagoVenta.from(abono.tipoPago)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // The 36dp badge uses a neutral container for annulled payments and a 60% primary
        // container otherwise.
        Box(
            Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(if (abono.eliminado) cs.surfaceContainerHigh else cs.primaryContainer.copy(alpha = 0.6f)),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                imageVector = tipo?.icono() ?: AppIcons.payments,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = if (abono.eliminado) cs.onSurfaceVariant.copy(alpha = alpha) else cs.primary.copy(alpha = alpha),
            )
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    text = tipo?.label() ?: abono.tipoPago,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.bodyMedium,
                    color = cs.onSurface.copy(alpha = alpha),
                    modifier = Modifier.weight(1f),
                )
                // Annulled rows show only the tag. The amount and the edit button live in the
                // `else` branch, so they cannot appear on an annulled payment.
                if (abono.eliminado) {
                    SubtleTag("Anulado", cs.errorContainer, cs.onErrorContainer)
                } else {
                    AppText(
                        text = formatCurrencyWithSymbol(abono.monto),
                        fontWeight = FontWeight.Bold,
                        style = ty.bodyMedium.merge(TNUM),
                        color = cs.onSurface,
                    )
                    // The edit button exists only when the caller passes a callback; the callback
                    // is handed straight to `IconButton`'s `onClick`.
                    onEditarInfo?.let { abrir ->
                        AppTooltip("Editar info de pago", content = {
                            IconButton(onClick = abrir) {
                                AppIcon(
                                    imageVector = AppIcons.edit,
                                    contentDescription = null,
                                    modifier = Modifier.size(Dimens.smallIconSize),
                                    tint = cs.onSurfaceVariant,
                                )
                            }
                        })
                    }
                }
            }
            // Date and time come from `formatFechaHora`, which falls back to the raw string when
            // it has no 'T'.
            AppText(
                text = formatFechaHora(abono.fechaPago),
                style = ty.labelSmall,
                color = cs.onSurfaceVariant.copy(alpha = alpha),
            )
            // Each optional detail is skipped when null or blank. The card ending is prefixed with
            // four dots, so "1234" displays as "•••• 1234".
            abono.terminacionTarjeta?.takeIf { it.isNotBlank() }?.let {
                DatoAbono(AppIcons.creditCard, "•••• $it", alpha)
            }
            abono.referencia?.takeIf { it.isNotBlank() }?.let {
                DatoAbono(AppIcons.tag, it, alpha)
            }
            // Change is listed only when strictly positive; a zero change leaves no line.
            abono.cambio?.takeIf { it.signum() > 0 }?.let {
                AppText("Cambio: ${formatCurrencyWithSymbol(it)}", style = ty.labelSmall, color = cs.onSurfaceVariant.copy(alpha = alpha))
            }
            abono.registradoPorNombre?.takeIf { it.isNotBlank() }?.let {
                DatoAbono(AppIcons.person, it, alpha)
            }
        }
    }
}

// Lays out a small icon followed by a label in a vertically centered row.
@Composable
private fun DatoAbono(icono: ImageVector, texto: String, alpha: Float) {
    // Only the text takes `alpha`. The icon is tinted with plain `onSurfaceVariant`, so on
    // annulled rows it is not dimmed like the text.
    val cs = AppTheme.colorScheme
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment     = Alignment.CenterVertically
    ) {
        AppIcon(
            imageVector        = icono,
            contentDescription = null,
            modifier           = Modifier.size(12.dp),
            tint               = cs.onSurfaceVariant
        )
        AppText(
            text  = texto,
            color = cs.onSurfaceVariant.copy(alpha = alpha),
            style = AppTheme.typography.labelSmall
        )
    }
}

// Payment-collection panel of a sale: balance summary, payment-type chips,
// cash source, amounts, errors and the action buttons.
@Composable
fun AbonoPanel(
    detalle: VentaDetalleResponse,
    form: AbonoFormUi,
    fuentesCobro: List<FuenteCobroItemResponse>,
    isCargandoFuentes: Boolean,
    callbacks: AbonoCallbacks,
    modifier: Modifier = Modifier,
    puedeImprimir: Boolean = false,
) {
    // The panel stores no payment data of its own. Every input reads from `form` and writes back
    // through `callbacks`, so what it shows after an edit depends on the caller updating `form`.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A sale without `pago` shows a zero balance. The "covers the balance" hint below then never
    // appears, because it needs an amount greater than zero.
    val saldo = detalle.pago?.saldoPendiente ?: Decimal.ZERO
    // While `isSubmitting` is true, every input, chip, source row and the confirm button are
    // disabled together.
    val enabled = !form.isSubmitting
    // Keyed on `fuentesCobro`, so the set of payment types that have a money source is recomputed
    // only when the list of sources changes.
    val tiposConFuenteCobro = remember(fuentesCobro) { tiposConFuente(fuentesCobro) }

    // Change is worked out in cents, only for cash and only when both amounts are present. For
    // example, 10000 received for an amount of 7550 gives 2450 cents, shown as 24.50. An exact or
    // short payment gives null.
    val cambio: Decimal? = if (form.tipoPago == TipoPagoVenta.EFECTIVO && form.montoRecibidoCents != null && form.montoCents != null) { val diferencia = form.montoRecibidoCents - form.montoCents; if (diferencia > 0L) centavosADecimal(diferencia) else null } else null
    // The focus request runs once, from `LaunchedEffect(Unit)`, reading `esSaldar` at that moment.
    // `runCatching` absorbs the exception `requestFocus` throws when the field is not yet
    // attached.
    val montoFoco = remember { FocusRequester() }
    // Focus the amount field unless the whole balance is being settled.
    LaunchedEffect(Unit) { if (!form.esSaldar) runCatching { montoFoco.requestFocus() } }

    // Layout is a header, then a scrolling body weighted to fill the space, then a fixed footer
    // with status and actions, so the buttons stay visible while the form scrolls.
    Column(modifier = modifier) {

        // Any receipt phase other than NINGUNA means the payment is already recorded. Back then
        // calls `onListoComprobante` instead of `onBack`, and stays enabled even while
        // `isSubmitting`.
        val registrado = form.comprobanteFase != ComprobanteFase.NINGUNA
        EncabezadoFlujo(
            if (form.esSaldar) "Saldar factura" else "Registrar abono",
            null,
            if (registrado) callbacks.onListoComprobante else callbacks.onBack,
            enabled || registrado,
        )

        // `weight(1f)` before `verticalScroll` bounds the scrolling body to the height left over
        // by the header and footer.
        Column(
            modifier =
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState())
                    .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceSmall),
            verticalArrangement = Arrangement.spacedBy(20.dp),
        ) {

            // Banner showing the pending balance; its label switches to "Saldo a saldar" when the
            // whole balance is being paid.
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.large)
                        .background(cs.secondaryContainer)
                        .padding(horizontal = 14.dp, vertical = 10.dp),
                horizontalArrangement = Arrangement.spacedBy(10.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(AppIcons.AccountBalanceWallet, null, Modifier.size(Dimens.iconSize), cs.onSecondaryContainer)
                Column {
                    AppText(if (form.esSaldar) "Saldo a saldar" else "Saldo pendiente", style = ty.labelSmall, color = cs.onSecondaryContainer.copy(alpha = 0.7f))
                    AppText(formatCurrencyWithSymbol(saldo), style = ty.titleMedium.merge(TNUM), color = cs.onSecondaryContainer, fontWeight = FontWeight.Bold)
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText("Tipo de pago", style = ty.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                    // A chip is drawn for every payment type. Each is enabled only if some loaded
                    // source supports that type; while sources load, all types count as available.
                    TipoPagoVenta.entries.forEach { tipo ->
                        val habilitado = isCargandoFuentes || tipo in tiposConFuenteCobro
                        // Selecting a chip only calls `onTipoPago`. The highlighted chip follows
                        // `form.tipoPago`, not local state.
                        AppFilterChip(selected = form.tipoPago == tipo, onClick = { callbacks.onTipoPago(tipo) }, label = { abonoPanelTipoLabel(tipo) }, enabled = enabled && habilitado, modifier = Modifier.weight(1f))
                    }
                }
            }

            Column(verticalArrangement = Arrangement.spacedBy(6.dp)) {
                AppText("Fuente de dinero", style = ty.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                // While sources load, a spinner replaces the source picker and its error text.
                if (isCargandoFuentes) {
                    Box(Modifier.fillMaxWidth().padding(vertical = Dimens.spaceMedium), contentAlignment = Alignment.Center) {
                        AppCircularProgressIndicator(Modifier.size(Dimens.progressSize), strokeWidth = Dimens.progressStroke)
                    }
                } else {
                    // Clicking the row calls `onAbrirSelectorFuente`. The dialog itself appears
                    // only when `form.mostrarSelectorFuente` is true.
                    val fuente = form.fuenteSeleccionada
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.large)
                                .background(cs.surfaceContainer)
                                .appHover(enabled = enabled)
                                .desktopPointer(enabled)
                                .clickable(enabled = enabled, onClick = callbacks.onAbrirSelectorFuente)
                                .padding(horizontal = 14.dp, vertical = 14.dp),
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppIcon(
                            AppIcons.AccountBalanceWallet, null,
                            Modifier.size(Dimens.iconSize),
                            if (fuente != null) cs.primary else cs.onSurfaceVariant,
                        )
                        Column(modifier = Modifier.weight(1f)) {
                            if (fuente != null) {
                                AppText(fuente.nombre, style = ty.bodyMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                                // The cashier line appears only for an operating cash box that has
                                // a cashier name.
                                if (fuente.esCajaOperativa && fuente.cajeroNombre != null) {
                                    AppText("Cajero: ${fuente.cajeroNombre}", style = ty.labelSmall, color = cs.onSurfaceVariant)
                                }
                            } else {
                                AppText("Seleccionar fuente de dinero", style = ty.bodyMedium, color = cs.onSurfaceVariant)
                            }
                        }
                        AppIcon(AppIcons.ChevronRight, null, Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
                    }
                    // A source error is shown only once loading has finished, because it sits
                    // inside the `else` branch.
                    form.fuenteError?.let { msg ->
                        AppText(msg, style = ty.labelSmall, color = cs.error, modifier = Modifier.padding(start = Dimens.spaceSmall))
                    }
                }
            }

            // In settle mode the field is locked, so the amount cannot be edited. `montoError`
            // drives both the error state and the supporting text.
            AppMoneyField(
                cents = form.montoCents,
                onCentsChange = callbacks.onMontoCents,
                label = if (form.esSaldar) "Total a pagar" else "Monto a abonar",
                modifier = Modifier.fillMaxWidth().focusRequester(montoFoco),
                enabled = enabled,
                locked = form.esSaldar,
                isError = form.montoError != null,
                supportingText = form.montoError,
            )

            // For example, with a balance of 125.50, `aCentavos` gives 12550, and typing 12550
            // shows the "covers the full balance" hint. It is hidden in settle mode and whenever
            // an amount error is present.
            val cubreSaldo = !form.esSaldar && form.montoCents != null && form.montoCents > 0L && form.montoCents == saldo.aCentavos()
            if (cubreSaldo && form.montoError == null) {
                AppText("Este monto cubre el saldo completo. La factura quedará saldada.", style = ty.labelSmall, color = cs.primary, modifier = Modifier.padding(start = Dimens.spaceSmall))
            }

            // Cash shows an optional received amount and a change line; card and transfer show a
            // reference field instead.
            if (form.tipoPago == TipoPagoVenta.EFECTIVO) {
                // "Cash received" is optional. While it is null, `cambio` above is null and the
                // change line shows its zero fallback.
                AppMoneyField(
                    cents = form.montoRecibidoCents,
                    onCentsChange = callbacks.onMontoRecibidoCents,
                    label = "Efectivo recibido (opcional)",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                    clearBehavior = ClearBehavior.SET_NULL,
                )
                Row(
                    modifier =
                        Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.large)
                            .background(cs.surfaceContainer)
                            .padding(horizontal = 14.dp, vertical = 12.dp),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppIcon(AppIcons.Payments, null, Modifier.size(Dimens.iconSize), cs.onSurfaceVariant)
                    AppText("Cambio", modifier = Modifier.weight(1f), style = ty.bodyMedium, color = cs.onSurfaceVariant)
                    // Null change, which covers a missing amount, an exact payment or a short
                    // payment, displays the fixed zero text rather than a formatted value.
                    AppText(cambio?.let { formatCurrencyWithSymbol(it) } ?: "Q  0.00", style = ty.bodyMedium.merge(TNUM), color = cs.onSurface, fontWeight = FontWeight.Bold)
                }
            } else {
                // The same `referencia` value backs both non-cash types; only the label changes
                // between voucher and bank reference.
                AppTextField(
                    value = form.referencia,
                    onValueChange = callbacks.onReferencia,
                    label = if (form.tipoPago == TipoPagoVenta.TARJETA) "Voucher (opcional)" else "Referencia bancaria (opcional)",
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                )
            }

        }

        // Footer branches are checked in order: a submission error first, then a receipt error,
        // then printing, and otherwise the confirm button. An error hides the receipt states only
        // while `isSubmitting` is false.
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // During a retry, `isSubmitting` hides this block. The footer then falls through to
            // the later branches, normally the confirm button with its progress content.
            if (form.error != null && !form.isSubmitting) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(AppIcons.ErrorOutline, null, Modifier.size(Dimens.smallIconSize), cs.error)
                    AppText(form.error, style = ty.bodySmall, color = cs.error)
                }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                    AppOutlinedButton(onClick = callbacks.onCancelarTrasError, modifier = Modifier.weight(1f)) { Text("Cancelar") }
                    // Retrying after an error reuses `onConfirmar`; "Cancelar" goes to a separate
                    // callback instead of back.
                    AppButton(onClick = callbacks.onConfirmar, modifier = Modifier.weight(1f)) { Text("Reintentar") }
                }

            } else if (form.comprobanteFase == ComprobanteFase.ERROR) {
                // The payment was recorded but the receipt failed. Only the receipt is offered for
                // retry; the payment itself is not resent.
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                        AppIcon(AppIcons.ErrorOutline, null, Modifier.size(Dimens.smallIconSize), cs.warningAccent)
                        AppText("Abono registrado. No se pudo imprimir el comprobante.", style = ty.bodyMedium, color = cs.warningAccent, fontWeight = FontWeight.SemiBold)
                    }

                    // Error details are optional. The connection line appears only when
                    // `tipoConexion` is present.
                    form.comprobanteError?.let { error ->
                        AppText(error.mensaje, style = ty.bodySmall, color = cs.onSurface)
                        error.tipoConexion?.let { AppText("Conexión: $it", style = ty.labelMedium, color = cs.onSurfaceVariant, fontWeight = FontWeight.SemiBold) }

                    }

                }
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Top) {
                    AppOutlinedButton(onClick = callbacks.onListoComprobante, modifier = Modifier.weight(1f)) { Text("Listo") }
                    AppButton(onClick = callbacks.onReintentarComprobante, modifier = Modifier.weight(1f)) { Text("Reintentar comprobante") }
                }

            } else if (form.comprobanteFase == ComprobanteFase.IMPRIMIENDO) {
                // While printing, "Listo" stays available, so the user can leave without waiting
                // for the print to finish.
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    AppCircularProgressIndicator(Modifier.size(Dimens.smallIconSize), strokeWidth = Dimens.progressStroke)
                    AppText("Imprimiendo comprobante…", style = ty.bodyMedium, color = cs.onSurface)
                }
                AppOutlinedButton(onClick = callbacks.onListoComprobante, modifier = Modifier.fillMaxWidth()) { Text("Listo") }

            } else {
                // The print option appears only when `puedeImprimir` is true. The whole row is
                // clickable and sends the negated current value, so tapping the text toggles the
                // same as the checkbox.
                if (puedeImprimir) {
                    Row(
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .clip(AppTheme.shapes.medium)
                                .appHover(enabled = enabled)
                                .desktopPointer(enabled)
                                .clickable(enabled = enabled) { callbacks.onImprimirComprobante(!form.imprimirComprobante) },
                        horizontalArrangement = Arrangement.Start,
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppCheckbox(
                            checked = form.imprimirComprobante,
                            onCheckedChange = callbacks.onImprimirComprobante,
                            enabled = enabled,
                        )
                        AppText(
                            "Imprimir comprobante",
                            style = ty.bodyMedium,
                            color = cs.onSurface,
                        )
                    }
                }
                // The button content comes from `abonoPanelConfirmContent`, which shows progress
                // while submitting and the action label otherwise.
                AppButton(
                    onClick = callbacks.onConfirmar,
                    modifier = Modifier.fillMaxWidth(),
                    enabled = enabled,
                ) { abonoPanelConfirmContent(form, cs, this) }
            }

        }

    }

    // The dialog is placed outside the panel's `Column`. It receives only the sources `paraTipo`
    // returns for the selected payment type.
    if (form.mostrarSelectorFuente) {
        FuenteSelectorAbonoDialog(
            paraTipo(fuentesCobro, form.tipoPago),
            isCargandoFuentes,
            form.fuenteSeleccionada,
            callbacks.onSeleccionarFuente,
            callbacks.onCerrarSelectorFuente,
        )
    }

}

/**
 * Icons here differ from those of `TipoPagoVenta.icono()`. The transfer label is shortened to
 * "Transf.", and the leading spaces in each label separate it from the icon.
 */
@Composable
private fun abonoPanelTipoLabel(tipo: TipoPagoVenta) {
    when (tipo) { TipoPagoVenta.EFECTIVO -> { AppIcon(AppIcons.Payments, null, Modifier.size(Dimens.smallIconSize)); Text("  Efectivo") }; TipoPagoVenta.TARJETA -> { AppIcon(AppIcons.CreditCard, null, Modifier.size(Dimens.smallIconSize)); Text("  Tarjeta") }; TipoPagoVenta.TRANSFERENCIA -> { AppIcon(AppIcons.AccountBalance, null, Modifier.size(Dimens.smallIconSize)); Text("  Transf.") } }
}

/**
 * Printer authorization is checked before the general submitting case. Because `when` takes the
 * first match, swapping the two branches would make "Autorizando impresora…" unreachable.
 */
@Composable
private fun abonoPanelConfirmContent(form: AbonoFormUi, cs: ColorScheme, scope: RowScope) {
    when {
        form.isSubmitting && form.comprobanteFase == ComprobanteFase.AUTORIZANDO -> {
            AppCircularProgressIndicator(Modifier.size(Dimens.iconSize), color = cs.onPrimary, strokeWidth = Dimens.progressStroke)
            Spacer(Modifier.width(10.dp))
            AppText("Autorizando impresora…", style = AppTheme.typography.labelLarge, color = cs.onPrimary)
        }

        form.isSubmitting -> {
            AppCircularProgressIndicator(Modifier.size(Dimens.progressSize), color = cs.onPrimary, strokeWidth = Dimens.progressStroke)
            Spacer(Modifier.width(10.dp))
            AppText("Registrando…", style = AppTheme.typography.labelLarge, color = cs.onPrimary)
        }

        else -> {
            AppIcon(AppIcons.Check, null, Modifier.size(Dimens.iconSize), cs.onPrimary)
            Spacer(Modifier.width(8.dp))
            AppText(if (form.esSaldar) "Confirmar pago" else "Registrar abono", style = AppTheme.typography.labelLarge.merge(TNUM), color = cs.onPrimary)
        }

    }
}

/** Selector de fuente de pago para el cobro de un abono. */
@Composable
fun FuenteSelectorAbonoDialog(
    fuentes: List<FuenteCobroItemResponse>,
    isLoading: Boolean,
    seleccionada: FuenteCobroItemResponse?,
    onSelect: (FuenteCobroItemResponse) -> Unit,
    onDismiss: () -> Unit
) {
    // Keeps the search query locally, starting empty on each composition of the dialog, and
    // focuses the search field once sources have loaded.
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    var query by remember { mutableStateOf("") }
    val foco = remember { FocusRequester() }
    // Keyed on `isLoading`, so the effect runs again when loading ends and requests focus then.
    // `runCatching` absorbs a failed request.
    LaunchedEffect(isLoading) {
        if (!isLoading) runCatching { foco.requestFocus() }
    }
    // The query is trimmed; a blank query returns the full list. Names match ignoring case, but
    // `stableKey` is matched case-sensitively. For example, "caja" matches "Caja Mayor".
    // Remembering on `fuentes` and `query` rebuilds the derived state on each keystroke.
    val filtradas by remember(fuentes, query) {
        derivedStateOf {
            val q = query.trim()
            if (q.isEmpty()) fuentes
            else fuentes.filter { f ->
                f.nombre.contains(q, ignoreCase = true) ||
                    f.stableKey.contains(q)
            }
        }
    }
    AppDialog(onDismissRequest = onDismiss) {
        Column(
            modifier = Modifier
                .heightIn(max = Dimens.dialogMaxHeight)
                .padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    "Seleccionar fuente de pago",
                    modifier = Modifier.weight(1f),
                    color = cs.onSurface,
                    style = ty.titleLarge
                )
                AppTextButton(onClick = onDismiss) {
                    AppText("Cerrar")
                }
            }
            AppTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.fillMaxWidth().focusRequester(foco),
                placeholder = "Buscar por nombre…",
                leadingIcon = {
                    Icon(
                        Icons.Filled.Search,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.iconSizeSmall),
                        tint = cs.onSurfaceVariant
                    )
                }
            )
            // Priority is loading, then an empty result, then the list. An empty list with a blank
            // query shows the "no sources" message instead of "no results".
            if (isLoading) {
                Box(
                    Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
                    contentAlignment = Alignment.Center
                ) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(Dimens.progressSize),
                        strokeWidth = Dimens.progressStroke
                    )
                }
            } else if (filtradas.isEmpty()) {
                AppText(
                    if (query.isBlank()) "No hay fuentes configuradas para este tipo de pago."
                    else "Sin resultados para \"$query\".",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall
                )
            } else {
                // `weight(1f)` inside the height-capped column lets the list scroll within the
                // dialog's maximum height.
                LazyColumn(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    // Items are keyed and compared by `stableKey`, so the selected card stays
                    // highlighted even when the list holds different object instances.
                    items(
                        items = filtradas,
                        key = { it.stableKey }
                    ) { f ->
                        val sel = seleccionada?.stableKey == f.stableKey
                        // Tapping a card only calls `onSelect(f)`; the dialog does not close
                        // itself, so closing is left to whatever handles `onSelect`.
                        Card(
                            modifier = Modifier.fillMaxWidth(),
                            onClick = { onSelect(f) },
                            shape = RoundedCornerShape(Dimens.spaceSmall),
                            colors = CardDefaults.cardColors(
                                containerColor = if (sel)
                                    cs.primaryContainer.copy(alpha = 0.6f)
                                else cs.surfaceVariant.copy(alpha = 0.4f)
                            )
                        ) {
                            Column(Modifier.padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceCellVertical)) {
                                AppText(f.nombre, color = cs.onSurface, style = ty.bodySmall)
                                AppText(
                                    formatFuenteCobroMeta(f),
                                    color = cs.onSurfaceVariant,
                                    style = ty.bodySmall
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}

@Composable
internal fun FuenteAbonoItem(
    fuente: FuenteCobroItemResponse,
    selected: Boolean,
    onClick: () -> Unit,
) {
    // Card for one money source. An operating cash box without an active session is dimmed to 55%
    // and disabled, with a hint to open a session.
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography
    // An operating cash box can only be used while its session is open
    val disabledOperativa = fuente.esCajaOperativa && !fuente.sesionActiva
    AppSelectableCard(
        selected = selected,
        onClick = onClick,
        modifier = Modifier.fillMaxWidth().alpha(if (disabledOperativa) 0.55f else 1f),
        enabled = !disabledOperativa,
    ) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 12.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                Text(
                    fuente.nombre,
                    style = typography.bodyMedium,
                    color = colorScheme.onSurface,
                )
                // The second line only separates operating cash boxes from all other sources,
                // which it labels "Cuenta".
                Text(
                    if (fuente.esCajaOperativa) "Caja operativa" else "Cuenta",
                    style = typography.bodySmall,
                    color = colorScheme.onSurfaceVariant,
                )
                if (disabledOperativa) {
                    Text(
                        "Abra sesion de caja para usar esta opcion.",
                        style = typography.labelSmall,
                        color = colorScheme.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

@Composable
fun GestionCreditoPanel(
    venta: VentaDetalleResponse,
    impresion: EstadoImpresion?,
    onVolver: () -> Unit,
    onImprimir: () -> Unit,
) {
    // Shows a header with a print action for the account statement. The print button is disabled
    // only while `impresion` is `Imprimiendo`; a null state leaves it enabled.
    val cs = AppTheme.colorScheme

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.md),
        modifier = Modifier.padding(Dimens.pageMargin),
    ) {
        EncabezadoFlujo(titulo = "Historial de pagos", onVolver = onVolver) {
            // No se puede relanzar la impresión mientras otra está en curso.
            AppIconButton(onClick = onImprimir, enabled = impresion !is EstadoImpresion.Imprimiendo) {
                AppIcon(AppIcons.Print, "Imprimir estado de cuenta", tint = cs.onSurfaceVariant)
            }
        }
    }
}

@Composable
fun CompletarPagoInfoDialog(
    tipoPago: TipoPagoVenta,
    terminacionActual: String?,
    referenciaActual: String?,
    isSubmitting: Boolean,
    onConfirmar: (String?, String?) -> Unit,
    onDismiss: () -> Unit,
) {
    // Edits the card ending and reference for a recorded payment. On save, blank fields become
    // null, and the card ending is sent only for card payments.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val esTarjeta = tipoPago == TipoPagoVenta.TARJETA
    // `remember` has no keys, so both fields take their initial values once. Later changes to
    // `terminacionActual` or `referenciaActual` do not reset text the user is editing.
    var terminacion by remember { mutableStateOf(terminacionActual ?: "") }
    var referencia by remember { mutableStateOf(referenciaActual ?: "") }

    // Mientras se envía, el diálogo no se puede cerrar.
    AppDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        maxWidth = Dimens.dialogWidth,
        dismissOnBackPress = !isSubmitting,
        dismissOnClickOutside = !isSubmitting,
    ) {
        // The card-ending field appears only for card payments; the reference field is always
        // shown.
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.md)) {
            Text("Completar información de pago", style = ty.titleMedium, color = cs.onBackground)
            if (esTarjeta) {
                TerminacionTarjetaCard(terminacion = terminacion) { terminacion = it }
            }
            ReferenciaPagoCard(referencia) { referencia = it }
            // Cancel calls `onDismiss` directly and, like save, is disabled while a submission is
            // in progress.
            CobroRegistrarPagoOutlineButton(
                texto = "CANCELAR",
                onClick = onDismiss,
                enabled = !isSubmitting,
            )
            // For example, a transfer with leftover ending text "1234" and reference "  " sends
            // (null, null). `esTarjeta` false drops the ending, and a blank reference becomes
            // null.
            CobroRegistrarPagoOutlineButton(
                texto = "GUARDAR",
                onClick = {
                    onConfirmar(
                        terminacion.takeIf { esTarjeta && it.isNotBlank() },
                        referencia.takeIf { it.isNotBlank() },
                    )
                },
                enabled = !isSubmitting,
            )
        }
    }
}

/**
 * Preview data reuses the general sale example rather than building a credit-specific one.
 */
private fun ventaCreditoEjemplo(): VentaDetalleResponse = ventaDetalleEjemplo()

@Preview(name = "Historial de pagos", widthDp = 540, heightDp = 900)
@Composable
private fun GestionCreditoPreview() {
    // The preview passes `impresion = null`, which renders the print button enabled.
    TiendaAppSaaSTheme {
        GestionCreditoPanel(
            venta = ventaCreditoEjemplo(),
            impresion = null,
            onVolver = {},
            onImprimir = {},
        )
    }
}

// ── Imprimir el estado de cuenta (solo si hay acción de impresión y la venta tiene pago) ──────────

@Composable
private fun RowScope.imprimirEstadoCuentaButton(
    onImprimir: (() -> Unit)?,
    detalle: VentaDetalleResponse,
    impresion: EstadoImpresion,
    cs: ColorScheme,
) {
    // Without a print callback or payment data on the sale, the button is left out entirely rather
    // than shown disabled.
    if (onImprimir == null || detalle.pago == null) return
    AppTooltip(text = "Imprimir estado de cuenta") {
        imprimirEstadoCuentaTooltip(onImprimir, impresion, cs)
    }
}

/**
 * Adds one list item holding the summary card followed by a spacer. The payment state is passed
 * separately from `pago`, so the caller chooses which state the badge shows.
 */
internal fun LazyListScope.abonosResumenItem(detalle: VentaDetalleResponse, estadoPago: EstadoPagoVenta?, pago: VentaPagoResponse, hoy: LocalDate) {
    item {
        ResumenCreditoCard(
            detalle.modalidadPago,
            estadoPago,
            pago.totalVenta,
            pago.totalPagado,
            pago.saldoPendiente,
            pago.montoDevueltoCredito,
            pago.montoDevueltoEfectivo,
            detalle.fechaVencimiento,
            hoy,
            Modifier.padding(horizontal = Dimens.spaceExtraLarge),
        )
        Spacer(Modifier.height(Dimens.spaceExtraLarge))
    }
}

/**
 * A plain composable, not a `LazyListScope` extension. The trailing `Spacer` sits outside the
 * `Column`, in whatever layout the caller places this in.
 */
@Composable
internal fun abonosBotonesItem(
    onAbrirAbono: () -> Unit,
    onSaldarTotal: () -> Unit
) {
    Column(
        modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment = Alignment.Start,
    ) {
        AppButton(onClick = onAbrirAbono, modifier = Modifier.fillMaxWidth()) {
            AppText("Abonar")
        }
        AppTonalButton(onClick = onSaldarTotal, modifier = Modifier.fillMaxWidth()) {
            AppText("Saldar total")
        }
    }
    Spacer(Modifier.height(Dimens.spaceExtraLarge))
}

// Título de la lista de abonos con el número de abonos activos.
internal fun LazyListScope.abonosTitleItem(ty: Typography, cs: ColorScheme, activos: Int) {
    // The count comes from the caller as `activos`; it is not derived here from any list.
    item {
        Row(
            modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText("Abonos", style = ty.titleSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            SubtleTag(activos.toString(), cs.secondaryContainer, cs.onSecondaryContainer)
        }
    }
}

// Credit payment summary: payment mode tag, due date, progress bar and totals.
@Composable
private fun ResumenCreditoCard(
    totalVenta: Decimal,
    totalPagado: Decimal,
    saldoPendiente: Decimal,
    progreso: Float,
    fechaVencimiento: String?,
    vencido: Boolean,
    modalidadPago: String,
    montoDevueltoEfectivo: Decimal,
    montoDevueltoCredito: Decimal,
    estadoPago: EstadoPagoVenta?,
) {
    // Overload that uses precomputed `progreso` and `vencido` and reads colors and type from
    // `MaterialTheme`, unlike the first overload, which uses `AppTheme`.
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography

    AppElevatedCard {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                // The payment mode goes through `formatModalidad`; unknown codes appear exactly as
                // received.
                SubtleTag(
                    text = formatModalidad(modalidadPago),
                    bg = cs.surfaceContainerHigh,
                    fg = cs.onSurfaceVariant,
                )
                EstadoPagoBadge(estadoPago)
            }

            // The due-date row shows a warning icon and "Vencido" when `vencido` is true;
            // otherwise it shows a calendar icon and "Vence".
            if (fechaVencimiento != null) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppIcon(
                        icon = if (vencido) AppIcons.warning else AppIcons.calendarToday,
                        contentDescription = null,
                        modifier = Modifier.size(14.dp),
                        tint = if (vencido) cs.error else cs.onSurfaceVariant,
                    )
                    AppText(
                        text = if (vencido) "Vencido: ${formatFechaCorta(fechaVencimiento)}"
                               else "Vence: ${formatFechaCorta(fechaVencimiento)}",
                        color = if (vencido) cs.error else cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                }
            }

            Column(
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                horizontalAlignment = Alignment.Start,
            ) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        text = "Pagado",
                        modifier = Modifier.weight(1f),
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall,
                    )
                    AppText(
                        text = "${(progreso * 100).toInt()}%",
                        color = cs.onSurface,
                        style = ty.labelSmall,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                // Progress bar: track plus a fill sized by the paid fraction
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dimens.spaceMedium)
                        .clip(AppTheme.shapes.small)
                        .background(cs.surfaceContainerHigh),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The bar color follows the state: green when paid, tertiary when partial,
                    // error when uncollectable, and neutral for pending or null.
                    val barrColor = when (estadoPago) {
                        EstadoPagoVenta.PAGADO -> cs.getSuccessGreen()
                        EstadoPagoVenta.PARCIAL -> cs.tertiary
                        EstadoPagoVenta.INCOBRABLE -> cs.error
                        else -> cs.onSurfaceVariant
                    }
                    // `fillMaxWidth(progreso)` sizes the fill as a fraction of the track, so 0
                    // leaves an empty track and 1 fills it completely.
                    Box(
                        modifier = Modifier
                            .fillMaxWidth(progreso)
                            .fillMaxHeight()
                            .clip(AppTheme.shapes.small)
                            .background(barrColor),
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                TotalCol("Total venta", formatCurrencyWithSymbol(totalVenta), Modifier.weight(1f))
                // Optional columns share the weighted width, so the row holds two to four equal
                // columns depending on which amounts are positive.
                if (montoDevueltoCredito.signum() > 0) {
                    TotalCol("Devolución", "-${formatCurrencyWithSymbol(montoDevueltoCredito)}", Modifier.weight(1f))
                }
                TotalCol("Total pagado", formatCurrencyWithSymbol(totalPagado), Modifier.weight(1f),
                    valorColor = cs.getSuccessGreen())
                // The pending balance column is hidden once the balance reaches zero.
                if (saldoPendiente.signum() > 0) {
                    TotalCol("Saldo pendiente", formatCurrencyWithSymbol(saldoPendiente), Modifier.weight(1f),
                        valorColor = cs.error)
                }
            }

            // A cash refund is listed on its own row, outside the totals, only when it is
            // positive.
            if (montoDevueltoEfectivo.signum() > 0) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        text = "Reembolso en efectivo",
                        modifier = Modifier.weight(1f),
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall,
                    )
                    AppText(
                        text = formatCurrencyWithSymbol(montoDevueltoEfectivo),
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall.merge(TNUM),
                    )
                }
            }
        }
    }
}

// Botón "Editar info de pago" de AbonoCard.
@Composable
private fun EditarInfoPagoButton(onEditarInfo: () -> Unit, cs: ColorScheme) {
    // The icon carries its own content description, unlike the edit icon inside `AbonoCard`, which
    // passes null.
    AppIconButton(onEditarInfo) {
        AppIcon(AppIcons.edit, "Editar info de pago", Modifier.size(16.dp), cs.onSurfaceVariant)
    }
}

// Texto de cada opción de tipo de pago en AbonoPanel.
@Composable
private fun TipoPagoOpcionText(tipo: TipoPagoVenta) {
    // Uses `TipoPagoVenta.label()`, so a label change there also changes this text.
    AppText(tipo.label())
}

// Contenido del botón de envío de AbonoPanel: indicador de progreso mientras se registra.
@Composable
private fun RowScope.AbonoSubmitContent(form: AbonoFormUi, cs: ColorScheme) {
    // While submitting, an 18dp spinner replaces the label; otherwise the label follows
    // `esSaldar`.
    if (form.isSubmitting) {
        AppCircularProgressIndicator(Modifier.size(18.dp), cs.onPrimary, Dimens.progressStroke)
    } else {
        AppText(if (form.esSaldar) "Saldar factura" else "Registrar abono")
    }
}

// Actualiza el texto de búsqueda de FuenteSelectorAbonoDialog.
private fun onQueryChange(query: MutableState<String>, texto: String) {
    // Writes through the `MutableState`, so any composable reading `query.value` recomposes.
    query.value = texto
}

// Ícono de búsqueda del campo de filtro de FuenteSelectorAbonoDialog.
@Composable
private fun BuscarFuenteIcon(cs: ColorScheme) {
    AppIcon(AppIcons.search, null, Modifier, cs.onSurfaceVariant)
}

// Lista de fuentes filtradas de FuenteSelectorAbonoDialog, con clave estable por fuente.
private fun LazyListScope.fuentesFiltradasItems(
    filtradas: List<FuenteCobroItemResponse>,
    seleccionada: FuenteCobroItemResponse?,
    onSelect: (FuenteCobroItemResponse) -> Unit
) {
    // Each row is keyed by `stableKey`. The row whose key matches the selection is drawn semibold;
    // the others are drawn normal.
    items(filtradas, key = { it.stableKey }) { fuente ->
        AppText(
            fuente.nombre,
            modifier = Modifier
                .fillMaxWidth()
                .clickable { onSelect(fuente) }
                .padding(vertical = 12.dp),
            fontWeight = if (fuente.stableKey == seleccionada?.stableKey) FontWeight.SemiBold else FontWeight.Normal
        )
    }
}

// Draws one payment source item: an initial badge, its name and status, and a tag.
@Composable
private fun ColumnScope.fuenteAbonoItemContent(
    cs: ColorScheme,
    fuente: FuenteCobroItemResponse,
    ty: Typography,
    disabled: Boolean
) {
    // Row for one source: an initial badge, the name with a status line, and a tag for the source
    // type.
    Row(
        modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(cs.tertiaryContainer),
            contentAlignment = Alignment.Center
        ) {
            // The badge shows the first character of the name in upper case, or "?" when the name
            // is empty.
            val inicial = fuente.nombre.firstOrNull()?.uppercase() ?: "?"
            AppText(text = inicial, style = ty.titleMedium, color = cs.onTertiaryContainer, weight = FontWeight.Bold)
        }
        Column(modifier = Modifier.weight(1f)) {
            AppText(fuente.nombre, style = ty.titleSmall, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // An operating cash box with an active session shows its cashier, or nothing if there
            // is no cashier name. One without a session shows "Sin sesión activa". Any other
            // source has no subtitle.
            val subtitulo = when {
                fuente.esCajaOperativa && fuente.sesionActiva -> fuente.cajeroNombre?.let { "Cajero: $it" }
                fuente.esCajaOperativa                        -> "Sin sesión activa"
                else                                          -> null
            }
            subtitulo?.let {
                AppText(
                    text = it,
                    style = ty.bodySmall,
                    color = if (disabled) cs.error
                            else cs.onSurfaceVariant
                )
            }
        }
        // The type tag uses `tipoFuenteLabel`, so an unrecognised code appears verbatim.
        SubtleTag(fuente.tipoFuente.tipoFuenteLabel(), cs.surfaceVariant, cs.onSurfaceVariant)
    }
}

// Content of the payment-info dialog: icon, titles, card or reference fields,
// and the dismiss and confirm buttons.
@Composable
private fun CompletarPagoInfoContent(
    esTarjeta: Boolean,
    isSubmitting: Boolean,
    cs: ColorScheme,
    ty: Typography,
    terminacion: MutableState<String>,
    referencia: MutableState<String>,
    onDismiss: () -> Unit,
    onConfirmar: (ultimos4: String?, referencia: String?) -> Unit
) {
    // The text states are passed in from outside, so the fields read and write them through the
    // helper functions rather than holding their own state. Inputs and both buttons are disabled
    // while submitting.
    Column {
        Column(modifier = Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            // Header
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppIcon(icon = if (esTarjeta) AppIcons.creditCard else AppIcons.swapHoriz, contentDescription = null, tint = cs.primary)
                Column {
                    AppText(if (esTarjeta) "Info de tarjeta" else "Info de transferencia", style = ty.titleLarge, color = cs.onSurface)
                    AppText(
                        if (esTarjeta) "Completa los datos del cobro" else "Registra la referencia bancaria",
                        style = ty.bodySmall, color = cs.onSurfaceVariant
                    )
                }
            }

            // Tarjeta: últimos 4 dígitos
            if (esTarjeta) {
                // The card-ending field appears only for card payments. Its value goes in and out
                // through `terminacionValue` and `onTerminacionChanged`.
                AppTextField(
                    value = terminacionValue(terminacion),
                    onValueChange = { onTerminacionChanged(terminacion, it) },
                    modifier = Modifier.fillMaxWidth(),
                    placeholder = "Últimos 4 dígitos",
                    enabled = !isSubmitting
                )
            }

            // Referencia (ambos métodos)
            AppTextField(
                value = referenciaValue(referencia),
                onValueChange = { onReferenciaChanged(referencia, it) },
                modifier = Modifier.fillMaxWidth(),
                placeholder = if (esTarjeta) "No. de autorización" else "Referencia bancaria",
                enabled = !isSubmitting
            )
        }
        // Actions
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.dialogContentPadding, Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            AppTextButton(onClick = onDismiss, enabled = !isSubmitting) {
                dismissButtonContent(cs)
            }
            // On confirm, blank text becomes null through `ifBlank`, and the card ending is always
            // null for non-card payments. For example, a card with ending "4321" and an empty
            // reference sends ("4321", null).
            AppButton(
                onClick = {
                    val term = if (esTarjeta) terminacionValue(terminacion).ifBlank { null } else null
                    onConfirmar(term, referenciaValue(referencia).ifBlank { null })
                },
                enabled = !isSubmitting,
                content = { AppText("Confirmar") }
            )
        }
    }
}

@Composable
private fun dismissButtonContent(cs: ColorScheme) {
    // Cancel content: a close icon and the "Cancelar" text, both in the error color.
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppIcon(icon = AppIcons.close, tint = cs.error)
        AppText("Cancelar", style = MaterialTheme.typography.titleSmall, color = cs.error)
    }
}
