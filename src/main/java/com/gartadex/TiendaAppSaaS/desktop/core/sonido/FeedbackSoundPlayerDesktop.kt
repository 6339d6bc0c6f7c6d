package com.gartadex.TiendaAppSaaS.desktop.core.sonido

import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSound
import com.gartadex.TiendaAppSaaS.core.sound.FeedbackSoundPlayer
import java.util.logging.Logger
import javax.sound.sampled.AudioSystem
import javax.sound.sampled.Clip
import javax.sound.sampled.FloatControl
import javax.sound.sampled.LineEvent
import kotlin.concurrent.thread
import kotlin.math.log10

/**
 * Adaptador desktop del puerto [FeedbackSoundPlayer] sobre Java Sound.
 *
 * Los WAV se reproducen desde un hilo demonio dedicado, nunca desde el hilo que llama,
 * y cualquier fallo se registra sin propagarse.
 */
internal class FeedbackSoundPlayerDesktop(
    private val preferencias: PreferenciasSonido,
) : FeedbackSoundPlayer {

    /**
     * The when must cover every case, so each new FeedbackSound value needs a file here.
     */
    private fun archivo(sound: FeedbackSound): String = when (sound) {
        FeedbackSound.EXITO -> "sonido_exito.wav"
        FeedbackSound.ADVERTENCIA -> "sonido_advertencia.wav"
        FeedbackSound.ERROR -> "sonido_error.wav"
        FeedbackSound.BLOQUEO -> "sonido_candado.wav"
    }

    override fun play(sound: FeedbackSound) {
        if (!preferencias.activados.value) return
        reproducir(sound, factor = preferencias.volumen.value)
    }

    /**
     * Unlike play, this ignores the enabled switch and the stored volume.
     */
    override fun previsualizar(sound: FeedbackSound, factor: Float) {
        reproducir(sound, factor)
    }

    private fun reproducir(sound: FeedbackSound, factor: Float) {
        // Todo, incluida la carga del recurso y la apertura del clip, pasa dentro del hilo:
        // nada de esto debe poder tumbar al hilo que llamó.
        thread(name = "feedback-sonido", isDaemon = true) {
            try {
                // A missing resource ends the thread without logging anything.
                val recurso = javaClass.getResourceAsStream("/sonidos/${archivo(sound)}") ?: return@thread
                AudioSystem.getAudioInputStream(recurso.buffered()).use { audio ->
                    val clip = AudioSystem.getClip()
                    // Libera el clip cuando termina la reproducción.
                    clip.addLineListener { if (it.type == LineEvent.Type.STOP) clip.close() }
                    // Carga el audio en el clip mientras el flujo sigue abierto.
                    clip.open(audio)
                    aplicarVolumen(clip, factor)
                    clip.start()
                }
            } catch (e: Throwable) {
                Logger.getLogger(javaClass.name).warning("No se pudo reproducir ${sound.name}: ${e.message}")
            }
        }
    }

    /** Ajusta la ganancia maestra del clip según el factor de volumen, sin tocar el volumen
     * del sistema. Con factor 1 o mayor el clip queda sin cambios. */
    private fun aplicarVolumen(clip: Clip, factor: Float) {
        // The clip is never amplified. Clips without a master gain control play at their own
        // level.
        if (factor >= 1f || !clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) return
        val control = clip.getControl(FloatControl.Type.MASTER_GAIN) as FloatControl
        // Turns the linear factor into decibels: 0.5 gives about -6.02 dB and 0.1 gives -20 dB.
        // The 0.0001 floor stops at -80 dB, so a zero or negative factor never reaches log10.
        val db = 20f * log10(factor.coerceAtLeast(0.0001f))
        control.value = db.coerceIn(control.minimum, control.maximum)
    }
}
