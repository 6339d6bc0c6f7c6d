/*
 * Checks whether a price in cents, sold at the minimum quantity, gives an amount that is a whole
 * number of cents and a multiple of the configured rounding step. If it does not, it builds a
 * warning with the amount and the nearest lower and higher prices that would pass. The quantity is
 * read from decimal text as a Long count scaled by a power of ten, and all the arithmetic stays in
 * Long. Private helpers turn those scaled integers back into text.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo

/**
 * Verifica que un precio siga siendo cobrable al vender la cantidad mínima: el monto
 * debe existir en centavos y caer en el escalón de redondeo configurado. Todo se calcula
 * con enteros, sin `Double`.
 */
object VerificacionPrecioFraccion {

    fun verificarCents(
        precioCents: Long?,
        cantidadMinima: String,
        escalones: Set<TipoRedondeo>,
    ): AvisoPrecioFraccion? {
        if (precioCents == null || precioCents <= 0L) return null
        val texto = cantidadMinima.trim()
        // Rejects anything other than plain digits with an optional fraction, such as "-1" or
        // "1/2".
        if (!texto.matches(Regex("""\d+(\.\d+)?"""))) return null

        // Trailing zeros are dropped, so "0.50" counts as one decimal. Whole quantities and those
        // with more than six decimals get no warning.
        val decimales = texto.substringAfter('.', "").trimEnd('0')
        if (decimales.isEmpty() || decimales.length > 6) return null
        val digitosUnidad = decimales.length
        // Joins both parts into a scaled count, e.g. "0.25" gives 25 with 2 digits, meaning
        // 25/100.
        val unidad = (texto.substringBefore('.') + decimales).toLongOrNull()
            ?.takeIf { it > 0L } ?: return null

        val factor = pow10(digitosUnidad)
        val escalon = escalonCents(escalones)
        // The amount is in cents times factor, e.g. 333 cents at 0.5 gives 1665, and 1665 % 10 =
        // 5, so it is not whole cents.
        val monto = precioCents * unidad
        val enCentavos = monto % factor == 0L
        if (enCentavos && (monto / factor) % escalon == 0L) return null

        val cantidad = cantidadTexto(unidad, digitosUnidad)
        val montoFormateado = montoTexto(monto, digitosUnidad)
        val mensaje = if (!enCentavos) {
            "Al vender la cantidad mínima ($cantidad) el monto sería " + montoFormateado +
                ", que no existe en centavos."
        } else {
            "Con venta " + describirCantidad(unidad, digitosUnidad, cantidad) +
                " el monto sería " + montoFormateado +
                ", que no cae en " + describirEscalon(escalon) + "."
        }

        // Precios vecinos cuyo monto para la cantidad mínima sí cae en el escalón.
        val modulo = escalon * factor
        // Smallest price step whose multiples times unidad divide evenly by modulo, e.g. 0.25 with
        // step 25: 2500 / mcd(25, 2500) = 100.
        val paso = modulo / mcd(unidad, modulo)
        val vecinoAbajo = precioCents / paso * paso
        val vecinoArriba = if (vecinoAbajo == precioCents) precioCents else vecinoAbajo + paso
        return AvisoPrecioFraccion(
            mensaje,
            vecinoAbajo.takeIf { it > 0L },
            vecinoArriba,
        )
    }

    // Escalón en centavos del redondeo más fino configurado; sin redondeo basta el centavo.
    fun escalonCents(escalones: Set<TipoRedondeo>): Long = when {
        // With no rounding configured, any whole cent passes.
        escalones.isEmpty() -> 1L
        TipoRedondeo.CUARTO in escalones -> 25L
        TipoRedondeo.MEDIO in escalones -> 50L
        else -> 100L
    }

    /**
     * Only 0.5 and 0.25 get their own wording.
     */
    private fun describirCantidad(caso: Long, digitosUnidad: Int, cantidad: String): String = when {
        digitosUnidad == 1 && caso == 5L -> "por media"
        digitosUnidad == 2 && caso == 25L -> "por cuarto"
        else -> "mínima de $cantidad"
    }

    private fun describirEscalon(escalon: Long): String = when (escalon) {
        25L -> "cuartos de quetzal"
        50L -> "medios quetzales"
        100L -> "quetzales enteros"
        else -> "centavos exactos"
    }

    private fun cantidadTexto(caso: Long, digitosUnidad: Int): String {
        // Padding keeps at least one integer digit, e.g. 5 with 1 digit gives "05", then "0.5".
        val digitos = caso.toString().padStart(digitosUnidad + 1, '0')
        return digitos.dropLast(digitosUnidad) + "." + digitos.takeLast(digitosUnidad)
    }

    private fun montoTexto(monto: Long, digitosUnidad: Int): String {
        // Two extra digits because monto is cents scaled by 10^digitosUnidad, e.g. 1665 with 1
        // digit gives "Q1.665".
        val escala = digitosUnidad + 2
        val digitos = monto.toString().padStart(escala + 1, '0')
        val entero = digitos.dropLast(escala)
        // Trailing zeros are trimmed but two decimals are kept, e.g. 12500 with 2 digits gives
        // "Q1.25".
        val decimales = digitos.takeLast(escala).trimEnd('0').padEnd(2, '0')
        return "Q$entero.$decimales"
    }

    /** Para mostrar un precio de centavos como texto de quetzales. */
    fun formatoCents(cents: Long): String = "Q" + formatoCentavos(cents)

    /**
     * n = 0 gives 1.
     */
    private fun pow10(n: Int): Long = (1..n).fold(1L) { acc, _ -> acc * 10L }

    /**
     * Euclid's algorithm, e.g. (25, 2500): the remainders are 25 and then 0, giving 25.
     */
    private fun mcd(a: Long, b: Long): Long {
        var x = a
        var y = b
        while (y != 0L) {
            val resto = x % y
            x = y
            y = resto
        }
        return x
    }
}
