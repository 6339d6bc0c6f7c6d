package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.PagoPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Helpers of the completed-sale view: the payment summary content, the animated
// graphics-layer blocks and the check mark drawing. Declared elsewhere in this file:
//   private fun TextStyle.tam(e: Escala, base: Int): TextStyle
//   fun formatoMonto(centavos: Long, moneda: MonedaPantalla): String
//   private fun textoMetodo(metodo: String): String
//   private fun FilaResumen(rotulo: String, valor: String, e: Escala, destacado: Boolean)

private fun completadaCapa(aparece: Animatable<Float, *>, capa: GraphicsLayerScope) {
    capa.alpha = aparece.value
    // At 0 the block sits 24dp lower and is transparent. At 1 it is in place and opaque. At 0.5 it
    // is 12dp lower and half transparent.
    capa.translationY = (1f - aparece.value) * with(capa) { 24.dp.toPx() }
}

@Composable
private fun completadaContenido(
    e: Escala,
    estado: EstadoPantalla,
    pago: PagoPantalla?,
    ty: Typography,
    cs: ColorScheme,
) {
    Column(
        modifier = Modifier.padding(e.d(40)),
        verticalArrangement = Arrangement.spacedBy(e.d(20)),
        horizontalAlignment = Alignment.Start,
    ) {
        FilaResumen("Total", formatoMonto(estado.totales.total, estado.moneda), e, false)
        pago?.recibido?.let {
            FilaResumen("Recibido", formatoMonto(it, estado.moneda), e, false)
        }
        // The change is only shown when an amount received was recorded.
        pago?.cambio.takeIf { pago?.recibido != null }?.let {
            FilaResumen("Su cambio", formatoMonto(it, estado.moneda), e, destacado = true)
        }
        // A null payment or an empty method list gives an empty string, and the line is left out.
        val metodos = pago?.metodos.orEmpty()
            .joinToString(", ") { textoMetodo(it.metodo) }
        if (metodos.isNotBlank()) {
            AppText(
                text = "Pagó con $metodos",
                color = cs.onSurfaceVariant,
                style = ty.titleLarge.tam(e, 26),
            )
        }
        // A null or blank document is not shown.
        pago?.documento?.takeIf { it.isNotBlank() }?.let {
            AppText(
                text = "Documento $it",
                color = cs.onSurfaceVariant,
                style = ty.bodyLarge.tam(e, 24),
            )
        }
    }
}

private fun filaResumenCapa(pulso: Animatable<Float, *>, capa: GraphicsLayerScope) {
    capa.scaleX = pulso.value
    capa.scaleY = pulso.value
    // Scaling is anchored at the right edge, vertically centred, so the pulse grows leftward.
    capa.transformOrigin = TransformOrigin(1f, 0.5f)
}

private fun checkEscalaCapa(escala: Animatable<Float, *>, capa: GraphicsLayerScope) {
    capa.scaleX = escala.value
    capa.scaleY = escala.value
}

// Draws the background circle and the check mark up to the animated fraction of its length.
private fun checkTrazado(fondo: Color, trazo: Animatable<Float, *>, verde: Color, canvas: DrawScope) {
    // The circle is drawn first so the check is painted on top of it.
    canvas.drawCircle(fondo)
    val path = Path().apply {
        // Points are fractions of the canvas size, so the check scales with whatever size the
        // canvas is given.
        moveTo(canvas.size.width * 0.28f, canvas.size.height * 0.52f)
        lineTo(canvas.size.width * 0.44f, canvas.size.height * 0.67f)
        lineTo(canvas.size.width * 0.73f, canvas.size.height * 0.37f)
    }
    // The path is measured open, so its length covers only the two strokes and not a closing edge
    // back to the start.
    val medidor = PathMeasure().apply { setPath(path, false) }
    val parcial = Path()
    // Only the first trazo.value fraction of the path length is copied, so 0 draws nothing and 1
    // draws the whole check.
    medidor.getSegment(0f, medidor.length * trazo.value, parcial, true)
    // The stroke width is 8.5% of the canvas width, so a 100px canvas gets an 8.5px stroke.
    canvas.drawPath(
        path = parcial,
        color = verde,
        style = Stroke(
            width = canvas.size.width * 0.085f,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        ),
    )
}
