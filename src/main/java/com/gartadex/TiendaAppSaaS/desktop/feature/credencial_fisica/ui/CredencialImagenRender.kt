/*
 * Renders a credential's content and layout to pixels through CredencialRenderer and wraps the
 * returned bytes as a Compose ImageBitmap for display.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.ui

import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.toComposeImageBitmap
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialContenido
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.render.CredencialRenderer

fun renderCredencialImagen(
    contenido: CredencialContenido,
    layout: CredencialLayout,
    anchoPx: Int,
    alto: Int,
    colorPrimario: Int,
): ImageBitmap {
    // The width is clamped to at least 1 pixel, so a zero or negative width still renders; the
    // height is passed on unchecked.
    val bytes = CredencialRenderer.renderLayoutPx(
        contenido,
        layout,
        anchoPx.coerceAtLeast(1),
        alto,
        colorPrimario,
    )
    return bytes.toComposeImageBitmap()
}
