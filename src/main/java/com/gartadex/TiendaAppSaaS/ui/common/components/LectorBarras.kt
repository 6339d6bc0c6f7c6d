package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import kotlin.time.TimeSource

/**
 * Detecta si un bloque recien agregado al campo se parece a la salida de un
 * lector de codigo de barras (teclado USB / emulado).
 *
 * Criterios:
 * - Solo digitos.
 * - Largo minimo de [BARCODE_MIN_LENGTH] caracteres.
 * - Velocidad alta entre el primer y el ultimo caracter: menos de
 *   [SCANNER_BURST_MS_PER_CHAR] ms por caracter.
 *
 * No cubre escaneos con letras (Code-39): esos pasan como escritura normal.
 */
internal fun esBurstDeScanner(newChars: String, burstMs: Long): Boolean {
    // Rejecting short input first also keeps the divisor below at 3 or more, so it never divides
    // by zero.
    if (newChars.length < BARCODE_MIN_LENGTH) return false
    if (!newChars.all { it.isDigit() }) return false
    // Integer division over the gaps between characters: 12 digits in 500 ms gives 500 / 11 = 45
    // ms, under 65, so it counts as a burst.
    val msPorChar = burstMs / (newChars.length - 1)
    return msPorChar < SCANNER_BURST_MS_PER_CHAR
}

/**
 * Devuelve lo que el texto local agrega al final del texto confirmado, sin
 * espacios alrededor; "" si el local no extiende al confirmado.
 */
internal fun sufijoAgregado(localText: String, confirmedText: String): String {
    // An empty confirmed text is a prefix of anything, so the whole local text becomes the suffix.
    if (confirmedText.isNotEmpty() && !localText.startsWith(confirmedText)) return ""
    if (localText.length <= confirmedText.length) return ""
    return localText.removePrefix(confirmedText).trim()
}

private const val SCANNER_BURST_MS_PER_CHAR = 65L

private const val BARCODE_MIN_LENGTH = 4

private const val PAUSA_NUEVA_RAFAGA_MS = 120L

/**
 * Detector recordado entre recomposiciones, medido con el reloj monotono.
 */
@Composable
internal fun rememberDetectorLectorBarras(): DetectorLectorBarras =
    remember { DetectorLectorBarras(TimeSource.Monotonic) }
