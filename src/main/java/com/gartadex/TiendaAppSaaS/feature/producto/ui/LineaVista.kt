/*
 * Holds one display line: its styled text, plus flags for bold and centered.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.ui.text.AnnotatedString

internal class LineaVista(
    val texto: AnnotatedString,
    val negrita: Boolean = false,
    val centrada: Boolean = false,
)
