package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import kotlin.math.abs
import kotlin.math.roundToLong

/**
 * Motor de la calculadora: solo calcula y produce el texto del display.
 *
 * `reiniciar` indica que el display muestra un resultado o un operando ya
 * confirmado: el siguiente dígito abre un número nuevo.
 */
class CalculadoraEngine {
    private var previo: Double? = null
    private var operador: Char? = null
    private var reiniciar = false

    var display by mutableStateOf("0")
        private set

    /** Expresión en curso ("120 +"); "" cuando no hay. */
    var expresion by mutableStateOf("")
        private set

    fun digito(d: String) {
        // After an error, a new digit starts from a cleared state instead of appending to "Error".
        if (display == ERROR) limpiar()
        if (reiniciar) { display = d; reiniciar = false; return }

        // Ya en el tope de dígitos, los dígitos extra se descartan.
        if (display.count { it.isDigit() } >= MAX_DIGITOS) return

        // A lone "0" is replaced, so typing 0 then 7 shows "7", not "07"; "0." is kept and
        // extended.
        display = if (display == "0") d else display + d
    }

    fun punto() {
        if (display == ERROR) limpiar()
        if (reiniciar) { display = "0."; reiniciar = false; return }
        if (!display.contains(".")) display += "."
    }

    /**
     * Sustituye el display por un número pegado. Descarta la operación en
     * curso; si el texto no es un número no cambia nada.
     */
    fun pegar(texto: String) {
        val valor = limpiarNumeroPegado(texto).toDoubleOrNull() ?: return
        display = formato(valor)
        previo = null
        operador = null
        reiniciar = true
        expresion = ""
    }

    /**
     * Texto para copiar al portapapeles con precisión de 6 decimales. Si el
     * display no es un número (error), se devuelve tal cual.
     */
    fun valorParaCopiar(): String =
        display.toDoubleOrNull()?.let { formato(it, decimales = 6) } ?: display

    fun retroceso() {
        when {
            display == ERROR -> limpiar()
            reiniciar -> Unit           // resultado recién calculado: se preserva
            else -> {
                display = display.dropLast(1)
                if (display.isEmpty() || display == "-") display = "0"
            }
        }
    }

    fun limpiar() {
        display = "0"; previo = null; operador = null; reiniciar = false; expresion = ""
    }

    fun operador(op: Char) {
        if (display == ERROR) return
        val actual = display.toDoubleOrNull() ?: return
        when {
            previo == null -> previo = actual
            !reiniciar -> {
                // Chains left to right with no precedence: "12 + 3 *" first computes 15 and shows
                // it as the new left operand.
                val r = calcular(previo!!, actual, operador ?: op)
                previo = r
                display = formato(r)
                // A failed step drops the whole pending operation, so later operators never chain
                // on an error value.
                if (display == ERROR) { previo = null; operador = null; expresion = ""; return }
            }
            // reiniciar con operando previo: solo se cambia el operador
        }
        operador = op
        reiniciar = true
        // Every branch above leaves previo set, so the non-null assertion holds here.
        expresion = "${formato(previo!!)} ${simbolo(op)}"
    }

    fun igual() {
        val op = operador ?: return
        val a = previo ?: return
        val b = display.toDoubleOrNull() ?: return
        // Division by zero yields NaN, which formato turns into ERROR.
        display = formato(calcular(a, b, op))
        previo = null; operador = null; reiniciar = true; expresion = ""
    }

    fun porcentaje() {
        val actual = display.toDoubleOrNull() ?: return
        // With + or −, the percent is taken from the left operand: 200 + 10 % shows 20, so = gives
        // 220. Otherwise 10 % is 0.1.
        display = formato(
            if (previo != null && (operador == '+' || operador == '-')) previo!! * actual / 100.0
            else actual / 100.0,
        )
        // Further digits append to the percent value rather than starting a new number.
        reiniciar = false
    }

    private fun calcular(a: Double, b: Double, op: Char): Double = when (op) {
        '+' -> a + b
        '-' -> a - b
        '*' -> a * b
        '/' -> if (b == 0.0) Double.NaN else a / b
        else -> b
    }

    private fun simbolo(op: Char): String = when (op) {
        '+' -> "+"
        '-' -> "−"
        '*' -> "×"
        '/' -> "÷"
        else -> ""
    }

    companion object {
        const val ERROR = "Error"
        // Dígitos máximos del número en el display.
        private const val MAX_DIGITOS = 15

        /**
         * Redondea y formatea un número con hasta `decimales` decimales, sin
         * ceros finales. Escala a enteros antes de redondear.
         */
        internal fun formato(d: Double, decimales: Int = 8): String {
            // NaN, infinities and magnitudes of 1e15 or more all display as ERROR.
            if (d.isNaN() || d.isInfinite() || abs(d) >= 1e15) return ERROR
            var escala = 1L
            repeat(decimales) { escala *= 10 }
            var dec = decimales
            while (dec > 0 && abs(d) * escala >= Long.MAX_VALUE.toDouble()) { escala /= 10; dec-- }
            // Example, 0.05 with 8 decimals: mil = 5000000, frac pads to "05000000" and trims to
            // "05", giving "0.05".
            val mil = (abs(d) * escala).roundToLong()
            val entero = mil / escala
            val frac = (mil % escala).toString().padStart(dec, '0').trimEnd('0')
            // A value that rounds to zero prints "0", never "-0".
            val signo = if (d < 0 && mil != 0L) "-" else ""
            return if (frac.isEmpty()) "$signo$entero" else "$signo$entero.$frac"
        }
    }
}
