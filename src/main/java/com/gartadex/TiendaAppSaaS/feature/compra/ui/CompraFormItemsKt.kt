/*
 * Renders a read-only summary of one purchase line from its form state: stock received, subtotal,
 * total and cost per unit. It parses the quantity first, draws nothing when that quantity is
 * missing or not positive, and hands cross-product bonus lines to ResumenCruzada. For all other
 * line types it works out the figures once, then lays them out in a bordered totals panel and a
 * chip tinted by line type. The chip shows either the average cost per unit, which spreads the net
 * cost over the bonus units too, or the cost of the main channel alone.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.ranges.coerceAtLeast

// Resumen de una línea de compra: stock, subtotal, total y costo por unidad.
@Composable
internal fun LineaPreviewResumen(lf: LineaCompraFormState) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography

    // ¿Hay datos mínimos para calcular?
    val cant = numeroOrNull(lf.cantidad) ?: return
    // A quantity of zero or less also ends the composable early, so no panel appears until the
    // user types a positive number.
    if (cant <= 0) return

    // ── Línea cruzada ─────────────────────────────────────────────────────────
    if (lf.tipoLinea == "BONIFICACION_CRUZADA") { ResumenCruzada(lf, cant); return }

    // A missing presentation cost counts as zero. The subtotal then reads 0 and the subtotal label
    // drops its "× Q" breakdown.
    val costo      = lf.costoPresentacionValue ?: 0.0
    val cantBonif  = numeroOrNull(lf.cantidadBonificada) ?: 0.0
    val factor     = lf.factorValue
    val factorBonif = lf.factorBonifValue
    // A blank unit abbreviation falls back to "UND". The result is uppercased for the stock row.
    val unidad     = lf.unidadBaseAbrev.ifBlank { "UND" }.uppercase()

    // ── Stock: canal principal + canal interno de bonif del mismo producto ────
    val stock = (cant * factor) +
        if (lf.tipoLinea == "BONIFICACION_MISMO_PRODUCTO") cantBonif * factorBonif else 0.0

    // ── Totales financieros ────────────────────────────────────────────────────
    val descuento   = (lf.descuentoComercialCents ?: 0L) / 100.0
    // Discount and tax are stored in cents and turned into currency units here; for example, 2000
    // cents becomes 20.0.
    val impuesto    = (lf.impuestoCents ?: 0L) / 100.0
    val subtotal    = cant * costo
    val total       = subtotal - descuento + impuesto

    // ── Costo promedio / unidad ────────────────────────────────────────────────
    // Cuando hay bonif interna distribuimos el costo neto entre todas las unidades
    val totalUnidades  = stock
    // Tax is left out of the cost spread over units. Clamping at zero keeps the per-unit cost from
    // going negative when the discount is larger than the subtotal.
    val costoNeto      = (subtotal - descuento).coerceAtLeast(0.0)
    // Example with bonus of the same product: cant 2, factor 12, bonus 1, bonus factor 12 gives
    // stock 36. Cost 120 gives subtotal 240; minus a discount of 20 that is 220, so 220 / 36 ≈
    // 6.11 per unit.
    val costoPromUnit  = if (totalUnidades > 0.0) costoNeto / totalUnidades else 0.0
    // This is the cost per base unit of one presentation; in the same example 120 / 12 = 10. Bonus
    // units are ignored, and a zero factor yields 0 instead of dividing by zero.
    val costoUnitSol   = if (factor > 0.0) costo / factor else 0.0  // solo canal principal
    // Both the line type and a positive bonus quantity are needed. A bonus line whose bonus
    // quantity is 0 shows the plain cost per unit.
    val hayBonifInt    = lf.tipoLinea == "BONIFICACION_MISMO_PRODUCTO" && cantBonif > 0.0

    // ── Colores según tipo ─────────────────────────────────────────────────────
    val (accentBg, accentFg) = when (lf.tipoLinea) {
        "REGALO"                     -> colorScheme.surfaceVariant to colorScheme.onSurfaceVariant
        "BONIFICACION_MISMO_PRODUCTO"-> colorScheme.tertiaryContainer to colorScheme.onTertiaryContainer
        "MUESTRA"                    -> colorScheme.surfaceVariant to colorScheme.onSurfaceVariant
        else                         -> colorScheme.primaryContainer.copy(alpha = 0.5f) to colorScheme.onPrimaryContainer
    }

    Column(
        modifier            = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start
    ) {
        // ── Panel de totales ───────────────────────────────────────────────────
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .border(Dimens.borderWidth, colorScheme.outlineVariant, AppTheme.shapes.small)
                .background(colorScheme.surface)
                .padding(horizontal = Dimens.spaceSmall, vertical = 6.dp),
            verticalArrangement = Arrangement.spacedBy(4.dp),
            horizontalAlignment = Alignment.Start
        ) {
            // Stock truncado a dos decimales
            val stockTotal = stock
            // The value passes through its string form into BigDecimal and is cut down with FLOOR,
            // so 2.999 shows as 2.99 and is never rounded up to 3.00.
            FilaKV("Stock total", BigDecimal(stockTotal.toString()).setScale(2, RoundingMode.FLOOR).toDouble().textoCantidad() + " ${unidad}")
            FilaKV(
                label = if (costo > 0) "Subtotal (${cant.textoCantidad()} × Q${Decimal(costo.toString()).toFixed(2)})" else "Subtotal",
                valor = subtotal.qMoneda()
            )
            FilaKV("Total", total.qMoneda(), primario = true)
        }

        // ── Chip de costo promedio ─────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                .background(accentBg)
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment     = Alignment.Bottom
        ) {
            // Weight 1 lets this column take the free width, which pushes the optional reference
            // column to the right edge.
            Column(
                modifier            = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
                horizontalAlignment = Alignment.Start
            ) {
                AppText(
                    text     = if (hayBonifInt) "Costo promedio /ud" else "Costo /ud",
                    style    = typography.labelSmall,
                    color    = accentFg.copy(alpha = 0.75f)
                )
                // The bold figure switches between the average cost, when bonus units are present,
                // and the cost of the main channel alone.
                AppText(
                    text     = (if (hayBonifInt) costoPromUnit else costoUnitSol).qCosto(),
                    style    = typography.titleSmall,
                    color    = accentFg,
                    fontWeight = FontWeight.Bold
                )
            }
            // The struck-through main-channel cost appears only next to an average, so the user
            // can compare the two figures.
            if (hayBonifInt) {
                // Mostrar también el costo sin bonificación como referencia
                Column(
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.End
                ) {
                    AppText(
                        text     = "Sin bonif.",
                        style    = typography.labelSmall,
                        color    = colorScheme.onSurfaceVariant
                    )
                    AppText(
                        text       = costoUnitSol.qCosto(),
                        style      = typography.bodySmall.copy(textDecoration = TextDecoration.LineThrough),
                        color      = colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Medium
                    )
                }
            }
        }
    }
}
