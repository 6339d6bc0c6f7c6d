/*
 * Builds the Compose sections of the product report: a KPI block (profit hero, motor and fuga
 * cards side by side, and a revenue-concentration donut), a volume-versus-margin bubble chart, two
 * top-5 rankings with metric toggles, and a grid of catalog alert chips. Each public section wraps
 * its body in SeccionProductos, which draws a titled card with an optional action slot on the
 * right. Domain amounts arrive as Decimal; they are turned into text with pctEntero,
 * formatCantidad or currency formatting, and into Float with grafica only for drawing. Margins
 * below MARGEN_PISO_PLAUSIBLE are read as a doubtful cost rather than a loss, both in the fuga
 * card and in the scatter, which leaves such points off the plot and counts them. Clicks send a
 * product id, or an alert type, up to the caller; the only state kept here is hover position,
 * canvas size and the entry animation of the chart.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.toSize
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ChartColors
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CuadranteProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Fuga
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Motor
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoKpis
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoPanel
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopUtilidad
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.TopVendido
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.charts.AppChartTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.charts.appChartHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerLine
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import kotlin.math.sqrt

// Cifras tabulares para que los números se alineen en columnas.
val TNUM = TextStyle(fontFeatureSettings = "tnum")

// Porcentaje redondeado a entero; "—" si no hay valor.
internal fun Decimal?.pctEntero() = this?.let { "${it.toFixed(0)}%" } ?: "—"

// Cantidad tal como la formatea `Decimal.toString()`.
internal fun Decimal.formatCantidad(): String = toString()

// ===========================================================================
// KPIs (hero utilidad + Motor/Fuga lado a lado + Concentración con pareto)
// ===========================================================================

@Composable
internal fun KpisBloque(
    kpis: ProductoKpis,
    scatter: List<ScatterPunto>,
    onProductoClick: (Long) -> Unit,
) {
    // Stacks the hero, the motor/fuga pair and the concentration card. The same onProductoClick
    // reaches both side cards, while the concentration card gets the scatter points because it
    // rebuilds its top-5 donut from them.
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        // Hero ancho completo
        HeroUtilidadCard(kpis = kpis)

        // Motor + Fuga lado a lado, misma altura (Row con IntrinsicSize.Min)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(IntrinsicSize.Min),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // weight(1f) on both cards splits the width left after the spacing into two equal
            // halves. fillMaxHeight can stretch the shorter card only because the Row's height is
            // fixed to its intrinsic minimum, which is set by the taller child.
            MotorCard(
                motor = kpis.motor,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                onProductoClick = onProductoClick,
            )
            // Sized exactly like the motor card so the pair stays symmetric whichever one has more
            // text.
            FugaCard(
                fuga = kpis.fuga,
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                onProductoClick = onProductoClick,
            )
        }

        // Concentración con pareto debajo
        ConcentracionCard(
            concentracionPct = kpis.concentracionTop5Pct,
            scatter = scatter,
        )
    }
}

// Hero card: gross profit of the products, its delta and the margin.
@Composable
private fun HeroUtilidadCard(kpis: ProductoKpis) {
    val ty = MaterialTheme.typography
    val cs = MaterialTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppText(
                text = "Utilidad bruta de tus productos",
                color = cs.onSurfaceVariant,
                style = ty.labelMedium,
            )
            // The amount is kept to a single line so a long figure does not push the delta row
            // down.
            AppText(
                text = kpis.utilidadBrutaQ.formatCurrencyWithSymbol(),
                color = cs.primary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = ty.headlineMedium.merge(TNUM),
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The delta is the change against the previous period, or a "no comparison" text
                // when it is null. The margin beside it falls back to "—" through pctEntero.
                DeltaTexto(kpis.utilidadDeltaPct)
                AppText(
                    text = "margen " + kpis.margenPct.pctEntero(),
                    color = cs.onSurfaceVariant,
                    style = ty.labelMedium,
                )
            }
        }
    }
}

// ===========================================================================
// Utilidades numéricas
// ===========================================================================

private val MARGEN_PISO_PLAUSIBLE = Decimal("-100")

/**
 * Works from the sign of the difference: true only when this minus otro is negative, so equal
 * values give false.
 */
private fun Decimal.menorQue(otro: Decimal): Boolean = minus(otro).signum() < 0

// Conversión segura a Float: pasa por Double y devuelve 0f si el texto no es
// numérico o el valor queda fuera del rango de Float.
private fun Decimal.grafica(): Float {
    val d = toString().toDoubleOrNull() ?: return 0f
    val f = d.toFloat()
    // A Double beyond Float's range becomes infinity on toFloat and fails this check. NaN fails
    // any comparison. Both cases yield 0f, so the drawing math never receives a non-finite value.
    return if (kotlin.math.abs(f) <= Float.MAX_VALUE) f else 0f
}

/**
 * Zero counts as a rise here (signum >= 0), so an unchanged period shows a green ▲ 0%.
 */
@Composable
private fun DeltaTexto(deltaPct: Decimal?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    if (deltaPct == null) {
        AppText("— sin comparativo", color = cs.onSurfaceVariant, style = ty.labelMedium)
        return
    }
    val sube = deltaPct.signum() >= 0
    // Negating as ZERO minus the value keeps the minus sign out of the text. For example, -12.4
    // becomes 12.4 and is shown as "▼ 12% vs previo" in the danger color.
    val abs = if (sube) deltaPct else Decimal.ZERO - deltaPct
    val txt = (if (sube) "▲" else "▼") + " " + pctEntero(abs) + " vs previo"
    AppText(
        txt,
        color = if (sube) cs.successGreen else cs.dangerRed,
        style = ty.labelMedium,
        fontWeight = FontWeight.SemiBold,
    )
}

/**
 * The card gets an onClick only when a motor exists, so "no sales" cannot be clicked. The click
 * lambda is remembered with the callback and the motor as keys, so a new instance is created only
 * when one of them changes.
 */
@Composable
private fun MotorCard(
    motor: Motor?,
    modifier: Modifier,
    onProductoClick: (Long) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(
        modifier = modifier,
        onClick = motor?.let { remember(onProductoClick, it) { { onProductoClick(it.productoId) } } },
    ) {
        // The card's content scope is passed along here, but the four-argument overload drops it
        // and calls the three-argument body.
        motorCardContent(cs, motor, ty, this)
    }
}

/**
 * Same pattern as MotorCard. A null fuga leaves onClick null, so the card renders without click
 * handling.
 */
@Composable
private fun FugaCard(
    fuga: Fuga?,
    modifier: Modifier,
    onProductoClick: (Long) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppElevatedCard(
        modifier = modifier,
        onClick = fuga?.let { remember(onProductoClick, it) { { onProductoClick(it.productoId) } } },
    ) {
        fugaCardContent(cs, fuga, ty, this)
    }
}

/**
 * The pill uses the same color for icon and text and 14% alpha of it for the background, so one
 * color argument sets the whole tone of the chip.
 */
@Composable
private fun AvisoChip(texto: String, color: Color) {
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.medium)
            .background(color.copy(alpha = 0.14f))
            .padding(horizontal = Dimens.spaceMedium, vertical = 3.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(AppIcons.warning, null, modifier = Modifier.size(14.dp), tint = color)
        AppText(texto, color = color, style = AppTheme.typography.labelSmall, fontWeight = FontWeight.SemiBold)
    }
}

/**
 * Header row shared by the motor and fuga cards: a tinted icon, then its label in the muted text
 * color.
 */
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
    // Palette colors come first, followed by three theme colors. Segments pick a color with i %
    // size, so colors repeat only if the list were shorter than the number of segments.
    val colores = ChartColors.paleta().metodos + listOf(cs.tertiary, cs.secondary, cs.primary)
    // Sorts by the Float form of sales, keeps the first five and then drops those whose sales are
    // not positive, so top5 can hold fewer than five points or none at all.
    val top5 = remember(scatter) {
        scatter.sortedByDescending { it.ventasQ.grafica() }.take(5).filter { it.ventasQ.signum() > 0 }
    }
    val top5Suma = top5.sumOf { it.ventasQ.grafica().toDouble() }
    // concentracionPct is the top-5 share of total revenue, so dividing the top-5 sum by it
    // recovers the total. For example, a top-5 sum of 800 at 40% gives p = 0.4, a total of 2000
    // and 1200 for "Otros". When the percentage is zero or negative, the total is taken as the
    // top-5 sum itself, and "Otros" comes out as 0.
    val p = concentracionPct.grafica() / 100.0
    val total = if (p > 0) top5Suma / p else top5Suma
    val otros = (total - top5Suma).coerceAtLeast(0.0)
    // Each fraction is a share of the recovered total. With a total of zero, no segment is added
    // and the list stays empty, which is the case the donut's sinDatosMensaje covers.
    val segmentos = buildList {
        if (total > 0.0) {
            top5.forEachIndexed { i, pp ->
                add(SegmentoConcentracion(pp.nombre, (pp.ventasQ.grafica() / total).toFloat(), colores[i % colores.size]))
            }
            // "Otros" is added only when it is positive and is drawn in surfaceVariant, so the
            // rest of the catalog reads as background next to the named products.
            if (otros > 0.0) add(SegmentoConcentracion("Otros", (otros / total).toFloat(), cs.surfaceVariant))
        }
    }
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        // The center label and the sentence below both use the rounded concentration from
        // pctEntero, not the sum of the drawn fractions.
        DonutChartCard(
            titulo = "Concentración de ventas",
            segmentos = segmentos,
            totalLabel = "Top 5 · ${concentracionPct.pctEntero()}",
            sinDatosMensaje = "Aún no hay ventas para medir la concentración."
        )
        Spacer(Modifier.height(Dimens.spaceXSmall))
        AppText(
            "El top 5 de productos por ingreso concentra el ${concentracionPct.pctEntero()} del total. " +
                "Una concentración alta significa que depende de muy pocos productos.",
            color = cs.onSurfaceVariant, style = ty.labelSmall
        )
    }
}

/** Mediana de una lista (robusta a strays). */
private fun mediana(valores: List<Float>): Float {
    // An empty list yields 0f.
    if (valores.isEmpty()) return 0f
    // Sorts a copy. With an odd count, m is the middle index; with an even count, the result
    // averages the two middle values. For example, [1, 9, 4, 2] sorts to [1, 2, 4, 9] and gives (2
    // + 4) / 2 = 3.
    val s = valores.sorted(); val m = s.size / 2
    return if (s.size % 2 == 1) s[m] else (s[m - 1] + s[m]) / 2f
}

/**
 * Natural log of v + 1 after clamping negatives to 0. Zero units map to 0, and large volumes are
 * compressed; for example, 9 units give ln 10 ≈ 2.30 and 99 give ln 100 ≈ 4.61.
 */
private fun logVolumen(v: Float): Float = ln((v.coerceAtLeast(0f) + 1f).toDouble()).toFloat()

private fun calcularBurbujas(
    puntos: List<ScatterPunto>, w: Float, h: Float, minR: Float, maxR: Float
): List<Burbuja> {
    // Before the canvas is measured, the size is Size.Zero, so no bubbles are produced until
    // onSizeChanged stores a real size and the remember block reruns.
    if (puntos.isEmpty() || w <= 0f || h <= 0f) return emptyList()
    // The plot area is inset by the largest radius on every side, so even a full-size bubble at an
    // extreme position stays inside the canvas. At least 1 px is kept when the canvas is smaller
    // than two radii.
    val pw = (w - 2 * maxR).coerceAtLeast(1f)
    val ph = (h - 2 * maxR).coerceAtLeast(1f)

    // The X axis runs from log 0 to the largest log volume. The small floor prevents a division by
    // zero when every point has zero units, which then places every bubble at the left edge.
    val xLogMax = puntos.maxOf { logVolumen(it.unidadesBase.grafica()) }.coerceAtLeast(1e-4f)

    val margenes = puntos.map { it.margenPct.grafica() }
    // The Y range always includes 0 and spans at least one point. For example, margins 10..40 give
    // yMin 0 and yMax 40, margins -20..30 give -20..30, and all-zero margins give 0..1.
    val yMin = min(0f, margenes.min())
    val yMax = max(margenes.max(), yMin + 1f)

    // The largest sales value, with a floor of 1, is used only to scale the radii.
    val vMax = puntos.maxOf { it.ventasQ.grafica() }.coerceAtLeast(1f)

    return puntos.map { p ->
        val x = maxR + pw * (logVolumen(p.unidadesBase.grafica()) / xLogMax)
        // mFrac 1 is the top of the plot, because y is measured downward. For example, a 30%
        // margin on a 0..40 range gives 0.75, so the center sits a quarter of the way down the
        // inner height, plus the maxR inset.
        val mFrac = ((p.margenPct.grafica() - yMin) / (yMax - yMin)).coerceIn(0f, 1f)
        val y = maxR + ph * (1f - mFrac)

        // Radio proporcional a la raíz del monto, para que el área crezca con las ventas
        val magnitud = (p.ventasQ.grafica() / vMax).coerceIn(0f, 1f)
        // For example, a bubble with a quarter of the top sales gets sqrt(0.25) = 0.5, so its
        // radius lies halfway between minR and maxR and its area is about a quarter of the largest
        // bubble's area when minR is small.
        val r = minR + (maxR - minR) * sqrt(magnitud)

        // Each Burbuja keeps its source point, so hover and click can read the product straight
        // from the hit bubble.
        Burbuja(Offset(x, y), r, p)
    }
}

/** Color del punto por cuadrante. */
@Composable
private fun colorCuadrante(c: CuadranteProducto): Color {
    val p = ChartColors.paleta()
    return when (c) {
        CuadranteProducto.ESTRELLA -> p.tarjeta
        CuadranteProducto.VOLUMEN_BAJO_MARGEN -> p.salida
        CuadranteProducto.MARGEN_BAJO_VOLUMEN -> p.transferencia
        CuadranteProducto.MARGINAL -> AppTheme.colorScheme.onSurfaceVariant
    }
}

@Composable
private fun LeyendaCuadrantes(
    colores: Map<CuadranteProducto, Color>,
) {
    // The map passed in must have a color for every quadrant listed, because getValue throws on a
    // missing key. ScatterCard builds it from all enum entries.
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
        // Each entry takes an equal weighted share of the row, and its label is cut with an
        // ellipsis rather than wrapping, so the four entries stay on one line.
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

// Small, dimmed label of a report quadrant, limited to two lines.
@Composable
private fun EtiquetaCuadrante(
    texto: String,
    modifier: Modifier = Modifier
) {
    // The caller's modifier comes first, so its alignment and padding apply before this padding
    // and the width cap. The label text is 55% alpha so it sits behind the bubbles visually.
    AppText(
        texto,
        modifier = modifier.padding(3.dp).widthIn(max = Dimens.reportQuadrantLabelWidth),
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant.copy(alpha = 0.55f),
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
}

/**
 * One toolbar button per option, marked selected when it equals seleccionada. Clicking any button,
 * the selected one included, reports that option through onChange, so the caller decides whether
 * anything changes.
 */
@Composable
private fun <T> ToggleMetrica(
    opciones: List<T>,
    seleccionada: T,
    label: (T) -> String,
    onChange: (T) -> Unit
) {
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        opciones.forEach { op ->
            AppToolbarButton(
                onClick = { onChange(op) },
                label = label(op),
                description = label(op),
                selected = op == seleccionada
            )
        }
    }
}

// Draws the ranking list: one row per item, each row followed by a divider except the last one.
@Composable
private fun RankingLista(items: List<RankItem>, onProductoClick: (Long) -> Unit) {
    Column(Modifier.fillMaxWidth()) {
        items.forEachIndexed { index, item ->
            RankFila(item = item, onClick = { onProductoClick(item.productoId) })
            if (index < items.lastIndex) AppDivider()
        }
    }
}

/**
 * Position 1 is highlighted: primary color and bold for its number, and primaryContainer behind
 * its avatar. Every other row uses the variant colors.
 */
@Composable
private fun RankFila(item: RankItem, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val primero = item.posicion == 1
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .desktopPointer(true)
            .clickable(onClick = onClick)
            .padding(vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            item.posicion.toString(),
            modifier = Modifier.width(Dimens.reportRankWidth),
            color = if (primero) cs.primary else cs.onSurfaceVariant,
            fontWeight = if (primero) FontWeight.Bold else FontWeight.Normal,
            textAlign = TextAlign.Center,
            style = ty.titleSmall.merge(TNUM),
        )
        // respaldo supplies the fallback content for the image slot: the first letter of the name
        // in upper case. take(1) yields an empty string for an empty name, so nothing is drawn in
        // that case.
        AppImagenRemota(
            url = item.thumb,
            contentDescription = item.nombre,
            modifier = Modifier
                .size(Dimens.companyAvatarSize)
                .clip(AppTheme.shapes.large)
                .background(if (primero) cs.primaryContainer else cs.surfaceVariant),
            variante = VarianteImagen.THUMB,
            respaldo = {
                AppText(
                    item.nombre.take(1).uppercase(),
                    color = if (primero) cs.onPrimaryContainer else cs.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.titleSmall,
                )
            },
        )
        // The name takes all the width left between avatar and value and wraps to two lines, so a
        // long name never squeezes the value column.
        AppText(
            item.nombre,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = ty.bodyMedium,
        )
        // The value and its caption are right-aligned together, the value with tabular digits so
        // amounts line up from row to row.
        Column(horizontalAlignment = Alignment.End) {
            AppText(
                item.valor,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = ty.bodyMedium.merge(TNUM),
            )
            AppText(item.sub, color = cs.onSurfaceVariant, style = ty.labelSmall)
        }
    }
}

/**
 * Chip de alerta: muestra el valor (o un shimmer mientras carga, o un guion si
 * falla o no hay valor) y debajo su etiqueta. Solo es clicable cuando hay valor
 * y acción.
 */
@Composable
private fun AlertaChip(
    label: String,
    valor: ValorAlerta?,
    modifier: Modifier,
    onClick: (() -> Unit)?,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // Any non-null valor counts, Cargando and Fallo included. The !! below runs only when activa
    // is true, which already requires onClick to be non-null.
    val activa = valor != null && onClick != null
    // Active chips get a stronger tint (50% alpha) than inactive ones (25%), so chips that can be
    // clicked stand out without an extra border.
    val containerColor = cs.surfaceVariant.copy(alpha = if (activa) 0.5f else 0.25f)

    Column(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(containerColor)
            .then(
                if (activa) Modifier.desktopPointer(true).clickable(onClick = onClick!!)
                else Modifier
            )
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(2.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        // Listo shows its text in its own color. Cargando shows a shimmer the same 32 dp height as
        // the text, so the chip does not jump when data arrives. Fallo and null share the dimmed
        // dash.
        when (valor) {
            is ValorAlerta.Listo -> AppText(
                text = valor.texto,
                style = ty.headlineSmall.merge(TNUM),
                color = valor.color,
                fontWeight = FontWeight.Bold,
            )
            ValorAlerta.Cargando -> Box(
                modifier = Modifier.height(32.dp),
                contentAlignment = Alignment.CenterStart,
            ) {
                ShimmerLine(height = 32.dp)
            }
            ValorAlerta.Fallo,
            null -> AppText(
                "—",
                style = ty.headlineSmall,
                color = cs.onSurfaceVariant.copy(alpha = 0.5f),
                fontWeight = FontWeight.Bold,
            )
        }
        // Only a null valor dims the label; during loading or after a failure the label keeps full
        // opacity.
        AppText(
            text = label,
            style = ty.labelSmall,
            color = cs.onSurfaceVariant.copy(alpha = if (valor == null) 0.6f else 1f),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

@Composable
fun EstadoVacio(texto: String) {
    // Centered, muted one-line message that several sections show in place of their content when
    // they have no data.
    Box(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.SpaceExtraLarge),
        contentAlignment = Alignment.Center,
    ) {
        AppText(
            texto = texto,
            color = AppTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.bodySmall,
        )
    }
}

// Loaded data wins; otherwise an alert type that failed shows an error, else it is still loading.
private fun <T> valorAlerta(
    state: ReporteProductosUiState,
    tipo: AlertaProducto,
    data: T?,
    texto: (T) -> String,
    color: (T) -> Color,
): ValorAlerta =
    if (data != null) {
        // texto and color are applied only to non-null data, so the formatters never receive null.
        ValorAlerta.Listo(texto(data), color(data))
    } else if (state.alertasConError.contains(tipo)) {
        ValorAlerta.Fallo
    } else {
        ValorAlerta.Cargando
    }

/** Contenido del card "Tu MOTOR": verde + nombre + (Q y %). */
@Composable
private fun motorCardContent(cs: ColorScheme, motor: Motor?, ty: Typography) {
    Column(
        modifier = Modifier.padding(Dimens.SpaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
    ) {
        RotuloIcono(AppIcons.bolt, "Tu motor", cs.successGreen)
        // A null motor is shown as no sales in the period, and the card has no click action in
        // that case.
        if (motor == null) {
            AppText(
                "Sin ventas en el período",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
        } else {
            AppText(
                motor.nombre,
                style = ty.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // One line with the profit amount and that product's share of total profit, both with
            // tabular digits.
            AppText(
                "${motor.utilidadQ.formatCurrencyWithSymbol()}  |  " +
                    "${motor.porcentajeDeUtilidad.pctEntero()} de tu utilidad",
                style = ty.labelSmall.merge(TNUM),
                color = cs.onSurfaceVariant,
            )
        }
    }
}

/** Contenido del card "Tu FUGA": rojo + nombre + (mensaje según margen). */
@Composable
private fun fugaCardContent(cs: ColorScheme, fuga: Fuga?, ty: Typography) {
    Column(
        modifier = Modifier.padding(Dimens.SpaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
    ) {
        RotuloIcono(AppIcons.waterDrop, "Tu fuga", cs.dangerRed)
        if (fuga == null) {
            AppText(
                "Sin ventas en el período",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
        } else {
            AppText(
                fuga.nombre,
                style = ty.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // The order of the branches matters: margins below the floor are also negative, so
            // checking the floor first keeps them out of the below-cost branch. For example, -250
            // reads as a doubtful cost, -15 as selling below cost, and 8 as "vende mucho, deja
            // 8%". Exactly -100 is not below the floor, so it counts as a real loss.
            when {
                fuga.margenPct.menorQue(MARGEN_PISO_PLAUSIBLE) -> {
                    // Margen fuera de rango plausible: advertencia,
                    // NO mensaje de "vende bajo costo" ni %.
                    AppText(
                        "Costo dudoso o sin capturar",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                    AvisoChip("Revisá catálogo", cs.warningAccent)
                }
                fuga.margenPct.signum() < 0 -> {
                    // Vende a pérdida real (margen negativo plausible).
                    AppText(
                        "Vende, pero lo estás dando bajo costo",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                    AvisoChip("Revisá precio", cs.dangerRed)
                }
                else -> {
                    AppText(
                        "vende mucho, deja ${fuga.margenPct.pctEntero()}",
                        style = ty.labelSmall.merge(TNUM),
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
    }
}

/**
 * This overload draws the concentration from precomputed segments as one stacked bar plus a
 * two-column legend. It differs from the donut version by its parameters.
 */
@Composable
private fun ConcentracionCard(
    segmentos: List<SegmentoConcentracion>,
    concentracionPct: Decimal,
) {
    val ty = MaterialTheme.typography
    val cs = MaterialTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(
                    AppIcons.donutLarge, null,
                    Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant,
                )
                AppText(
                    "Concentración", style = ty.labelMedium,
                    color = cs.onSurfaceVariant,
                )
            }
            // An empty list means there were no sales to split, and the card shows the empty
            // message instead of the bar.
            if (segmentos.isEmpty()) {
                EstadoVacio("Sin ventas para mostrar")
            } else {
                // The headline flips only when the concentration is strictly above 60; exactly 60
                // reads as not depending on few products.
                AppText(
                    if (concentracionPct.minus(Decimal("60")).signum() > 0) "Dependés de pocos productos"
                    else "No dependés de pocos productos",
                    style = ty.bodySmall,
                    color = cs.onSurface, weight = FontWeight.SemiBold,
                )
                // Barra única: grosor real por concentración
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dimens.chartStackHeight)
                        .clip(AppTheme.shapes.large),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                                  // Each box's share of the bar equals its fraction. The tiny
                                  // floor keeps every weight positive, because Compose's weight
                                  // modifier rejects zero, so a 0% segment still occupies a
                                  // hairline.
                                  segmentos.forEach { seg ->
                    Box(
                        Modifier
                            .weight(seg.fraccion.coerceAtLeast(0.0001f))
                            .fillMaxHeight()
                            .background(seg.color),
                    )
                }
                }
                // Leyenda 2 columnas
                segmentos.chunked(2).forEach { fila ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                        verticalAlignment = Alignment.Top,
                    ) {
                        fila.forEach { seg ->
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(Dimens.chartLegendSize)
                                        .clip(AppTheme.shapes.extraSmall)
                                        .background(seg.color),
                                )
                                AppText(
                                    seg.etiqueta,
                                    modifier = Modifier.weight(1f),
                                    style = ty.labelSmall,
                                    color = cs.onSurface,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // Each fraction is rounded on its own, so the legend percentages
                                // may add up to 99 or 101.
                                AppText(
                                    "${(seg.fraccion * 100).roundToInt()}%",
                                    style = ty.labelSmall.merge(TNUM),
                                    color = cs.onSurfaceVariant,
                                    weight = FontWeight.SemiBold,
                                )
                            }
                        }
                        // fila impar: rellena el hueco para mantener la columna
                        if (fila.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}

/**
 * Converts the measured integer pixel size into a float Size before storing it in the given state.
 */
private fun onSizeChanged(tamano: androidx.compose.runtime.MutableState<Size>, it: IntSize) {
    tamano.value = it.toSize()
}

/**
 * Stores the latest pointer position in the given state.
 */
private fun onPointerMove(mouse: androidx.compose.runtime.MutableState<Offset?>, it: Offset) {
    mouse.value = it
}

@Composable
internal fun ColumnScope.ScatterCard(
    scatter: List<ScatterPunto>,
    onProductoClick: (ScatterPunto) -> Unit,
) {
    AppText(
        "El tamaño de la burbuja es la venta en Q. Arriba deja más margen; a la derecha vende más. Pasa el mouse para ver sus cifras y haz clic para ver su ficha.",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    // Los puntos con margen bajo el piso plausible quedan fuera del gráfico y se cuentan aparte.
    val visibles = remember(scatter) {
        scatter.filter { it.margenPct.menorQue(MARGEN_PISO_PLAUSIBLE).not() }
    }
    // Number of points left off the plot because of a doubtful cost; it is reported under the
    // legend.
    val ocultosDudosos = scatter.size - visibles.size
    // When every point is hidden, or there are none, the chart is replaced by a message, and the
    // count of doubtful points is not shown.
    if (visibles.isEmpty()) {
        EstadoVacio("Sin ventas para graficar en este período")
        return
    }
    // Built from every enum entry, so getValue in the drawing and in the legend always finds a
    // color.
    val colores = CuadranteProducto.entries.associateWith { it.colorCuadrante() }
    val ejeColor = MaterialTheme.colorScheme.outlineVariant
    val guiaColor = MaterialTheme.colorScheme.outline
    // Animación de entrada de las burbujas.
    val crecer = remember(visibles) { Animatable(0f) }
    LaunchedEffect(visibles) {
        crecer.snapTo(0f)
        // Runs crecer from 0 to 1 over 550 ms. The keyframe fixes the start value and the easing
        // of its segment.
        crecer.animateTo(
            1f,
            keyframes {
                durationMillis = 550
                0f at 0 using FastOutSlowInEasing
            },
        )
    }
    // The pointer position stays null until a hover position is reported, and the canvas size
    // stays zero until the first measure. Both drive recomposition when written.
    val mouseDelegate = remember { mutableStateOf<Offset?>(null) }
    val tamanoDelegate = remember { mutableStateOf(Size.Zero) }
    val densidad = LocalDensity.current
    // Radii are converted from dp to pixels because bubble positions are computed in canvas
    // pixels.
    val minR = with(densidad) { Dimens.reportBubbleMinRadius.toPx() }
    val maxR = with(densidad) { Dimens.reportBubbleMaxRadius.toPx() }
    // Recomputed when the data, the canvas size or the radii change. Reading tamanoDelegate.value
    // here is what makes a resize lay the bubbles out again.
    val burbujas = remember(visibles, tamanoDelegate.value, minR, maxR) {
        val t = tamanoDelegate.value
        calcularBurbujas(visibles, t.width, t.height, minR, maxR)
    }
    // Burbuja más cercana al cursor, si este cae dentro de ella (con 6 px de holgura).
    val bajoMouse = mouseDelegate.value?.let { m ->
        burbujas.minByOrNull { (it.centro - m).getDistance() }
            ?.takeIf { (it.centro - m).getDistance() <= it.radio + 6f }
    }
    Box(Modifier.fillMaxWidth().height(Dimens.reportScatterHeight)) {
        // The tap handler restarts only when burbujas change. rememberUpdatedState lets it still
        // call the most recent onProductoClick without restarting the gesture detection.
        val clicDelegate = rememberUpdatedState(onProductoClick)
        Canvas(
            modifier = Modifier.fillMaxSize()
                .onSizeChanged { tamanoDelegate.value = it.toSize() }
                .appChartHover { mouseDelegate.value = it }
                .then(if (bajoMouse != null) Modifier.desktopPointer(true) else Modifier)
                // Clic: abre la ficha del producto de la burbuja tocada.
                .pointerInput(burbujas) {
                    // The hit test is the same as the hover test: the nearest center, accepted
                    // within its radius plus 6 px. A tap on empty space does nothing.
                    detectTapGestures { off ->
                        val b = burbujas
                            .minByOrNull { (it.centro - off).getDistance() }
                            ?.takeIf { (it.centro - off).getDistance() <= it.radio + 6f }
                        if (b != null) clicDelegate.value.invoke(b.punto)
                    }
                },
        ) {
            drawScatterFrame(ejeColor, guideColor = guiaColor)
            burbujas.forEachIndexed { i, b ->
                val p = b.punto
                // Selection compares identity (===), which works because bajoMouse is taken from
                // the same burbujas list being drawn.
                drawScatterBubble(
                    center = b.centro,
                    radius = b.radio,
                    color = colores.getValue(p.cuadrante),
                    selected = bajoMouse === b,
                    // Cada burbuja arranca con un pequeño retraso según su índice.
                    progress = crecer.value
                        .times(2f)
                        .minus((i * 0.05f).coerceAtMost(1f))
                        .coerceIn(0f, 1f),
                )
            }
        }
        // Etiquetas de cuadrante.
        EtiquetaCuadrante("Estrella", Modifier.align(Alignment.TopEnd))
        // Labels on the left edge or bottom edge are padded by the maximum radius to line up with
        // the inset plot area from calcularBurbujas.
        EtiquetaCuadrante(
            "Rentable, poco volumen",
            Modifier.align(Alignment.TopStart).padding(start = Dimens.reportBubbleMaxRadius),
        )
        EtiquetaCuadrante(
            "Mucho volumen, poco margen",
            Modifier.align(Alignment.BottomEnd).padding(bottom = Dimens.reportBubbleMaxRadius),
        )
        EtiquetaCuadrante(
            "Marginal",
            Modifier.align(Alignment.BottomStart)
                .padding(start = Dimens.reportBubbleMaxRadius, bottom = Dimens.reportBubbleMaxRadius),
        )
        // Tarjeta emergente anclada al cursor.
        if (bajoMouse != null) {
            // bajoMouse is non-null only when a mouse position is stored, so the tooltip always
            // has the cursor position as its anchor. The tooltip lists name, units, margin, sales
            // and profit.
            val p = bajoMouse.punto
            AppChartTooltip(
                mouseDelegate.value,
                listOf(
                    p.nombre,
                    "${p.unidadesBase.formatCantidad()} uds",
                    "Margen ${p.margenPct.pctEntero()}",
                    "Ventas ${p.ventasQ.formatCurrencyWithSymbol()}",
                    "Utilidad ${p.utilidadQ.formatCurrencyWithSymbol()}",
                ),
            )
        }
    }
    // Rótulos de los ejes.
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        // The axis captions match the layout math: margin grows upward, and volume grows to the
        // right on a log scale.
        AppText("↑ margen", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        AppText("volumen → (escala log)", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    // The legend receives the same color map as the bubbles, so the dots and the legend always
    // agree.
    LeyendaCuadrantes(colores)
    // Tells how many products were left off the plot for a doubtful cost, so those products are
    // still reported.
    if (ocultosDudosos > 0) {
        AppText(
            "$ocultosDudosos con costo dudoso fuera del gráfico — revisá su costo en el catálogo",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// Top Vendidos: selector de métrica (unidades / ventas)
@Composable
private fun TopVendidosToggle(metrica: MetricaVendido, onMetricaChange: (MetricaVendido) -> Unit) {
    ToggleMetrica(
        opciones = MetricaVendido.entries,
        seleccionada = metrica,
        label = { it.label },
        onChange = onMetricaChange,
    )
}

// Top Vendidos: ranking según la métrica elegida
@Composable
private fun ColumnScope.TopVendidosContenido(
    top: List<TopVendido>,
    onProductoClick: (Long) -> Unit,
    metrica: MetricaVendido,
    thumbs: Map<Long, String>,
) {
    // No products means no ranking: the message replaces the list and the function returns early.
    if (top.isEmpty()) {
        EstadoVacio("Sin ventas en el per\u00edodo")
        return
    }
    // Ranks are 1-based and follow the list order as given. The value column and its caption
    // switch with the metric: base units with "uds", or sales amount with "vendido".
    RankingLista(
        items = top.mapIndexed { i, item ->
            RankItem(
                i + 1,
                item.productoId,
                item.nombre,
                if (metrica == MetricaVendido.UNIDADES) item.unidadesBase.formatCantidad()
                else item.ventasQ.formatCurrencyWithSymbol(),
                if (metrica == MetricaVendido.UNIDADES) "uds" else "vendido",
                thumbs[item.productoId],
            )
        },
        onProductoClick = onProductoClick,
    )
}

// Top de Utilidad: selector de métrica (utilidad / margen)
@Composable
private fun TopUtilidadToggle(metrica: MetricaUtilidad, onMetricaChange: (MetricaUtilidad) -> Unit) {
    ToggleMetrica(
        opciones = MetricaUtilidad.entries,
        seleccionada = metrica,
        label = { it.label },
        onChange = onMetricaChange,
    )
}

// Top de Utilidad: ranking según la métrica elegida
@Composable
private fun ColumnScope.TopUtilidadContenido(
    top: List<TopUtilidad>,
    onProductoClick: (Long) -> Unit,
    metrica: MetricaUtilidad,
    thumbs: Map<Long, String>,
) {
    // Same empty-state rule as the best-sellers ranking.
    if (top.isEmpty()) {
        EstadoVacio("Sin ventas en el per\u00edodo")
        return
    }
    // Ranks follow the list order. The UTILIDAD metric shows the profit amount; the other metric
    // shows the margin rounded to a whole percent, or "—" when it is null.
    RankingLista(
        items = top.mapIndexed { i, item ->
            RankItem(
                i + 1,
                item.productoId,
                item.nombre,
                if (metrica == MetricaUtilidad.UTILIDAD) item.utilidadQ.formatCurrencyWithSymbol()
                else item.margenPct.pctEntero(),
                if (metrica == MetricaUtilidad.UTILIDAD) "utilidad" else "margen",
                thumbs[item.productoId],
            )
        },
        onProductoClick = onProductoClick,
    )
}

// Iniciales del producto dentro del avatar de una fila del ranking
@Composable
private fun RankFilaIniciales(item: RankItem, ty: Typography, primero: Boolean, cs: ColorScheme) {
    // Shows the initials from inicialesProducto in the same avatar text colors RankFila uses,
    // picked by whether the row is first.
    AppText(
        text = inicialesProducto(item.nombre),
        color = if (primero) cs.onPrimaryContainer else cs.onSurfaceVariant,
        fontWeight = FontWeight.SemiBold,
        style = ty.labelLarge,
    )
}

/**
 * Each extractor turns one loaded alert result into the count text shown on its chip, using that
 * alert's total field.
 */
private fun alertasPreciosTotal(it: PreciosSinAjustar) = it.total.toString()

private fun alertasSinRotarTotal(it: SinRotar) = it.total.toString()

private fun alertasBajoCostoTotal(it: VentasBajoCosto) = it.totalProductos.toString()

private fun alertasCostoSospechosoTotal(it: CostoReferenciaSospechoso) = it.totalProductos.toString()

private fun alertasSinCostoTotal(it: VentasSinCosto) = it.totalProductos.toString()

// ---- Written for the current screen: the section cards it places, and the names the kept
// ---- bodies above call under another form.

@JvmName("pctEnteroDe")
private fun pctEntero(d: Decimal?): String = d.pctEntero()

/**
 * Takes the card's ColumnScope and ignores it, delegating to the three-argument body so the card
 * lambdas can pass `this`.
 */
@Composable
private fun motorCardContent(cs: ColorScheme, motor: Motor?, ty: Typography, scope: ColumnScope) = motorCardContent(cs, motor, ty)

/**
 * Same delegation as the motor overload, for the fuga body.
 */
@Composable
private fun fugaCardContent(cs: ColorScheme, fuga: Fuga?, ty: Typography, scope: ColumnScope) = fugaCardContent(cs, fuga, ty)

/**
 * Receiver form of colorCuadrante, so associateWith can call it on each enum entry. JvmName keeps
 * it from clashing on the JVM with the one-parameter version.
 */
@JvmName("colorCuadranteDe")
@Composable
private fun CuadranteProducto.colorCuadrante(): Color = colorCuadrante(this)

// Tarjeta de sección: título, acción opcional a la derecha y contenido.
@Composable
private fun SeccionProductos(
    titulo: String,
    accion: @Composable () -> Unit = {},
    content: @Composable ColumnScope.() -> Unit,
) {
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // The title takes all free width, which pushes the action slot to the right edge. With
            // the default empty action, the title spans the whole row.
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    titulo,
                    modifier = Modifier.weight(1f),
                    color = AppTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.titleSmall,
                )
                accion()
            }
            // content runs as a ColumnScope receiver, so section bodies can call ColumnScope
            // members such as ScatterCard and TopVendidosContenido.
            content()
        }
    }
}

@Composable
internal fun ScatterProductosSeccion(scatter: List<ScatterPunto>, onProductoClick: (Long) -> Unit) {
    SeccionProductos("Volumen vs margen") {
        // The scatter reports the whole point; only its product id is passed on to the caller.
        ScatterCard(scatter) { onProductoClick(it.productoId) }
    }
}

@Composable
internal fun TopVendidosSeccion(
    top: List<TopVendido>,
    metrica: MetricaVendido,
    onMetricaChange: (MetricaVendido) -> Unit,
    onProductoClick: (Long) -> Unit,
    thumbs: Map<Long, String>,
) {
    // The metric toggle goes in the action slot. The current metric is passed down to the content,
    // so the toggle and the ranking always show the same choice.
    SeccionProductos("Top 5 más vendidos", { TopVendidosToggle(metrica, onMetricaChange) }) {
        TopVendidosContenido(top, onProductoClick, metrica, thumbs)
    }
}

@Composable
internal fun TopUtilidadSeccion(
    top: List<TopUtilidad>,
    metrica: MetricaUtilidad,
    onMetricaChange: (MetricaUtilidad) -> Unit,
    onProductoClick: (Long) -> Unit,
    thumbs: Map<Long, String>,
) {
    // Same layout as the best-sellers section, with the profit/margin toggle.
    SeccionProductos("Top 5 mayor utilidad", { TopUtilidadToggle(metrica, onMetricaChange) }) {
        TopUtilidadContenido(top, onProductoClick, metrica, thumbs)
    }
}

// Alertas del catálogo: un chip por alerta con su total; el clic abre su detalle.
@Composable
internal fun AlertasProductosSeccion(state: ReporteProductosUiState, onAlertaClick: (AlertaProducto) -> Unit) {
    // Price and rotation alerts use the warning accent; the three cost-related alerts use the
    // danger red.
    val aviso = AppTheme.colorScheme.warningAccent
    val peligro = AppTheme.colorScheme.dangerRed
    // Each pair keeps the alert type, for its label and click, with its chip value. That value is
    // Listo with the count once data is loaded, otherwise Fallo or Cargando as valorAlerta decides
    // from alertasConError.
    val chips = listOf(
        AlertaProducto.PRECIOS_SIN_AJUSTAR to valorAlerta(state, AlertaProducto.PRECIOS_SIN_AJUSTAR, state.preciosSinAjustar, ::alertasPreciosTotal) { aviso },
        AlertaProducto.SIN_ROTAR to valorAlerta(state, AlertaProducto.SIN_ROTAR, state.sinRotar, ::alertasSinRotarTotal) { aviso },
        AlertaProducto.VENTAS_BAJO_COSTO to valorAlerta(state, AlertaProducto.VENTAS_BAJO_COSTO, state.ventasBajoCosto, ::alertasBajoCostoTotal) { peligro },
        AlertaProducto.COSTO_SOSPECHOSO to valorAlerta(state, AlertaProducto.COSTO_SOSPECHOSO, state.costoSospechoso, ::alertasCostoSospechosoTotal) { peligro },
        AlertaProducto.VENTAS_SIN_COSTO to valorAlerta(state, AlertaProducto.VENTAS_SIN_COSTO, state.ventasSinCosto, ::alertasSinCostoTotal) { peligro },
    )
    SeccionProductos("Alertas") {
        // Chips are laid out three per row. The five alerts give one full row and a row of two,
        // and IntrinsicSize.Min with fillMaxHeight gives every chip in a row the same height.
        chips.chunked(3).forEach { fila ->
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // The click lambda is always provided here, so a chip is clickable whenever its
                // valor is non-null.
                fila.forEach { (tipo, valor) ->
                    AlertaChip(tipo.label, valor, Modifier.weight(1f).fillMaxHeight()) { onAlertaClick(tipo) }
                }
                // Short rows are padded with empty weighted spacers so each chip keeps a third of
                // the width. For example, the second row of two gets one spacer.
                repeat(3 - fila.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}
