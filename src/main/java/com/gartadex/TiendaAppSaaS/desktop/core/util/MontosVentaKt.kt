package com.gartadex.TiendaAppSaaS.desktop.core.util

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import java.math.BigDecimal
import java.math.RoundingMode

/** Redondea al centavo: dos decimales, HALF_UP. */
fun BigDecimal.redondearCentavo(): BigDecimal = setScale(2, RoundingMode.HALF_UP)

/** `this` redondeado al centavo (HALF_UP) pasando por [BigDecimal.valueOf], devuelto como [Double]. */
fun Double.redondearCentavo(): Double =
    BigDecimal.valueOf(this).redondearCentavo().toDouble()

/** Monto de una línea de venta —precio × cantidad—, calculado en `BigDecimal` y redondeado al centavo. */
fun montoLinea(precio: Double, cantidad: Double): Double =
    (BigDecimal.valueOf(precio) * BigDecimal.valueOf(cantidad)).redondearCentavo().toDouble()

/** El monto redondeado al centavo, expresado en centavos enteros. */
fun Double.enCentavos(): Long =
    BigDecimal.valueOf(this).redondearCentavo().movePointRight(2).longValueExact()

/** Formatea el monto con símbolo de moneda; un valor no finito se muestra como una raya. */
fun Double.formatCurrencyWithSymbol(): String =
    if (isFinite()) {
        // BigDecimal.valueOf uses the Double's shortest text, so 0.1 stays "0.1". toPlainString
        // turns 1.0E10 into 10000000000.
        Decimal(BigDecimal.valueOf(this).toPlainString()).formatCurrencyWithSymbol()
    } else {
        "\u2014"
    }

/** [Double.formatCurrencyWithSymbol] llamado como función, como lo hacen los paneles de descuento. */
@JvmName("formatCurrencyWithSymbolDe")
fun formatCurrencyWithSymbol(valor: Double): String = valor.formatCurrencyWithSymbol()
