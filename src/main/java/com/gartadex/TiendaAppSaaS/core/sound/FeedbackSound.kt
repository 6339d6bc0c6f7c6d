/*
 * Four feedback sound kinds, each passed to FeedbackSoundPlayer.play.
 */
package com.gartadex.TiendaAppSaaS.core.sound

enum class FeedbackSound {

    EXITO,

    ADVERTENCIA,

    ERROR,

    BLOQUEO
}
