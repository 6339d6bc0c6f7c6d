/*
 * Compose pieces for the financial dashboard: a shimmering placeholder block, an indicator card
 * that shows placeholders while loading, and a card charting sales against expenses for each point
 * of the range. DashboardGraficas picks progress, retry, an empty message or the chart from the UI
 * state, and only its last branch calls the private SerieBarras, so that function never gets an
 * empty list. isMobile marks widths below 600 dp, so 599 dp is narrow and 600 dp is not.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextActionButton
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.shimmerBrush
import kotlinx.datetime.LocalDate

/** Forma de llamada sin receptor de [formatoFecha]. */
fun formatoFecha(fecha: LocalDate): String = fecha.formatoFecha()

/** Ancho angosto: menos de 600 dp. */
val BoxWithConstraintsScope.isMobile: Boolean get() = maxWidth < 600.dp

/** Bloque gris animado de un esqueleto de carga. */
@Composable
fun SkeletonBox(width: Dp? = null, height: Dp) {
    // With no width the block stretches to the parent's width; the height is always fixed and the
    // shimmer is drawn inside rounded corners.
    val base = if (width != null) Modifier.width(width) else Modifier.fillMaxWidth()
    androidx.compose.foundation.layout.Box(
        base.height(height).background(shimmerBrush(), RoundedCornerShape(Dimens.spaceSmall)),
    )
}

/** Tarjeta de un indicador: icono, título y valor (o su esqueleto mientras carga). */
@Composable
fun IndicadorFinanciero(
    titulo: String,
    valor: String,
    icono: ImageVector,
    colorFondo: Color,
    colorIcono: Color,
    isLoading: Boolean = false,
) {
    AppElevatedCard(Modifier.fillMaxWidth()) {
        Row(Modifier.padding(Dimens.spaceLarge), verticalAlignment = Alignment.CenterVertically) {
            androidx.compose.foundation.layout.Box(
                Modifier.size(40.dp).background(colorFondo, RoundedCornerShape(Dimens.spaceSmall)),
                contentAlignment = Alignment.Center,
            ) { AppIcon(icono, contentDescription = null, tint = colorIcono) }
            Column(Modifier.padding(start = Dimens.spaceMedium)) {
                // While loading, two placeholder bars of 80 and 120 dp stand in for the title and
                // value, and the icon stays visible.
                if (isLoading) {
                    SkeletonBox(width = 80.dp, height = 12.dp)
                    SkeletonBox(width = 120.dp, height = 20.dp)
                } else {
                    AppText(titulo, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant)
                    AppText(valor, style = AppTheme.typography.titleLarge)
                }
            }
        }
    }
}

/** Gráfica de la serie del rango: barras de ventas y gastos y la utilidad neta por punto. */
@Composable
fun DashboardGraficas(state: DashboardFinancieroUiState, onRetry: () -> Unit) {
    AppElevatedCard(Modifier.fillMaxWidth()) {
        Column(Modifier.padding(Dimens.spaceLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText("Ventas contra gastos", style = AppTheme.typography.titleMedium)
            // Order matters: loading wins over everything, and the retry button appears only with
            // no series and an error, so a series that already loaded is still drawn when error is
            // set.
            when {
                state.isLoadingSerie -> AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
                state.serie.isEmpty() && state.error != null -> AppTextActionButton("Reintentar", onRetry)
                state.serie.isEmpty() -> AppText("Sin movimientos en el rango.", color = AppTheme.colorScheme.onSurfaceVariant)
                else -> SerieBarras(state.serie)
            }
        }
    }
}

@Composable
private fun SerieBarras(puntos: List<SerieFinancieraPunto>) {
    val ventas = AppTheme.colorScheme.primary
    val gastos = AppTheme.colorScheme.error
    val valores = escalaGrafica(puntos.flatMap { listOf(it.ventas, it.gastos) })
    // The floor of 1 keeps the division finite: with every value at zero, max becomes 1 and every
    // bar gets height 0 instead of NaN.
    val max = (valores.maxOrNull() ?: 0f).coerceAtLeast(1f)
    Canvas(Modifier.fillMaxWidth().height(200.dp)) {
        // Each point gets an equal slot and each bar a third of it; for example, a 900 px canvas
        // with 10 points gives 90 px slots and 30 px bars.
        val ancho = size.width / puntos.size
        val barra = ancho / 3
        // Entry 2i is read as point i's sales and 2i+1 as its expenses, matching the pair order
        // the flatMap built.
        puntos.indices.forEach { i ->
            val v = valores[i * 2] / max * size.height
            val g = valores[i * 2 + 1] / max * size.height
            // Bars start half a bar into the slot, leaving half a bar on each side, so in a 90 px
            // slot they span 15–45 and 45–75 px. The top is placed at height minus the bar, so
            // bars rise from the bottom.
            drawRect(ventas, Offset(i * ancho + barra * 0.5f, size.height - v), Size(barra, v))
            drawRect(gastos, Offset(i * ancho + barra * 1.5f, size.height - g), Size(barra, g))
        }
    }
    // Only the first and last labels are shown; a single point shows its label twice.
    Row(horizontalArrangement = Arrangement.SpaceBetween, modifier = Modifier.fillMaxWidth()) {
        puntos.firstOrNull()?.let { AppText(it.etiqueta, style = AppTheme.typography.labelSmall) }
        puntos.lastOrNull()?.let { AppText(it.etiqueta, style = AppTheme.typography.labelSmall) }
    }
}

/** Forma de llamada sin receptor de [esRepartoDeVentas]. */
internal fun esRepartoDeVentas(resumen: com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero): Boolean =
    resumen.esRepartoDeVentas()
