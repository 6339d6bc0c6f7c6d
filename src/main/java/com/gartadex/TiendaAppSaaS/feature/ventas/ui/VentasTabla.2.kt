package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Small status badges and tags used in the sales table cells.
@Composable
fun FelBadge(parcial: Boolean = false, lote: Boolean = false) {
    val cs = AppTheme.colorScheme
    val label = when {
        // When both flags are set, "parcial" wins. Colors depend only on "parcial", so the lote
        // badge looks like the plain one.
        parcial -> "FEL parcial"
        lote    -> "FEL lote"
        else    -> "FEL"
    }
    AppText(
        text      = label,
        style     = AppTheme.typography.labelSmall,
        maxLines  = 1,
        fontWeight = FontWeight.SemiBold,
        color     = if (parcial) cs.onTertiaryContainer
                    else cs.onSecondaryContainer,
        modifier  = Modifier
            .clip(AppTheme.shapes.extraSmall)
            .background(
                if (parcial) cs.tertiaryContainer
                else cs.secondaryContainer
            )
            .padding(horizontal = 4.dp, vertical = 1.dp)
    )
}

// ── Celda: estado de venta ────────────────────────────────────────────────────
@Composable
private fun EstadoVentaCell(
    estado: EstadoVenta?,
    neutral: Color
) {
    // A null or any non-confirmed state falls through to the pill. Only the confirmed state gets
    // plain neutral text.
    if (estado == EstadoVenta.CONFIRMADA) {
        AppText(
            text      = "Confirmada",
            style     = AppTheme.typography.labelSmall,
            maxLines  = 1,
            color     = neutral
        )
    } else {
        VentaEstadoPill(estado)
    }
}

// ── Celda: estado de pago ────────────────────────────────────────────────────
@Composable
private fun EstadoPagoCell(
    estadoPago: String
) {
    val cs = AppTheme.colorScheme
    // Matching is exact and case-sensitive. An unknown value is shown as its raw text on the
    // neutral colors, and INCOBRABLE shares PAGADO's colors, so only the label tells those two
    // apart.
    val (bg, fg, label) = when (estadoPago) {
        "PAGADO"     -> Triple(cs.surfaceVariant,  cs.onSurfaceVariant,   "Pagado")
        "PENDIENTE"  -> Triple(cs.errorContainer,  cs.onErrorContainer,   "Pendiente")
        "PARCIAL"    -> Triple(cs.tertiaryContainer, cs.onTertiaryContainer, "Parcial")
        "INCOBRABLE" -> Triple(cs.surfaceVariant,  cs.onSurfaceVariant,   "Incobrable")
        else         -> Triple(cs.surfaceVariant,  cs.onSurfaceVariant,   estadoPago)
    }
    SubtleTag(text = label, bg = bg, fg = fg)
}

// ── Celda: modalidad de pago ─────────────────────────────────────────────────
@Composable
private fun ModalidadCell(
    modalidadPago: String,
    neutral: Color
) {
    val cs = AppTheme.colorScheme
    // Any value other than CREDITO or ABONADO, including an empty or lowercase string, is shown as
    // "Contado".
    when (modalidadPago) {
        "CREDITO" -> SubtleTag(
            text = "Crédito",
            bg   = cs.errorContainer,
            fg   = cs.onErrorContainer
        )
        "ABONADO" -> SubtleTag(
            text = "Abonado",
            bg   = cs.primaryContainer,
            fg   = cs.onPrimaryContainer
        )
        else      -> AppText(
            text  = "Contado",
            style = AppTheme.typography.labelSmall,
            maxLines = 1,
            color = neutral
        )
    }
}

// ── Etiqueta de tag reutilizable ──────────────────────────────────────────────
@Composable
fun SubtleTag(
    text: String,
    bg: Color,
    fg: Color
) {
    // The clip comes before the background so the fill follows the shape. The padding comes after
    // it so the fill extends around the text.
    AppText(
        text      = text,
        style     = AppTheme.typography.labelSmall,
        maxLines  = 1,
        fontWeight = FontWeight.Medium,
        color     = fg,
        modifier  = Modifier
            .clip(AppTheme.shapes.small)
            .background(bg)
            .padding(horizontal = 6.dp, vertical = 2.dp)
    )
}
