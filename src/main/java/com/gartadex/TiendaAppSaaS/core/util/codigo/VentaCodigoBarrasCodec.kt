package com.gartadex.TiendaAppSaaS.core.util.codigo

/**
 * Genera y valida códigos numéricos de 12 dígitos que identifican documentos de la tienda.
 *
 * Estructura: OOOOOOOOOOOC
 *   - OOOOOOOOOOO (11 dígitos): núcleo ofuscado, rellenado con ceros a la izquierda.
 *       - núcleo sin ofuscar: "1" + [tipo] + id rellenado a 9 dígitos.
 *   - C (1 dígito): dígito de control (algoritmo Luhn).
 *
 * Ofuscación reversible:
 *   Un multiplicador impar (MULT) se aplica sobre el núcleo para que el código
 *   no sea simplemente secuencial. MULT_INV permite deshacer la operación.
 *
 * Espacio de IDs soportados: 0 – 999 999 999  (< 10^9 → módulo 10^11 preserva unicidad).
 */
object VentaCodigoBarrasCodec {

    /** Versión del esquema de codificación. */
    const val VERSION = 1

    /** Tipo de documento para ventas. */
    const val TIPO_VENTA = 1

    // ── Constantes del esquema ──────────────────────────────────────────────────

    private const val ID_DIGITS = 9          // hasta 999 999 999
    private const val ID_MAX    = 999_999_999L
    private const val MOD       = 100_000_000_000L   // 10^11

    /** Multiplicador impar coprimo con 10^11 para ofuscar el ID. */
    private const val MULT      = 982451653L

    /** Inverso modular de MULT respecto a MOD. */
    private val MULT_INV: Long = inversoModular(MULT)

    // ── API pública ─────────────────────────────────────────────────────────────

    /**
     * Genera el código para un documento con [ventaId].
     *
     * @return String de 12 dígitos, o null si [ventaId] está fuera del rango soportado.
     */
    fun codificar(ventaId: Long, tipo: Int = TIPO_VENTA): String? {
        // Bounding the id to 9 digits keeps the payload at 11 digits, below MOD, so scrambling
        // stays one-to-one.
        if (ventaId < 0 || ventaId > ID_MAX) return null

        // Payload: dígito fijo "1" + tipo + ID rellenado a 9 dígitos
        val payload = "1$tipo${ventaId.toString().padStart(ID_DIGITS, '0')}".toLong()

        // Ofuscación reversible
        val ofuscado = multiplicarMod(payload, MULT)

        // 11 dígitos centrales + control
        val centrales = ofuscado.toString().padStart(11, '0')
        // ofuscado is below MOD, so centrales has exactly 11 digits.
        return centrales + luhn(centrales)
    }

    /**
     * Intenta decodificar un código generado por [codificar].
     *
     * @return [Documento] con tipo e id, o null si el código no es reconocible.
     */
    fun decodificar(codigo: String): Documento? {
        val limpio = codigo.trim()
        // Only ASCII digits pass, so the parsing below cannot throw.
        if (limpio.length != 12 || !limpio.all { it in '0'..'9' }) return null

        val centrales = limpio.substring(0, 11)
        if (luhn(centrales) != limpio[11]) return null

        val ofuscado = centrales.toLong()
        val desofuscado = multiplicarMod(ofuscado, MULT_INV).toString()

        // The product may have fewer than 11 digits, so padding restores the leading zeros before
        // the marker check.
        val core = desofuscado.padStart(11, '0')
        val primerDigito = core[0].digitToInt()
        // Rejects Luhn-valid codes whose core lacks the leading 1.
        if (primerDigito != 1) return null

        val tipo = core[1].digitToInt()
        val id = core.substring(2).toLong()

        return Documento(tipo, id)
    }

    /** Resultado de una decodificación exitosa. */
    data class Documento(val tipo: Int, val id: Long)

    // ── Aritmética modular ──────────────────────────────────────────────────────

    /** (a * b) mod MOD usando fast multiplication mod (evita overflow con Long). */
    private fun multiplicarMod(a: Long, b: Long): Long {
        /**
         * Doubling keeps every intermediate below 2 × 10^11, while a direct a * b could overflow
         * Long.
         */
        var resultado = 0L
        var x = a % MOD
        var y = b
        while (y > 0) {
            if (y and 1L == 1L) resultado = (resultado + x) % MOD
            x = (x * 2) % MOD
            y = y shr 1
        }
        return resultado
    }

    /** Inverso modular de [a] mod MOD usando el algoritmo extendido de Euclides. */
    private fun inversoModular(a: Long): Long {
        var r0 = a; var r1 = MOD
        var s0 = 1L; var s1 = 0L
        while (r1 != 0L) {
            val q = r0 / r1
            r0 = r1.also { r1 = r0 - q * r1 }
            s0 = s1.also { s1 = s0 - q * s1 }
        }
        // s0 may be negative, so this maps it into the range 0 to MOD - 1.
        return ((s0 % MOD) + MOD) % MOD
    }

    // ── Dígito de control Luhn (de derecha a izquierda) ──

    private fun luhn(digits: String): Char {
        var sum = 0
        // Starts doubled because the check digit is appended to the right.
        var doble = true
        for (i in digits.length - 1 downTo 0) {
            var d = digits[i].digitToInt()
            if (doble) {
                d *= 2
                if (d > 9) d -= 9
            }
            sum += d
            doble = !doble
        }
        // The outer % 10 turns a result of 10 into check digit '0'.
        return '0' + ((10 - sum % 10) % 10)
    }
}
