package com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui

import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.type

/**
 * Enter responde solo al DOWN, y solo si el código está completo y no se está
 * verificando; el UP se consume sin efecto. Todo evento de Enter se consume,
 * aunque no haga nada; las demás teclas no.
 */
internal class TeclaConfirmar(
    private val completo: Boolean,
    private val verificando: Boolean,
    private val onDesbloquear: () -> Unit
) : (KeyEvent) -> Boolean {

    override fun invoke(ev: KeyEvent): Boolean {
        val esEnter = ev.key == Key.Enter || ev.key == Key.NumPadEnter
        if (!esEnter) return false
        // Acting only on KeyDown unlocks once per press. The UP is consumed too, so no other
        // handler sees it.
        if (ev.type == KeyEventType.KeyDown && completo && !verificando) onDesbloquear()
        return true
    }
}
