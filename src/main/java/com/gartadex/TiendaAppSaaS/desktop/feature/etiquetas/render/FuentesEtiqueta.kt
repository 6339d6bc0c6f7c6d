/*
 * Builds AWT fonts for the editor's font choices. It caches one 12-point base font per font and
 * bold pair, and each call derives the requested size from that base. The method is synchronized
 * because the cache is a plain HashMap.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.render

import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.FuenteEtiqueta
import java.awt.Font
import java.awt.font.TextAttribute
import java.util.HashMap

/**
 * Resuelve y cachea [Font] AWT a partir del recurso lógico + negrita del editor.
 */
object FuentesEtiqueta {

    private val cache = HashMap<Pair<FuenteEtiqueta, Boolean>, Font>()

    @Synchronized
    fun font(fuente: FuenteEtiqueta, negrita: Boolean, tamano: Float): Font {
        val base = cache.getOrPut(fuente to negrita) {
            val style = if (negrita) Font.BOLD else Font.PLAIN
            when (fuente) {
                // Some editor fonts share a family. Any value not listed falls back to plain sans
                // serif.
                FuenteEtiqueta.SERIF,
                FuenteEtiqueta.ELEGANTE -> Font("Serif", style, 12)
                FuenteEtiqueta.MONO,
                FuenteEtiqueta.TICKET -> Font(Font.MONOSPACED, style, 12)
                // Condensed width is only an attribute request, and how it looks depends on the
                // fonts installed.
                FuenteEtiqueta.CONDENSADA -> Font(Font.SANS_SERIF, style, 12)
                    .deriveFont(mapOf(TextAttribute.WIDTH to TextAttribute.WIDTH_CONDENSED))
                else -> Font(Font.SANS_SERIF, style, 12)
            }
        }
        // deriveFont returns a new Font at the given size, so the cached base stays at 12 points.
        return base.deriveFont(tamano)
    }
}
