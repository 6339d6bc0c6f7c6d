package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.imagen.RecorteFoto

/** Selector del color de relleno; elegir un color o abrir el cuentagotas cierra el panel. */
@Composable
private fun barraEncuadreContenido(
    estado: EstadoEdicion,
    habilitado: Boolean,
    onFondo: (Int?) -> Unit,
    onCuentagotas: () -> Unit,
    rellenoAbierto: MutableState<Boolean>,
) {
    Column(
        modifier = Modifier.padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        SelectorColores(
            titulo = "Relleno de lo que la foto no cubre",
            actual = estado.fondo,
            habilitado = habilitado,
            conTransparente = true,
            onColor = remember(onFondo) { { onFondo(it); rellenoAbierto.value = false } },
            onCuentagotas = remember(onCuentagotas) { { onCuentagotas(); rellenoAbierto.value = false } },
        )
    }
}

/** Previa de la imagen ajustada al espacio disponible, con el damero de fondo y el recorte encima. */
@Composable
private fun BoxWithConstraintsScope.visorRecorteContenido(
    img: ImageBitmap,
    recorte: RecorteFoto,
    proporcionFoto: Float?,
    habilitado: Boolean,
    onCambio: (RecorteFoto) -> Unit,
) {
    val pi = img.width.toFloat() / img.height
    // Fits the photo's aspect ratio inside the constraints. For example, a 400x200 image (ratio 2)
    // in a 300x100 space gets width min(300, 100·2) = 200 and height 200/2 = 100.
    val ancho = minOf(maxWidth.value, maxHeight.value * pi)
    Box(
        modifier = Modifier.size(ancho.dp, (ancho / pi).dp),
        contentAlignment = Alignment.TopStart,
    ) {
        // Draw order matters. The checkerboard goes underneath so transparent pixels show through,
        // and the crop overlay is drawn last so it stays on top of the image.
        Damero(Modifier.matchParentSize())
        Image(
            bitmap = img, contentDescription = null, contentScale = ContentScale.FillBounds,
            modifier = Modifier.matchParentSize(), alpha = 1f, filterQuality = FilterQuality.High,
        )
        RecorteOverlay(recorte, proporcionFoto, habilitado, onCambio, Modifier.matchParentSize())
    }
}

/** Dibuja el marco del recorte pasado a píxeles del lienzo. */
private fun DrawScope.dibujarRecorteOverlay(recorte: RecorteFoto) {
    val w = size.width; val h = size.height
    val r = recorte.enPx(w, h)
    dibujarMarcoRecorte(r)
}
