package com.gartadex.TiendaAppSaaS.desktop.core.sonido

import java.util.logging.Logger
import javax.sound.sampled.AudioFormat
import javax.sound.sampled.AudioSystem
import kotlin.concurrent.thread
import kotlin.math.PI
import kotlin.math.min
import kotlin.math.sin

/**
 * Genera los tonos del escáner de código de barras por síntesis, sin archivos WAV:
 * éxito = un tono breve de dos frecuencias; fallo = un tono más largo de tres frecuencias.
 * Se emite por la salida de audio por defecto del equipo, abierta en demanda.
 */
class TonoEscaner(private val preferencias: PreferenciasSonido) {

    /** Suena el tono correspondiente al resultado del escaneo; no hace nada si el audio está apagado. */
    fun sonar(exito: Boolean) {
        if (!preferencias.activados.value) return
        if (exito) reproducir(doubleArrayOf(400.0, 1200.0), 40) // tono breve
        else reproducir(doubleArrayOf(300.0, 400.0, 500.0), 220) // tono largo
    }

    private fun reproducir(frecuencias: DoubleArray, ms: Int) {
        val volumen = preferencias.volumen.value
        // Un hilo daemon por tono para no bloquear al llamador mientras suena.
        thread(name = "tono-escaner", isDaemon = true) {
            runCatching {
                val formato = AudioFormat(MUESTREO, 16, 1, true, false)
                // For example, 40 ms gives 1764 samples (3528 bytes), and 220 ms gives 9702
                // samples.
                val muestras = (MUESTREO * ms / 1000).toInt()
                val rampa = 220 // envolvente corta en muestras: sin clics al iniciar/terminar la nota
                val datos = ByteArray(muestras * 2)
                for (i in 0 until muestras) {
                    // Linear fade over the first and last 220 samples (about 5 ms at 44100 Hz),
                    // measured from the nearest edge of the note.
                    val envolvente = min(1f, min(i, muestras - 1 - i).toFloat() / rampa)
                    // Dividing the summed sines by their count keeps the wave within ±GANANCIA, so
                    // with volume at most 1 the sample fits a Short.
                    val onda = frecuencias.sumOf { sin(2.0 * PI * it * i / MUESTREO) } * GANANCIA / frecuencias.size
                    val valor = (onda * Short.MAX_VALUE * volumen * envolvente).toInt()
                    // Low byte first, matching the little-endian format. Masking keeps the
                    // two's-complement bytes of negative values.
                    datos[2 * i] = (valor and 0xff).toByte()
                    datos[2 * i + 1] = ((valor shr 8) and 0xff).toByte()
                }
                AudioSystem.getSourceDataLine(formato).use {
                    it.open(formato)
                    it.start()
                    it.write(datos, 0, datos.size)
                    it.drain()
                }
            }.onFailure {
                Logger.getLogger(javaClass.name).warning("No se pudo reproducir el tono del escáner: ${it.message}")
            }
        }
    }

    private companion object {
        const val MUESTREO = 44100f
        const val GANANCIA = 0.9
    }
}
