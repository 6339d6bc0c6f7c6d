package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.DisposableEffectScope
import androidx.compose.runtime.State
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.rotate
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.imagen.CapaTexto
import com.gartadex.TiendaAppSaaS.core.imagen.FuenteTexto
import com.gartadex.TiendaAppSaaS.core.imagen.PellizcoTrackpad
import com.gartadex.TiendaAppSaaS.core.imagen.TextoLienzo
import com.gartadex.TiendaAppSaaS.core.imagen.TransformCapa
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

private fun DisposableEffectScope.CapaTextosVistaLambda5_0(
    interactivo: Boolean,
    actuales: State<List<CapaTexto>>,
    seleccion: State<Long?>,
    alTransformar: State<(Long, TransformCapa) -> Unit>,
): DisposableEffectResult {
    // When not interactive, no listener is registered and disposal does nothing.
    val dejar =
        if (!interactivo) {
            {}
        } else {
            // El pellizco del trackpad escala la capa seleccionada
            PellizcoTrackpad.escuchar { m ->
                val activo = CapaTextosVistaLambda0(actuales).firstOrNull { it.id == CapaTextosVistaLambda1(seleccion) } ?: return@escuchar
                // The pinch value is a relative change, so 0.1 grows the layer by 10% and -0.1
                // shrinks it by 10%.
                CapaTextosVistaLambda3(alTransformar).invoke(
                    activo.id,
                    activo.transform.copy(escala = activo.transform.escala * (1f + m)),
                )
            }
        }
    // Disposal stops the trackpad listener so it cannot outlive the view.
    return onDispose(dejar)
}

private fun DrawScope.CapaTextosVistaLambda8_0(
    textos: List<CapaTexto>,
    seleccionado: Long?,
) {
    TextoLienzo.dibujarTodas(
        drawContext.canvas.nativeCanvas,
        textos,
        size.width,
        size.height,
    )
    // The outline is drawn after all texts so it sits on top, and only for the selected layer.
    val activo = textos.firstOrNull { it.id == seleccionado } ?: return
    val caja = TextoLienzo.caja(activo, size.width)
    val w = caja.first.toFloat()
    val h = caja.second.toFloat()
    // The centre is stored as a fraction of the canvas, so 0.5 on an 800 px width gives 400 px.
    val centro =
        Offset(
            activo.transform.centroX * size.width,
            activo.transform.centroY * size.height,
        )
    val aire = 6.dp.toPx()
    // Rotating about the centre keeps the outline aligned with the rotated text.
    rotate(activo.transform.angulo, centro) {
        val esquina = Offset(centro.x - w / 2 - aire, centro.y - h / 2 - aire)
        val tam = Size(w + aire * 2, h + aire * 2)
        // The dark wide stroke under the white dashes keeps the outline visible on light and dark
        // images.
        drawRect(Color.Black.copy(alpha = 0.35f), esquina, tam, style = Stroke(3.dp.toPx()))
        drawRect(
            Color.White,
            esquina,
            tam,
            style = Stroke(1.5.dp.toPx(), pathEffect = PathEffect.dashPathEffect(floatArrayOf(8.dp.toPx(), 5.dp.toPx()))),
        )
    }
}

@Composable
private fun PanelTextoLambda1_0_0(
    accion: () -> Unit,
    habilitado: Boolean,
    icono: ImageVector,
    ayuda: String,
    cs: ColorScheme,
) {
    AppIconButton(onClick = accion, enabled = habilitado) {
        AppIcon(icono, contentDescription = ayuda, tint = cs.onSurfaceVariant)
    }
}

private fun PanelTextoLambda2_0_1_0_0(
    fuente: FuenteTexto,
    capa: CapaTexto,
): CapaTexto = capa.copy(fuente = fuente)

@Composable
private fun PanelTextoLambda2_0_2(
    fuente: FuenteTexto,
    familia: FontFamily,
) {
    val estilo =
        AppTheme.typography.labelLarge.copy(
            fontWeight = if (fuente.negrita) FontWeight.Bold else FontWeight.Normal,
            fontFamily = familia,
        )
    AppText(text = fuente.etiqueta, style = estilo)
}
