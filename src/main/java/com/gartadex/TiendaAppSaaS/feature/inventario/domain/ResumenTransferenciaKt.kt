@file:JvmName("ResumenTransferenciaKt")

package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Matematica pura de la transferencia. Ninguna de estas funciones depende de
 * Compose ni de Android: entran numeros, salen numeros.
 */
private val UNO = Decimal("1")

/**
 * Lo que el usuario teclea en decimal, o null si no es un numero VALIDO (vacio, un signo, un
 * punto suelto). Un punto inicial se completa con cero y uno final se descarta.
 */
fun decimalTecleadoONull(texto: String): Decimal? {
    // ".5" becomes "0.5" and "5." becomes "5"; a lone "." becomes "0", which cantidadPositivaONull
    // then rejects. Blank input and unparsable text give null.
    val limpio = texto.trim()
        .let { if (it.startsWith(".")) "0$it" else it }
        .removeSuffix(".")
        .takeIf { it.isNotEmpty() } ?: return null
    return runCatching { Decimal(limpio) }.getOrNull()
}

/** Una cantidad valida y POSITIVA, o null. Mover CERO o menos no tiene sentido. */
fun cantidadPositivaONull(texto: String): Decimal? =
    decimalTecleadoONull(texto)?.takeIf { it.signum() > 0 }

/**
 * La cuenta de la transferencia, con todas las cifras del resumen, en UNA sola
 * pasada. La cantidad tecleada va en presentacion y se convierte a unidad base con [factor].
 */
fun calcularResumenTransferencia(
    disponibleBase: Decimal,
    factor: Decimal,
    cantidadTexto: String,
    aritmetica: AritmeticaDecimal
): ResumenTransferencia {
    val cantidadPres = cantidadPositivaONull(cantidadTexto)
    val cantidadBase = cantidadPres?.let {
        if (factor == UNO) it else aritmetica.multiplicar(it, factor)
    }
    val excede = cantidadBase != null && (cantidadBase - disponibleBase).signum() > 0
    // Asking for more than is available clamps the remainder at zero instead of going negative.
    val restanteBase = cantidadBase
        ?.let { (disponibleBase - it).let { r -> if (r.signum() < 0) Decimal.ZERO else r } }
        ?: disponibleBase
    // A factor of zero or below is never divided by: the available amount is shown unconverted and
    // maxEnteras stays zero.
    val disponiblePres = if (factor.signum() > 0)
        aritmetica.dividir(disponibleBase, factor, 4) else disponibleBase
    // Enteros que caben sin sobrepasar el disponible.
    var maxEnteras = if (factor.signum() > 0)
        aritmetica.dividir(disponibleBase, factor, 0) else Decimal.ZERO
    // Same round-up correction as descomponerCantidad. Example: 100 with factor 24 keeps 4 boxes,
    // sobranteBase is 4, and noCuadra is true.
    if ((aritmetica.multiplicar(maxEnteras, factor) - disponibleBase).signum() > 0) maxEnteras -= UNO
    val sobranteBase = disponibleBase - aritmetica.multiplicar(maxEnteras, factor)
    val noCuadra = (factor - UNO).signum() > 0 && sobranteBase.signum() > 0
    return ResumenTransferencia(
        disponibleBase, disponiblePres, cantidadPres, cantidadBase, excede,
        restanteBase, maxEnteras, sobranteBase, noCuadra
    )
}
