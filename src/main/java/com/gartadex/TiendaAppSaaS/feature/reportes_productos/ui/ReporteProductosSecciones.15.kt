package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.keyframes
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.toSize
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CuadranteProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ScatterPunto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.charts.AppChartTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.charts.appChartHover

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
        // Keeps points whose margin is not below the floor, so a margin of exactly -100 % is still
        // plotted.
        scatter.filter { it.margenPct.menorQue(MARGEN_PISO_PLAUSIBLE).not() }
    }
    val ocultosDudosos = scatter.size - visibles.size
    // When every point falls under the floor, this empty state returns early, so the doubtful-cost
    // notice below is never shown.
    if (visibles.isEmpty()) {
        EstadoVacio("Sin ventas para graficar en este período")
        return
    }
    // Maps every quadrant, so the getValue lookup below never misses.
    val colores = CuadranteProducto.entries.associateWith { it.colorCuadrante() }
    val ejeColor = MaterialTheme.colorScheme.outlineVariant
    val guiaColor = MaterialTheme.colorScheme.outline
    // Animación de entrada de las burbujas.
    val crecer = remember(visibles) { Animatable(0f) }
    LaunchedEffect(visibles) {
        // Snaps back to zero so a new set of visible points replays the entrance from the start.
        crecer.snapTo(0f)
        crecer.animateTo(
            1f,
            keyframes {
                durationMillis = 550
                // Only the start frame is declared; the value then eases to 1 over 550 ms.
                0f at 0 using FastOutSlowInEasing
            },
        )
    }
    val mouseDelegate = remember { mutableStateOf<Offset?>(null) }
    val tamanoDelegate = remember { mutableStateOf(Size.Zero) }
    val densidad = LocalDensity.current
    val minR = with(densidad) { Dimens.reportBubbleMinRadius.toPx() }
    val maxR = with(densidad) { Dimens.reportBubbleMaxRadius.toPx() }
    // The canvas size is a key, so bubbles are laid out again after every size change reported by
    // onSizeChanged.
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
        // Read through updated state so the tap detector, keyed only on the bubbles, calls the
        // latest callback without restarting when the lambda changes.
        val clicDelegate = rememberUpdatedState(onProductoClick)
        Canvas(
            modifier = Modifier.fillMaxSize()
                .onSizeChanged { tamanoDelegate.value = it.toSize() }
                .appChartHover { mouseDelegate.value = it }
                .then(if (bajoMouse != null) Modifier.desktopPointer(true) else Modifier)
                // Clic: abre la ficha del producto de la burbuja tocada.
                .pointerInput(burbujas) {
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
        AppText("↑ margen", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        AppText("volumen → (escala log)", style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
    }
    LeyendaCuadrantes(colores)
    // The notice appears only when at least one point was filtered out.
    if (ocultosDudosos > 0) {
        AppText(
            "$ocultosDudosos con costo dudoso fuera del gráfico — revisá su costo en el catálogo",
            style = MaterialTheme.typography.labelSmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// Margen por debajo del cual un punto no se grafica y se cuenta como costo dudoso.
private val MARGEN_PISO_PLAUSIBLE = Decimal("-100")
