package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.graphics.ImageBitmap

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/**
 * Compone el bitmap de la etiqueta en el ancho pedido, con el alto impuesto por el aspecto
 * de [layout]. `null` mientras compone.
 *
 * El renderizado corre en `Dispatchers.Default` y el resultado queda memoizado mientras no
 * cambie el renderizador, el contenido, el layout ni el ancho.
 */
@Composable
fun rememberEtiquetaImagen(
    renderizador: RenderizadorEtiqueta,
    contenido: EtiquetaContenido,
    layout: PlantillaLayout,
    anchoPx: Int,
): ImageBitmap? {
    // A floor of 0.2 caps the height at five times the width and rules out dividing by zero or by
    // a negative aspect.
    val aspecto = layout.tamano.aspecto.coerceAtLeast(0.2f)
    val ancho = anchoPx.coerceAtLeast(1)
    // For example, width 400 with aspect 2.0 gives height 200.
    val alto = (ancho / aspecto).roundToInt().coerceAtLeast(1)
    // alto needs no key because it comes only from layout and ancho.
    val imagen by produceState<ImageBitmap?>(null, renderizador, contenido, layout, ancho) {
        value = withContext(Dispatchers.Default) {
            renderizador.renderizar(contenido, layout, ancho, alto)
        }
    }
    return imagen
}
