package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre

// Draws the framed photo, then either the darkened area outside the circle or the
// rectangular border with its thirds grid.
private fun DrawScope.dibujarMarcoEdicion(
    factorFoto: Float,
    circular: Boolean,
    guiaBorde: Color,
    guia: Color,
    encuadre: Encuadre,
    img: ImageBitmap,
    filtro: ColorFilter?,
) {
    // With factorFoto 0.8 on a 500-wide canvas the frame is 400 wide and izq is 50, centring it.
    val marco = Size(size.width * factorFoto, size.height * factorFoto)
    val izq = (size.width - marco.width) / 2f
    val arriba = (size.height - marco.height) / 2f

    clipRect(left = izq, top = arriba, right = izq + marco.width, bottom = arriba + marco.height) {
        val escala = encuadre.escala(img.width, img.height, marco.width, marco.height)
        val (cx, cy) = encuadre.centro(marco.width, marco.height)
        // Order matters: translate moves the origin to the frame's crop centre, then rotation and
        // the negative X scale (horizontal flip) act around that origin, i.e. around the image
        // centre.
        withTransform({
            translate(left = izq + cx, top = arriba + cy)
            rotate(degrees = encuadre.angulo, pivot = Offset.Zero)
            scale(scaleX = if (encuadre.volteado) -escala else escala, scaleY = escala, pivot = Offset.Zero)
        }) {
            drawImage(
                image = img,
                dstOffset = IntOffset(-img.width / 2, -img.height / 2),
                dstSize = IntSize(img.width, img.height),
                colorFilter = filtro,
                filterQuality = FilterQuality.High,
            )
        }
    }

    val lado = size.width

    if (circular) {
        val oscuro = Color.Black.copy(alpha = 0.5f)
        val ruta = Path().apply { addOval(Rect(Offset.Zero, size)) }
        // Difference clipping darkens only what lies outside the oval.
        clipPath(ruta, ClipOp.Difference) {
            drawRect(color = oscuro)
        }
        drawCircle(color = guiaBorde, radius = lado / 2f, style = Stroke(width = 3f))
        drawCircle(color = guia, radius = lado / 2f, style = Stroke(width = 1.5f))
    } else {
        val grosor = 2.5f
        // The 1.25 inset is half the 2.5 stroke, keeping the centred stroke inside the canvas.
        drawRect(color = guiaBorde, topLeft = Offset(1.25f, 1.25f), size = Size(size.width - 2.5f, size.height - 2.5f), style = Stroke(grosor))
        drawRect(color = guia, topLeft = Offset(1.25f, 1.25f), size = Size(size.width - 2.5f, size.height - 2.5f), style = Stroke(1f))
        // Rejilla de tercios.
        for (i in 1 until 3) {
            val x = size.width * i / 3f
            val y = size.height * i / 3f
            // The wide line is drawn first so the thin one on top stays visible over any photo.
            drawLine(guiaBorde, Offset(x, 0f), Offset(x, size.height), strokeWidth = grosor)
            drawLine(guiaBorde, Offset(0f, y), Offset(size.width, y), strokeWidth = grosor)
            drawLine(guia, Offset(x, 0f), Offset(x, size.height), strokeWidth = 1f)
            drawLine(guia, Offset(0f, y), Offset(size.width, y), strokeWidth = 1f)
        }
    }
}
