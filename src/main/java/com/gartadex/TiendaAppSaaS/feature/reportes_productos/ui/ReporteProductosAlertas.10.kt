package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDateTime

/**
 * Estructural: reporta números ya calculados. Solo renderiza y decide el porqué;
 * cuadra (todo venta) por construcción con 0 negativos.
 */

/** Banner resumen (fracciones vendidas exactas + conteos); sin pérdida (va en
 *  cada línea). */
@Composable
private fun BannerResumen(d: DetalleProductoDto) {
    val cs = AppTheme.colorScheme
    EstadoScreenCard(
        modifier = Modifier.fillMaxWidth(),
        color = cs.surfaceVariant,
        border = BorderStroke(1.dp, cs.outline.copy(alpha = 0.4f)),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // FlowRow wraps the badges onto more centred rows when the width runs out, instead of
            // clipping them.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                StatBadge("${d.vendidoEnteros} enteros")
                // The estimated whole count is marked with ≈ because it is a rounded figure, not
                // an exact count.
                StatBadge("${d.vendidoFraccEstim} fracc. (≈${d.vendidoFraccon2435Entero} soles)")
                StatBadge("${d.vendidoValor} vendidos en total")
            }
            // Returns go on a separate bold line under the badges instead of in a badge.
            AppText(
                "${d.devueltoEntero} devueltos en total",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant, textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun StatBadge(text: String) {
    val cs = AppTheme.colorScheme
    // The border uses the same shape as the clip so its outline matches the clipped background.
    Box(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(cs.surface.copy(alpha = 0.6f))
            .border(1.dp, cs.outline.copy(alpha = 0.5f), AppTheme.shapes.small)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        AppText(
            text,
            style = AppTheme.typography.bodySmall,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            color = cs.onSurface.copy(alpha = 0.8f),
        )
    }
}

/** Al recibir, a veces el proveedor da el enteró y en otras solo fraccionado
 *  entonces se multiplica con un capador "valor en stock" o con la "cpc" del
 *  cuaderno (precio de lista). En este caso se recibió por fracciones, multiplicamos por factor entrega
 *  (2435, no 470 pedido) y restamos los devueltos. por esto me salen
 *  diferencias. ni uno ni otro: el exacto del físico es `vendidoFraccon2435Entero`
 *  (vendidoValor ÷ factorVenta), ajeno a este cálculo. Sí cuadra cuando se
 *  compró por enteros. Se omite si falta costo de compra (sin base) o la
 *  presentación tiene factor de venta = 1 (ahí = vendidoValor). [queda por la
 *  imprecisión de redondeo: se enseña con un ≈]
 *
 *  "20 sobres (≈4.000 soles) de real de $costo c/u" sale del mismo cálculo.
 *  Se omite si falta dato o el número sale raro (revertido sin compra atrás). */
@Composable
private fun BannerCostoFantasma(d: DetalleProductoDto) {
    // Each guard draws nothing, not even the card. The first returns only when both the whole
    // count and the estimated whole count are zero or below, so either one being positive is
    // enough to go on.
    if (d.vendidoEntero <= Decimal.ZERO && d.vendidoFraccon2435Entero <= Decimal.ZERO) return
    // With no positive estimated value there is no cost base to estimate from, so the banner would
    // have nothing to report.
    if (d.valorEstimado <= Decimal.ZERO) return
    if (!d.verEnteroConEstimados) return

    val cs = AppTheme.colorScheme

    EstadoScreenCard(
        modifier = Modifier.fillMaxWidth(),
        color = cs.surfaceVariant,
        border = BorderStroke(1.dp, cs.outline.copy(alpha = 0.4f)),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The pair is printed as text, so "(5-1)" shows 5 sold and 1 returned side by
                // side. No subtraction is done here.
                AppText(
                    "ENTERO (${d.vendidoEntero}-${d.devueltoEntero}) ENTERO ESTIMADO (${d.vendidoFraccon2435Entero})", style = AppTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface.copy(alpha = 0.8f),
                )
            }
            AppText(
                "Se estima el valor según el precio de costo colocado",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Unidades en stock, isopor a +N si tiene tamaño. Nada si queda 0. */
private fun unidadesStock(total: Decimal, area: Decimal?): String =
    if (total <= Decimal.ZERO) ""
    else if (area != null && area > Decimal.ZERO) "Al armar quedarían: $total (+$area)" else "Al armar quedarían: $total"

@Composable
private fun LineaVenta(
    fecha: LocalDateTime?,
    numero: Long,
    cantidad: Decimal,
    presentacion: String?,
    factor: Decimal,
    cobrado: Decimal,
    costo: Decimal?,
    perdida: Decimal?,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Clip comes before background so the tint follows the rounded shape. Padding comes last so
    // the content sits inside the tinted area.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this column the remaining width, so the amount on the right keeps its
        // natural width at the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // fecha y número de la venta; debajo, cantidad vendida y su factor
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top) {
                // A missing date prints a dash so the row keeps both labels.
                AppText(
                    fecha?.let { corta(it) } ?: "—",
                    style = ty.labelSmall.merge(TNUM), color = cs.onSurfaceVariant,
                )
                AppText(
                    "Venta #$numero",
                    style = ty.labelSmall.merge(TNUM), color = cs.onSurfaceVariant,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top) {

                // trim removes the trailing space left when presentacion is null, so "3 " becomes
                // "3".
                AppText(
                    "${formatCantidad(cantidad)} ${presentacion ?: ""}".trim(),
                    style = ty.labelMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold,

                )
                AppText(
                    "×${formatCantidad(factor)}",
                    style = ty.labelMedium.merge(TNUM), color = cs.warningAccent,
                )
            }
            // cobrado y costo, por separado; solo si hay costo
            if (costo != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top) {
                    AppText(
                        "Cobrado ${cobrado.formatCurrencyWithSymbol()}",
                        style = ty.labelSmall.merge(TNUM),
                        color = cs.onSurfaceVariant,
                    )
                    AppText(
                        "Costo ${costo.formatCurrencyWithSymbol()}",
                        style = ty.labelSmall.merge(TNUM),
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
        // The right column always holds exactly one amount: the loss in red when perdida is given,
        // otherwise the charged amount. With a null costo and a non-null perdida, cobrado is never
        // shown.
        if (perdida != null) {
            AppText(
                perdida.formatCurrencyWithSymbol(),
                style = ty.labelMedium.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = cs.dangerRed,

            )
        } else {
            AppText(
                cobrado.formatCurrencyWithSymbol(),
                style = ty.labelMedium.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
            )
        }
    }
}
