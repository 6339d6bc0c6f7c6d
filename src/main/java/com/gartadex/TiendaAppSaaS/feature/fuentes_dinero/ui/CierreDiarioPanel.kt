/*
 * Renders the daily closing screen for one money source from a FuentesUiState, with a header, a
 * scrollable body, a fixed footer and a confirmation dialog. The panel holds no state of its own:
 * every flag it reads comes from state.cierre, and every button forwards straight to a
 * CierreDiarioCallbacks lambda. "Today" is passed in as hoy and compared with the last recorded
 * closing to block a second closing on the same day. The dialog is shown only while
 * cierre.confirmar is true, so the caller's state decides when the two-step confirm flow moves on.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

import kotlinx.datetime.LocalDate

/**
 * Panel de cierre diario de una fuente.
 *
 * Funcionalidad:
 *  - Toma la fecha de HOY automáticamente (ese es el cierre que se ejecuta).
 *  - Muestra el último cierre registrado si existe.
 *  - Advierte si ya hay un cierre para hoy (1 cierre por día).
 *  - Ejecuta el cierre vía [callbacks.onEjecutar], con confirmación previa.
 */
@Composable
fun CierreDiarioPanel(
    state: FuentesUiState,
    callbacks: CierreDiarioCallbacks,
    hoy: LocalDate,
    modifier: Modifier = Modifier,
) {
    val cierre = state.cierre
    val detalle = state.detalle
    // The source card uses the loaded detail only when its id matches the current selection, so a
    // detail left over from a previously selected source is never shown; with no selection, fuente
    // is null.
    val fuente = detalle?.takeIf { state.selectedId != null && it.id == state.selectedId }
    // Formatted once and shared by the date row and the confirmation dialog, so both always show
    // the same day.
    val hoyDisplay = fechaDia(hoy.toString())
    // LocalDate.toString gives yyyy-MM-dd, and take(10) cuts any time part from fechaCierre, so a
    // timestamp on today's date still matches; with no last closing the left side is null and the
    // result is false.
    val yaHayCierreHoy = cierre.ultimoCierre?.fechaCierre?.take(10) == hoy.toString()

    // Outer column: the body below takes weight(1f), which keeps the header and footer fixed while
    // only the middle scrolls.
    Column(modifier = modifier) {
        // ── Header: volver (Esc) + título ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceMedium, Dimens.spaceLarge, Dimens.spaceMedium, Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppTooltip("Volver (Esc)") {
                // Back is disabled while a closing is being submitted, so the user can't leave
                // mid-request; the footer's Volver button follows the same rule.
                AppIconButton(
                    onClick = callbacks.onVolver,
                    enabled = !cierre.isSubmitting,
                ) {
                    AppIcon(AppIcons.ArrowBack, contentDescription = "Atrás", tint = AppTheme.colorScheme.onSurface)
                }
            }
            AppIcon(AppIcons.NightsStay, contentDescription = null, tint = AppTheme.colorScheme.primary, modifier = Modifier.size(20.dp))
            AppText(
                "Cierre diario",
                modifier = Modifier.weight(1f),
                color = AppTheme.colorScheme.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.titleMedium,
            )
        }

        // One bar covers both the closing data and the source detail; it shows while either of
        // them is loading.
        if (cierre.isLoading || state.isDetalleLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }

        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            // ── Fuente (card resaltada) ──
            if (fuente == null) {
                // Placeholder while there is no matching detail, whether it is still loading or
                // the selection doesn't match.
                ShimmerBlock(height = 72.dp)
            } else {
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.large)
                        .background(AppTheme.colorScheme.primaryContainer)
                        .padding(Dimens.spaceLarge),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    AppIcon(
                        AppIcons.NightsStay,
                        contentDescription = null,
                        tint = AppTheme.colorScheme.onPrimaryContainer,
                        modifier = Modifier.size(28.dp),
                    )
                    Column(modifier = Modifier.weight(1f)) {
                        AppText(
                            fuente.nombre,
                            color = AppTheme.colorScheme.onPrimaryContainer,
                            fontWeight = FontWeight.SemiBold,
                            style = AppTheme.typography.titleSmall,
                        )
                        // A missing balance is shown as zero rather than left blank.
                        AppText(
                            "Saldo actual ${(fuente.saldoActual ?: Decimal.ZERO).formatCurrencyWithSymbol()}",
                            color = AppTheme.colorScheme.onPrimaryContainer,
                            style = AppTheme.typography.bodyMedium.merge(TNUM),
                            fontWeight = FontWeight.Bold,
                        )
                    }
                }
            }

            // ── Fecha de cierre (hoy) ──
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.5f))
                    .padding(14.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                AppIcon(AppIcons.CheckCircle, contentDescription = null, tint = AppTheme.colorScheme.onSurfaceVariant, modifier = Modifier.size(20.dp))
                Column {
                    AppText(
                        "Fecha de cierre",
                        color = AppTheme.colorScheme.onSurfaceVariant,
                        style = AppTheme.typography.labelSmall,
                    )
                    AppText(
                        hoyDisplay,
                        color = AppTheme.colorScheme.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.bodyMedium,
                    )
                }
            }

            // ── Último cierre (si existe) ──
            cierre.ultimoCierre?.let { ultimo ->
                UltimoCierre(ultimo)
            }

            // ── Advertencia: ya hay un cierre para hoy ──
            if (yaHayCierreHoy) {
                // Shown only when the last closing falls on hoy; it matches the footer button
                // being disabled for the same reason.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(AppTheme.shapes.large)
                        .background(AppTheme.colorScheme.tertiaryContainer)
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    AppIcon(AppIcons.Warning, contentDescription = null, tint = AppTheme.colorScheme.onTertiaryContainer, modifier = Modifier.size(20.dp))
                    AppText(
                        "Ya existe un cierre para el día de hoy. Solo se puede ejecutar uno por día.",
                        color = AppTheme.colorScheme.onTertiaryContainer,
                        style = AppTheme.typography.bodySmall,
                    )
                }
            }

            // Error (fuera del diálogo de confirmación).
            if (!cierre.confirmar) {
                // While the dialog is open it shows this same error itself, so it is hidden here
                // to avoid showing it twice.
                cierre.error?.let { ErrorGuardado(it) }
            }
        }

        // ── Footer ──
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(onClick = callbacks.onVolver, enabled = !cierre.isSubmitting) {
                AppText("Volver")
            }
            // Enabled only when nothing is submitting, nothing is loading and no closing exists
            // for today; for example, idle state with today's closing already recorded still
            // leaves this disabled. The click only calls onEjecutar; the dialog appears later,
            // once the state sets confirmar.
            AppButton(
                onClick = callbacks.onEjecutar,
                enabled = !cierre.isSubmitting && !cierre.isLoading && !yaHayCierreHoy,
            ) {
                AppText("Ejecutar cierre")
            }
        }
    }

    // Placed outside the Column so the dialog overlays the whole panel instead of taking space in
    // its layout.
    if (cierre.confirmar) {
        ConfirmarCierreDialog(
            hoyDisplay = hoyDisplay,
            state = cierre,
            onConfirmar = callbacks.onConfirmar,
            onDismiss = callbacks.onCancelarConfirmacion,
        )
    }
}

/**
 * Summary card for the most recent closing: it lists date, opening balance, income, expenses,
 * closing balance and movement count as label/value rows. Each missing amount is shown as zero, so
 * the card always has all six rows.
 */
@Composable
private fun UltimoCierre(cierre: CierreFuenteDiarioResponse) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(AppTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppText(
            "Último cierre registrado",
            color = AppTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.labelMedium,
        )
        AppDivider()
        // Goes through fechaDia, so a fechaCierre that doesn't split into three parts is shown as
        // received.
        ResumenFila("Fecha", fechaDia(cierre.fechaCierre))
        ResumenFila("Saldo apertura", (cierre.saldoApertura ?: Decimal.ZERO).formatCurrencyWithSymbol())
        ResumenFila("Total ingresos", (cierre.totalIngresos ?: Decimal.ZERO).formatCurrencyWithSymbol())
        ResumenFila("Total egresos", (cierre.totalEgresos ?: Decimal.ZERO).formatCurrencyWithSymbol())
        ResumenFila("Saldo cierre", (cierre.saldoCierre ?: Decimal.ZERO).formatCurrencyWithSymbol())
        // The count is shown as a plain number, without currency formatting.
        ResumenFila("Movimientos", cierre.cantidadMovimientos.toString())
    }
}

/**
 * One label/value row: the label takes the remaining width with weight(1f), which pushes the value
 * to the right edge so values line up across rows.
 */
@Composable
private fun ResumenFila(label: String, valor: String) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        AppText(label, modifier = Modifier.weight(1f), color = AppTheme.colorScheme.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        AppText(valor, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold, style = AppTheme.typography.bodySmall.merge(TNUM))
    }
}

/**
 * Confirmation step for the closing. While isSubmitting is true, back press, clicks outside the
 * dialog, onDismissRequest and the Cancelar button all stop closing it, and Confirmar is disabled,
 * so a second tap can't send the request twice. Any error in the state is shown inside the dialog,
 * under the description text.
 */
@Composable
private fun ConfirmarCierreDialog(
    hoyDisplay: String,
    state: CierreDiarioState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText("Confirmar cierre diario", color = AppTheme.colorScheme.onSurface, style = AppTheme.typography.titleLarge)
            AppText(
                "Se ejecutará el cierre para el día $hoyDisplay. Esta acción consolida los movimientos del día.",
                color = AppTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
            // Errors from a failed attempt stay visible in the dialog, so the user can retry with
            // Confirmar or cancel.
            state.error?.let {
                AppText(it, color = AppTheme.colorScheme.error, style = AppTheme.typography.bodySmall)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) {
                    AppText("Cancelar")
                }
                AppButton(onClick = onConfirmar, enabled = !state.isSubmitting) {
                    // A small spinner replaces the label while submitting; its size is fixed at 18
                    // dp so the button doesn't change height.
                    if (state.isSubmitting) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = AppTheme.colorScheme.onPrimary,
                            strokeWidth = Dimens.progressStroke,
                        )
                    } else {
                        AppText("Confirmar")
                    }
                }
            }
        }
    }
}

/** Formato simple de fecha ISO (yyyy-MM-dd) → dd/MM/yyyy. */
private fun fechaDia(iso: String): String {
    // Only the first ten characters are split on "-". When there are exactly three parts they come
    // back in reverse order joined by "/". Any other count, such as a string with no hyphen (one
    // part), returns the whole input unchanged, time part included.
    val p = iso.take(10).split("-")
    return if (p.size == 3) "${p[2]}/${p[1]}/${p[0]}" else iso
}

/**
 * Design-time preview. Only selectedId and the last closing are set, and the other fields keep the
 * state classes' defaults. hoy is a different day from the sample closing, so the warning stays
 * hidden and the footer's enabled state depends only on the loading flags.
 */
@Preview(name = "Cierre diario", widthDp = 540, heightDp = 760)
@Composable
private fun CierreDiarioPreview() {
    TiendaAppSaaSTheme {
        // All callbacks are empty lambdas, so pressing any button in the preview does nothing.
        CierreDiarioPanel(
            state = FuentesUiState(
                selectedId = 1L,
                cierre = CierreDiarioState(
                    ultimoCierre = CierreFuenteDiarioResponse(
                        id = 1L,
                        fechaCierre = "2026-07-15",
                        cantidadMovimientos = 12,
                    ),
                ),
            ),
            callbacks = CierreDiarioCallbacks(
                onVolver = {},
                onEjecutar = {},
                onConfirmar = {},
                onCancelarConfirmacion = {},
            ),
            hoy = LocalDate(2026, 7, 20),
        )
    }
}
