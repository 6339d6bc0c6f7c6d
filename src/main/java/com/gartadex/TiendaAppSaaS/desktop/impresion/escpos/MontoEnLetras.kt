/*
 * Converts a BigDecimal amount into uppercase Spanish words for tickets. convertir splits the
 * amount into whole units and cents, and convertirEntero spells the whole part recursively by
 * magnitude range.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Convierte montos numéricos a texto en español en mayúsculas
 * (ej: "QUINIENTOS QUETZALES EXACTOS").
 */
object MontoEnLetras {

    private val UNIDADES = arrayOf(
        "", "UN", "DOS", "TRES", "CUATRO", "CINCO", "SEIS", "SIETE",
        "OCHO", "NUEVE", "DIEZ", "ONCE", "DOCE", "TRECE", "CATORCE",
        "QUINCE", "DIECISÉIS", "DIECISIETE", "DIECIOCHO", "DIECINUEVE"
    )

    private val DECENAS = arrayOf(
        "", "DIEZ", "VEINTE", "TREINTA", "CUARENTA", "CINCUENTA",
        "SESENTA", "SETENTA", "OCHENTA", "NOVENTA"
    )

    private val CENTENAS = arrayOf(
        "", "CIENTO", "DOSCIENTOS", "TRESCIENTOS", "CUATROCIENTOS",
        "QUINIENTOS", "SEISCIENTOS", "SETECIENTOS", "OCHOCIENTOS", "NOVECIENTOS"
    )

    /**
     * @param monto El monto total.
     * @param moneda Nombre de la moneda en mayúsculas.
     */
    fun convertir(monto: BigDecimal, moneda: String = "QUETZALES"): String {
        var entero = monto.setScale(0, RoundingMode.FLOOR).toLong()
        // Cents are rounded HALF_UP from the fractional remainder. For example, 4.996 gives 99.6,
        // which rounds to 100 cents.
        var decimal = monto.subtract(BigDecimal(entero)).multiply(BigDecimal(100))
            .setScale(0, RoundingMode.HALF_UP).toInt()
        // A rounded 100 cents carries into the whole part, so 4.996 prints as CINCO ... EXACTOS
        // rather than CON 100/100.
        if (decimal == 100) {
            entero += 1
            decimal = 0
        }

        val letras = convertirEntero(entero).trim().uppercase()

        return if (decimal == 0) {
            "$letras $moneda EXACTOS"
        } else {
            // Pads single-digit cents, so 5 cents prints as 05/100.
            val ctvs = decimal.toString().padStart(2, '0')
            "$letras $moneda CON $ctvs/100"
        }
    }

    private fun convertirEntero(n: Long): String = when {
        n == 0L -> "CERO"
        n < 0 -> "MENOS ${convertirEntero(-n)}"
        // Index 0 of UNIDADES is never used here, because zero is handled by the branch above.
        n < 20 -> UNIDADES[n.toInt()]
        n < 100 -> {
            val dec = DECENAS[n.toInt() / 10]
            val uni = (n % 10).toInt()
            // 45 gives CUARENTA, then "Y", then UNIDADES[5], so "CUARENTA Y CINCO".
            if (uni == 0) dec else "$dec Y ${UNIDADES[uni]}"
        }
        n < 1000 -> {
            val c = n.toInt() / 100
            val resto = n % 100
            // Exactly 100 reads CIEN, while 101 reads CIENTO UN.
            val centena = if (c == 1 && resto == 0L) "CIEN" else CENTENAS[c]
            if (resto == 0L) centena else "$centena ${convertirEntero(resto)}"
        }
        // Values from 1000 to 1999 start with a bare MIL, so 1500 gives "MIL QUINIENTOS".
        n < 2000 -> "MIL ${convertirEntero(n % 1000)}".trimEnd()
        n < 1_000_000 -> {
            val mil = convertirEntero(n / 1000)
            val resto = n % 1000
            if (resto == 0L) "$mil MIL" else "$mil MIL ${convertirEntero(resto)}"
        }
        // The singular UN MILLÓN is kept apart from the plural MILLONES branch below.
        n < 2_000_000 -> {
            val resto = n % 1_000_000
            if (resto == 0L) "UN MILLÓN" else "UN MILLÓN ${convertirEntero(resto)}"
        }
        n < 1_000_000_000 -> {
            val millones = convertirEntero(n / 1_000_000)
            val resto = n % 1_000_000
            if (resto == 0L) "$millones MILLONES" else "$millones MILLONES ${convertirEntero(resto)}"
        }
        else -> n.toString() // números muy grandes: devolver dígitos
    }
}
