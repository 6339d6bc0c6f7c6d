/*
 * Holds a title together with its list of String and UiMessage pairs.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.overlay.preview

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage

internal class GrupoAvisos(
    val titulo: String,
    val avisos: List<Pair<String, UiMessage>>
)
