package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui.SeccionCard
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CuadranteProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/** Color del punto por cuadrante. */
@Composable
private fun colorCuadrante(c: CuadranteProducto): Color {
    val p = ChartColors.paleta()
    return when (c) {
        CuadranteProducto.ESTRELLA -> p.tarjeta
        CuadranteProducto.VOLUMEN_BAJO_MARGEN -> p.salida
        CuadranteProducto.MARGEN_BAJO_VOLUMEN -> p.transferencia
        // MARGINAL uses the theme's muted color rather than the chart palette.
        CuadranteProducto.MARGINAL -> AppTheme.colorScheme.onSurfaceVariant
    }
}

@Composable
fun ScatterCard(scatter: List<ScatterPunto>, onProductoClick: (Long) -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    SeccionCard(
        title = "Volumen vs margen",
        leadingIcon = AppIcons.scatterPlot,
    ) {
        // This counts the list before filtering, so a single valid point can still reach the
        // chart.
        if (scatter.size < 2) {
            AppText(
                "Faltan datos para el diagrama de dispersión.",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
        } else {
            // Points with costoPromedio at or below Q0 are neither drawn nor clicked, and they are
            // left out of the volume check below.
            val validos = scatter.filter { it.costoPromedio > Q0 }
            if (validos.isEmpty()) {
                AppText(
                    "Sin productos con costo válido para el diagrama.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
                // Returns only from the card content, so the title and icon still show.
                return@SeccionCard
            }
            val vollineal = validos.any { it.volumen <= Q0 }
            // If any valid point has volumen at or below Q0, every point's x becomes
            // volumenAcumulado and the x-axis label changes to match. Mixing the two scales in one
            // chart is never done.
            val volumenAt = if (vollineal) validos.mapIndexed { i, p -> p.volumenAcumulado to i } else null
            val puntos = validos.mapIndexed { i, p ->
                val vol = if (vollineal) (volumenAt!![i].first) else p.volumen.toFloat()
                ScatterChartPoint(
                    x = vol,
                    y = p.margenUnitario.toFloat(),
                    color = colorCuadrante(p.cuadrante),
                    label = p.nombre, // etiqueta directa en cada punto
                    passThrough = p,
                )
            }
            ScatterPlot(
                data = puntos,
                onPointClick = { pt: ScatterChartPoint ->
                    val prod = pt.passThrough as? ScatterPunto
                    prod?.let { onProductoClick(it.productoId) }
                },
                xAxisLabel = if (vollineal) "Volumen acumulado vendido" else "Volumen vendido",
                yAxisLabel = "Margen unitario",
                modifier = Modifier
                    .fillMaxWidth()
                    .height(Dimens.chartHeightLarge)
                    .testTag(TEST_TAG_SCATTER),
            )
            // Zonas de los cuadrantes en texto (accesibilidad, no solo color).
            LeyendaCuadrantes(
                mapOf(
                    CuadranteProducto.ESTRELLA to colorCuadrante(CuadranteProducto.ESTRELLA),
                    CuadranteProducto.VOLUMEN_BAJO_MARGEN to colorCuadrante(CuadranteProducto.VOLUMEN_BAJO_MARGEN),
                    CuadranteProducto.MARGEN_BAJO_VOLUMEN to colorCuadrante(CuadranteProducto.MARGEN_BAJO_VOLUMEN),
                    CuadranteProducto.MARGINAL to colorCuadrante(CuadranteProducto.MARGINAL),
                ),
            )
        }
    }
}

@Composable
private fun LeyendaCuadrantes(
    colores: Map<CuadranteProducto, Color>,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
    ) {
        val items = listOf(
            CuadranteProducto.ESTRELLA to "Estrella",
            CuadranteProducto.VOLUMEN_BAJO_MARGEN to "Vende mucho, deja poco",
            CuadranteProducto.MARGEN_BAJO_VOLUMEN to "Deja mucho, vende poco",
            CuadranteProducto.MARGINAL to "Marginal",
        )
        // weight(1f) gives each item an equal share of the row, and long labels are cut to one
        // line with an ellipsis.
        items.forEach { (c, label) ->
            Row(
                modifier = Modifier.weight(1f),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                Box(
                    modifier = Modifier
                        .size(Dimens.chartLegendSize)
                        .clip(CircleShape)
                        .background(colores.getValue(c)),
                )
                AppText(
                    label,
                    style = AppTheme.typography.labelSmall,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
