package com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas

import androidx.compose.ui.graphics.toComposeImageBitmap
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.render.EtiquetaRenderer
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.RenderizadorEtiqueta

/** Renderizador de etiquetas del escritorio: el mismo dibujo que se imprime, como imagen de Compose. */
val renderizadorEtiquetaDesktop = RenderizadorEtiqueta { contenido, layout, anchoPx, altoPx ->
    EtiquetaRenderer.renderLayoutPx(contenido, layout, anchoPx, altoPx).toComposeImageBitmap()
}
