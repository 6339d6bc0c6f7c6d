package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Al primer toque (aunque ya esté consumido) pide el foco para [foco].
 */
internal suspend fun AwaitPointerEventScope.tapFocus(foco: FocusRequester) {
    // A down event already consumed by a child still triggers the focus request.
    awaitFirstDown(requireUnconsumed = false)
    // A failing focus request is swallowed, so the gesture never throws.
    runCatching { foco.requestFocus() }
}
