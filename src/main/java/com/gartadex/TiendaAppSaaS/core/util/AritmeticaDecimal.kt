package com.gartadex.TiendaAppSaaS.core.util

/** Aritmética decimal delegada a la plataforma. */
interface AritmeticaDecimal {
    /** Producto de [a] y [b]. */
    fun multiplicar(a: Decimal, b: Decimal): Decimal

    /** Cociente de [a] entre [b] con [escala] decimales. */
    fun dividir(a: Decimal, b: Decimal, escala: Int): Decimal

    /** Redondeo de [valor] a [escala] decimales. */
    fun redondear(valor: Decimal, escala: Int): Decimal
}
