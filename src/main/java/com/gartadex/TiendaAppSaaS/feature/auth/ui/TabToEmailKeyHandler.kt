/*
 * Key handler that moves focus backward: a Shift+Tab key-down moves focus to the given email
 * requester and returns true. Every other event returns false, meaning it was not handled.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isShiftPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

internal class TabToEmailKeyHandler(
    private val emailFocus: FocusRequester,
) : (androidx.compose.ui.input.key.KeyEvent) -> Boolean {

    override fun invoke(event: androidx.compose.ui.input.key.KeyEvent): Boolean {
        // Only key-down is matched, so the key release never refocuses.
        return if (
            event.key == Key.Tab &&
            event.type == KeyEventType.KeyDown &&
            event.isShiftPressed
        ) {
            emailFocus.requestFocus()
            true
        } else {
            false
        }
    }
}
