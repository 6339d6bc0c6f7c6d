package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

import androidx.compose.ui.graphics.vector.ImageVector
import org.jetbrains.compose.resources.DrawableResource

/**
 * Representa el icono que se puede mostrar en el mensaje de overlay.
 */
sealed class OverlayIcon {
    /**
     * Un icono representado por un [ImageVector].
     */
    data class Vector(val imageVector: ImageVector) : OverlayIcon()

    /**
     * Un icono representado por un [DrawableResource].
     */
    data class Resource(val resId: DrawableResource) : OverlayIcon()
}
