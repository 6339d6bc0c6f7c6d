package com.gartadex.TiendaAppSaaS.core.imagen

/**
 * Puente de eventos de pellizco del trackpad.
 *
 * Los consumidores se registran con [escuchar]; cada evento lo atiende solo el
 * último oyente registrado.
 */
object PellizcoTrackpad {
    private val oyentes = mutableListOf<(magnificacion: Float) -> Unit>()

    /** Registra [oyente] y devuelve la función que lo quita. */
    fun escuchar(oyente: (magnificacion: Float) -> Unit): () -> Unit {
        oyentes += oyente
        // Removes one occurrence per call.
        return { oyentes.remove(oyente) }
    }

    /** Gana el último registrado. */
    fun emitir(magnificacion: Float) {
        // Earlier listeners stay registered and take over again once later ones are removed.
        oyentes.lastOrNull()?.invoke(magnificacion)
    }
}
