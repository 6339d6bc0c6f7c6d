/*
 * Fans each UiMessage out to current collectors of messages, with no replay to collectors that
 * subscribe later.
 */
package com.gartadex.TiendaAppSaaS.core.util.mensajes.normales

import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class UiMessageBus {
    private val _messages = MutableSharedFlow<UiMessage>(
        replay = 0,
        extraBufferCapacity = 1
    )
    val messages: SharedFlow<UiMessage> = _messages.asSharedFlow()

    fun emit(message: UiMessage) {
        // Never suspends: with no collector, or with the one buffer slot full, the message is
        // dropped.
        _messages.tryEmit(message)
    }
}
