package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Pesos de las columnas de la tabla de presentaciones.
private val COLUMNAS_PRESENTACION = listOf(2.2f, 1.3f, 1.0f, 1.0f, 1.4f, 1.2f)

@Composable
private fun TablaPresentaciones(item: PrecioSinAjustarItem, modo: ModoAlza) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .border(Dimens.borderWidth, cs.outlineVariant, AppTheme.shapes.medium),
    ) {
        // Cabecera.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cs.surfaceContainerHigh)
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // Six titles matched by index to the six weights in COLUMNAS_PRESENTACION, so a column
            // is added or removed in both lists together. The first column aligns left and the
            // rest align right.
            listOf(
                "Presentación", "Alza costo", "Precio actual", "Sugerido", "Subir", "Margen",
            ).forEachIndexed { i, titulo ->
                AppText(
                    text = titulo,
                    color = cs.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.labelMedium,
                    textAlign = if (i == 0) TextAlign.Start else TextAlign.End,
                    modifier = Modifier.weight(COLUMNAS_PRESENTACION[i]),
                )
            }
        }

        // The divider goes only between rows. An empty presentaciones list shows just the header.
        item.presentaciones.forEachIndexed { indice, p ->
            if (indice > 0) AppDivider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Presentación + factor.
                Row(
                    modifier = Modifier.weight(COLUMNAS_PRESENTACION[0]),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // weight(1f, false) lets a long name shrink and ellipsize without taking spare
                    // width, so the factor label beside it stays visible.
                    AppText(
                        text = p.nombre, color = cs.onSurface, style = ty.bodyMedium,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f, false),
                    )
                    AppText(
                        text = "×${formatCantidad(p.factor)}",
                        color = cs.onSurfaceVariant,
                        style = ty.labelMedium.merge(TNUM),
                        maxLines = 1,
                    )
                }

                // Alza de costo + costo de esta presentación.
                Column(
                    modifier = Modifier.weight(COLUMNAS_PRESENTACION[1]),
                    horizontalAlignment = Alignment.End,
                ) {
                    // PORCENTAJE shows the item-level variacionCostoPct, which is the same on
                    // every row. MONEDA shows each presentation's own alzaCosto, or a dash when it
                    // is null.
                    val alza = when (modo) {
                        ModoAlza.PORCENTAJE -> "+${item.variacionCostoPct.toFixed(1)}%"
                        ModoAlza.MONEDA -> p.alzaCosto?.let { "+${formatCurrencyWithSymbol(it)}" } ?: "—"
                    }
                    // Warning color when revisarCompra is set, otherwise danger red.
                    AppText(
                        text = alza,
                        color = if (item.revisarCompra) cs.warningAccent else cs.dangerRed,
                        style = ty.bodyMedium.merge(TNUM),
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The cost line is omitted when costoPresentacion is null.
                    p.costoPresentacion?.let {
                        AppText(
                            text = "costo ${formatCurrencyWithSymbol(it)}",
                            color = cs.onSurfaceVariant,
                            style = ty.labelSmall.merge(TNUM),
                        )
                    }
                }

                CeldaNumero(formatCurrencyWithSymbol(p.precioVenta), COLUMNAS_PRESENTACION[2], cs.onSurface)

                // Precio sugerido.
                val sugerido = p.precioSugerido
                // Without a suggested price the cell shows a muted, non-bold dash.
                CeldaNumero(
                    texto = sugerido?.let { formatCurrencyWithSymbol(it) } ?: "—",
                    peso = COLUMNAS_PRESENTACION[3],
                    color = if (sugerido != null) cs.successGreen else cs.onSurfaceVariant,
                    negrita = sugerido != null,
                )

                // Subir (al sugerido).
                val subir = sugerido?.let {
                    // This is evaluated only when a suggested price exists. MONEDA shows sugerido
                    // minus precioVenta, e.g. 12.50 − 11.00 gives "+1.50" with the currency
                    // symbol. PORCENTAJE still falls back to a dash if aumentoPct is null.
                    when (modo) {
                        ModoAlza.PORCENTAJE ->
                            p.aumentoPct?.let { "+${it.toFixed(1)}%" } ?: "—"
                        ModoAlza.MONEDA ->
                            "+${formatCurrencyWithSymbol(it.minus(p.precioVenta))}"
                    }
                } ?: "—"
                CeldaNumero(subir, COLUMNAS_PRESENTACION[4], cs.onSurface)

                // Margen nuevo vs antes (con la métrica elegida) + alerta bajo el piso.
                Column(
                    modifier = Modifier.weight(COLUMNAS_PRESENTACION[5]),
                    horizontalAlignment = Alignment.End,
                ) {
                    // This flags a current margin strictly below 10%. For example, 9.5 turns red,
                    // while 10 does not. A null margin is never flagged.
                    val bajo = p.margenActualPct?.let {
                        it.minus(Decimal("10")).signum() < 0
                    } ?: false
                    // Current and previous values always use the same metric: margin percentages
                    // in PORCENTAJE, profit amounts in MONEDA.
                    val (actual, anterior) = when (modo) {
                        ModoAlza.PORCENTAJE -> pctEntero(p.margenActualPct) to pctEntero(p.margenAnteriorPct)
                        ModoAlza.MONEDA -> p.gananciaActual.moneda() to p.gananciaAnterior.moneda()
                    }
                    AppText(
                        text = actual,
                        color = if (bajo) cs.dangerRed else cs.onSurface,
                        style = ty.bodyMedium.merge(TNUM),
                        fontWeight = FontWeight.SemiBold,
                    )
                    AppText(
                        text = "antes $anterior",
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall.merge(TNUM),
                    )
                }
            }
        }
    }
}
