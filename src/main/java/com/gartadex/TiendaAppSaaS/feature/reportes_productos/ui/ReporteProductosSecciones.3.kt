package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.sqrt

@Composable
private fun RotuloIcono(icono: androidx.compose.ui.graphics.vector.ImageVector, texto: String, tinte: Color) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppIcon(imageVector = icono, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize), tint = tinte)
        AppText(
            texto, color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelMedium, fontWeight = FontWeight.SemiBold
        )
    }
}

/** Concentración: % de los ingresos generados por los 5 productos con más ingreso. */
@Composable
private fun ConcentracionCard(concentracionPct: Decimal, scatter: List<ScatterPunto>) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val colores = ChartColors.paleta().metodos + listOf(cs.tertiary, cs.secondary, cs.primary)
    val top5 = remember(scatter) {
        // Filtering after take(5) can leave fewer than five entries when some sales are zero or
        // negative.
        scatter.sortedByDescending { it.ventasQ.grafica() }.take(5).filter { it.ventasQ.signum() > 0 }
    }
    val top5Suma = top5.sumOf { it.ventasQ.grafica().toDouble() }
    val p = concentracionPct.grafica() / 100.0
    // Rebuilds the overall total from the top-5 sum and its share. For example, top 5 = 800 at 40%
    // gives a total of 2000 and "Otros" of 1200. With a zero share the total equals the top 5, so
    // no "Otros" slice is drawn.
    val total = if (p > 0) top5Suma / p else top5Suma
    val otros = (total - top5Suma).coerceAtLeast(0.0)
    val segmentos = buildList {
        if (total > 0.0) {
            top5.forEachIndexed { i, pp ->
                add(SegmentoConcentracion(pp.nombre, (pp.ventasQ.grafica() / total).toFloat(), colores[i % colores.size]))
            }
            if (otros > 0.0) add(SegmentoConcentracion("Otros", (otros / total).toFloat(), cs.surfaceVariant))
        }
    }
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        DonutChartCard(
            titulo = "Concentración de ventas",
            segmentos = segmentos,
            totalLabel = "Top 5 · ${concentracionPct.aMoneda()}",
            sinDatosMensaje = "Aún no hay ventas para medir la concentración."
        )
        Spacer(Modifier.height(Dimens.spaceXSmall))
        AppText(
            "El top 5 de productos por ingreso concentra el ${concentracionPct.aMoneda()} del total. " +
                "Una concentración alta significa que depende de muy pocos productos.",
            color = cs.onSurfaceVariant, style = ty.labelSmall
        )
    }
}

/** Mediana de una lista (robusta a strays). */
private fun mediana(valores: List<Float>): Float {
    if (valores.isEmpty()) return 0f
    val s = valores.sorted(); val m = s.size / 2
    return if (s.size % 2 == 1) s[m] else (s[m - 1] + s[m]) / 2f
}

private fun logVolumen(v: Float): Float = ln((v.coerceAtLeast(0f) + 1f).toDouble()).toFloat()

private fun calcularBurbujas(
    puntos: List<ScatterPunto>, w: Float, h: Float, minR: Float, maxR: Float
): List<Burbuja> {
    if (puntos.isEmpty() || w <= 0f || h <= 0f) return emptyList()
    // Insets by maxR on each side so the largest bubble stays inside. The floor of 1 keeps the
    // plot size positive on tiny canvases.
    val pw = (w - 2 * maxR).coerceAtLeast(1f)
    val ph = (h - 2 * maxR).coerceAtLeast(1f)

    // Uses ln(units + 1), so zero units sit on the left edge. The floor avoids dividing by zero
    // when every point has zero units.
    val xLogMax = puntos.maxOf { logVolumen(it.unidadesBase.grafica()) }.coerceAtLeast(1e-4f)

    val margenes = puntos.map { it.margenPct.grafica() }
    // The vertical range always includes 0, and its span is at least 1. For example, margins all
    // at 20 give a range of 0..20.
    val yMin = min(0f, margenes.min())
    val yMax = max(margenes.max(), yMin + 1f)

    val vMax = puntos.maxOf { it.ventasQ.grafica() }.coerceAtLeast(1f)

    return puntos.map { p ->
        val x = maxR + pw * (logVolumen(p.unidadesBase.grafica()) / xLogMax)
        val mFrac = ((p.margenPct.grafica() - yMin) / (yMax - yMin)).coerceIn(0f, 1f)
        // Screen y grows downward, so higher margins are drawn nearer the top.
        val y = maxR + ph * (1f - mFrac)

        // Radio proporcional a la raíz del monto, para que el área crezca con las ventas
        val magnitud = (p.ventasQ.grafica() / vMax).coerceIn(0f, 1f)
        // A magnitude of 0.25 gives sqrt = 0.5, a radius halfway between minR and maxR.
        val r = minR + (maxR - minR) * sqrt(magnitud)

        Burbuja(Offset(x, y), r, p)
    }
}
