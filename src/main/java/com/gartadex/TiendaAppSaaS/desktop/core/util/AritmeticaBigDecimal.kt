package com.gartadex.TiendaAppSaaS.desktop.core.util

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * [AritmeticaDecimal] del target desktop, respaldada por [BigDecimal].
 */
class AritmeticaBigDecimal : AritmeticaDecimal {

    /**
     * The product is not rounded; its scale is the sum of both scales, e.g. 1.25 × 2.5 = 3.125.
     */
    override fun multiplicar(a: Decimal, b: Decimal): Decimal =
        (a.big * b.big).decimal

    /**
     * A zero divisor makes BigDecimal.divide throw ArithmeticException.
     */
    override fun dividir(a: Decimal, b: Decimal, escala: Int): Decimal =
        a.big.divide(b.big, escala, RoundingMode.HALF_UP).decimal

    override fun redondear(valor: Decimal, escala: Int): Decimal =
        valor.big.setScale(escala, RoundingMode.HALF_UP).decimal

    // Conversión entre Decimal y BigDecimal a través de su representación en texto.
    private val Decimal.big get() = BigDecimal(toString())

    /**
     * toPlainString keeps exponent notation such as 1E+3 out of the text handed to Decimal.
     */
    private val BigDecimal.decimal get() = Decimal(toPlainString())
}
