package com.gartadex.TiendaAppSaaS.ui.common.components.charts

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.input.pointer.PointerType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntRect
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import kotlin.math.roundToInt

/**
 * Reporta la posición del ratón sobre el elemento mientras se mueve encima;
 * al salir reporta `null`.
 */
@Composable
fun Modifier.appChartHover(onHover: (Offset?) -> Unit): Modifier {
    // `rememberUpdatedState`: la corrutina de `pointerInput(Unit)` no se reinicia, pero
    // siempre invoca la versión más reciente de `onHover`.
    val currentOnHover by rememberUpdatedState(onHover)
    return this.pointerInput(Unit) {
        awaitPointerEventScope {
            // The loop ends only when the pointerInput coroutine is cancelled.
            while (true) {
                val event = awaitPointerEvent()
                // - Exit limpia el tooltip al salir del chart.
                // - Enter/Move reportan la posición del primer puntero de tipo ratón.
                when (event.type) {
                    PointerEventType.Exit -> currentOnHover(null)
                    PointerEventType.Enter, PointerEventType.Move ->
                        // Solo el ratón tiene hover: los punteros táctiles se ignoran.
                        event.changes.firstOrNull { it.type == PointerType.Mouse }?.let { change ->
                            currentOnHover(change.position)
                        }
                }
            }
        }
    }
}

/** Tooltip flotante posicionado junto al puntero. No renderiza nada si no hay
 * posición o líneas. */
@Composable
fun AppChartTooltip(position: Offset?, lines: List<String>) {
    // Returning early leaves the Popup out of composition, which dismisses any tooltip already
    // shown.
    if (position == null || lines.isEmpty()) return
    val offsetPx = with(LocalDensity.current) { Dimens.spaceLarge.roundToPx() }
    // Memoizar el provider evita allocar un objeto por cada recomposición del tooltip.
    val positionProvider = remember(position, offsetPx) {
        object : PopupPositionProvider {
            override fun calculatePosition(
                anchorBounds: IntRect,
                windowSize: IntSize,
                layoutDirection: LayoutDirection,
                popupContentSize: IntSize,
            ): IntOffset {
                // position is relative to the anchor (the element hosting this Popup), so
                // anchorBounds is added to get window coordinates. Example: anchor left 40,
                // pointer x 100.4, offset 16 gives 156.
                val desiredX = anchorBounds.left + position.x.roundToInt() + offsetPx
                val below = anchorBounds.top + position.y.roundToInt() + offsetPx
                // Debajo del puntero si cabe en la ventana; si no, encima.
                val desiredY = if (below + popupContentSize.height <= windowSize.height) {
                    below
                } else {
                    // Above placement puts the tooltip's bottom edge offsetPx above the pointer.
                    // Example: anchor top 0, pointer y 300, height 120, offset 16 gives 164.
                    anchorBounds.top + position.y.roundToInt() - popupContentSize.height - offsetPx
                }
                // Clampear a la ventana para que el tooltip no se salga por ningún borde.
                val clampedX = desiredX.coerceIn(0, (windowSize.width - popupContentSize.width).coerceAtLeast(0))
                // coerceAtLeast(0) keeps the upper bound from going negative when the popup is
                // larger than the window, since coerceIn throws if max is below min; such a popup
                // is pinned at 0.
                val clampedY = desiredY.coerceIn(0, (windowSize.height - popupContentSize.height).coerceAtLeast(0))
                return IntOffset(clampedX, clampedY)
            }
        }
    }
    Popup(
        popupPositionProvider = positionProvider,
        properties = PopupProperties(
            focusable = false,
        ),
    ) {
        AppSurface(
            shape = AppTheme.shapes.small,
            border = BorderStroke(
                width = Dimens.borderWidth,
                color = appDividerColor,
            ),
        ) {
            Column(
                modifier = Modifier
                    .widthIn(max = Dimens.chartTooltipWidth)
                    .padding(Dimens.spaceMedium),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                lines.forEach { line ->
                    AppText(
                        text = line,
                        style = AppTheme.typography.bodySmall,
                    )
                }
            }
        }
    }
}
