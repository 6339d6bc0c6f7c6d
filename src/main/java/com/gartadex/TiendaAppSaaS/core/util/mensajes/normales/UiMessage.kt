/*
 * Describes one overlay message as an immutable value, holding its text plus how, where and for
 * how long it is shown, so a caller builds one and passes it to UiMessageBus.emit.
 */
package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * With only text given, the defaults yield a dismissible, untitled INFO message in the NEUTRAL
 * variant, at BOTTOM, for SHORT duration, with priority 0 and at most two lines.
 */
data class UiMessage(
    val text: String,
    val title: String? = null,
    val type: OverlayType = OverlayType.INFO,
    val infoVariant: OverlayInfoVariant = OverlayInfoVariant.NEUTRAL,
    val source: OverlayMessageSource = OverlayMessageSource.Unknown,
    val position: OverlayPosition = OverlayPosition.BOTTOM,
    val compactPosition: OverlayPosition? = null,
    val duration: OverlayDuration = OverlayDuration.SHORT,
    val icon: OverlayIcon? = null,
    val dismissible: Boolean = true,
    val shape: OverlayShape = OverlayShape.ROUNDED,
    val coordinate: Offset? = null,
    val priority: Int = 0,
    val useSystemTextColor: Boolean = true,
    val positionPadding: Dp = 0.dp,
    val maxLines: Int = 2,
    val silenciarSonido: Boolean = false,
    val sinInteraccion: Boolean = false,
    val iconoTamanoDefault: Dp? = null,
)
