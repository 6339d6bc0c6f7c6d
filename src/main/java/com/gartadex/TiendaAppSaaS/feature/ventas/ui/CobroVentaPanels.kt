package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// ─── Utilidades compartidas ───────────────────────────────────────

private fun formatModalidad(m: String) = when (m) {
    "ABONADO" -> "Abonado"
    "CONTADO" -> "Contado"
    "CREDITO" -> "Crédito"
    else      -> m
}

private fun formatFechaCorta(iso: String): String {
    // Convierte "2026-04-12T10:25:00" o "2026-04-12" a "12/04/2026"
    return try {
        // With no "T", the whole string is taken as the date.
        val d = iso.substringBefore("T")
        // Input without two dashes leaves p too short; p[2] throws and the caught error returns
        // the input as is.
        val p = d.split("-")
        "${p[2]}/${p[1]}/${p[0]}"
    } catch (_: Throwable) { iso }
}

private fun formatFechaHora(iso: String): String {
    return try {
        // Without a "T" there is no parts[1], so the exception returns the input unchanged, not
        // even the date is reformatted.
        val parts = iso.split("T")
        val fecha = formatFechaCorta(parts[0])
        // Keeps "HH:mm" from "HH:mm:ss", so a full timestamp becomes "dd/MM/yyyy HH:mm".
        val hora  = parts[1].take(5)
        "$fecha $hora"
    } catch (_: Throwable) { iso }
}

/**
 * Exhaustive with no else branch, so a new TipoPagoVenta value fails to compile here until it gets
 * a label.
 */
internal fun TipoPagoVenta.label() = when (this) {
    TipoPagoVenta.EFECTIVO      -> "Efectivo"
    TipoPagoVenta.TARJETA       -> "Tarjeta"
    TipoPagoVenta.TRANSFERENCIA -> "Transferencia"
}

/**
 * Exhaustive like label(), so every payment type must map to an icon.
 */
internal fun TipoPagoVenta.icono(): ImageVector = when (this) {
    TipoPagoVenta.EFECTIVO      -> AppIcons.payments
    TipoPagoVenta.TARJETA       -> AppIcons.creditCard
    TipoPagoVenta.TRANSFERENCIA -> AppIcons.swapHoriz
}

/**
 * Unknown source codes are shown as the raw code.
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
    subtitulo: String?,
    onVolver: () -> Unit,
    enabled: Boolean = true,
    acciones: @Composable RowScope.() -> Unit = {},
) {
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
            AppIconButton(
                icon = AppIcons.arrowBack,
                contentDescription = "Volver",
                onClick = onVolver,
                enabled = enabled,
            )
        }
        // Weight takes the leftover width, pushing the actions to the end of the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(text = titulo, style = AppTheme.typography.titleMedium, fontWeight = FontWeight.Bold, color = cs.onSurface)
            // With no subtitle, the title sits alone and is centered vertically.
            if (subtitulo != null) {
                AppText(text = subtitulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        acciones()
    }
}
