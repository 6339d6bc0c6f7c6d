/*
 * Forward counterpart of the email handler: a Tab key-down without Shift moves focus to the
 * password requester and returns true. Anything else returns false and is left unhandled.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TabToPasswordKeyHandler(
    private val passwordFocus: FocusRequester,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // Excluding Shift leaves Shift+Tab free for backward navigation.
        return if (
            event.key == Key.Tab &&
            event.type == KeyEventType.KeyDown &&
            !event.isShiftPressed
        ) {
            passwordFocus.requestFocus()
            true
        } else {
            false
        }
    }
}
