package com.gartadex.TiendaAppSaaS.core.sound

interface FeedbackSoundPlayer {
    fun play(sound: FeedbackSound)

    /**
     * Previsualización de un [FeedbackSound] con el [factor] de volumen dado. Por defecto
     * reproduce el sonido con [play] sin aplicar el factor.
     */
    fun previsualizar(sound: FeedbackSound, factor: Float) {
        // This default ignores factor, so players that scale volume must override it.
        play(sound)
    }
}
