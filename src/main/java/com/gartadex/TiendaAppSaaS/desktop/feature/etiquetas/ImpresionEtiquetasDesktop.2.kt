package com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas

import androidx.compose.ui.graphics.toComposeImageBitmap

import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.render.EtiquetaRenderer
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.RenderizadorEtiqueta

// Renderiza la etiqueta con AWT y la convierte en ImageBitmap de Compose
val RenderizadorEtiquetaDesktop: RenderizadorEtiqueta = RenderizadorEtiqueta { contenido, layout, anchoPx, altoPx ->
    EtiquetaRenderer.renderLayoutPx(contenido, layout, anchoPx, altoPx).toComposeImageBitmap()
}
