/*
 * Converts Decimal amounts into Float proportions for a chart by reading each one's decimal text
 * as a mantissa and a power-of-ten exponent, then rescaling all of them to the largest exponent
 * found among nonzero values. The percentage helper divides two values scaled this way, and a
 * separate check tells whether a summary's cost, expenses and profit split its sales exactly.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.ResumenFinanciero
import kotlin.math.pow

/**
 * Normaliza importes Decimal a proporciones Float para la grafica.
 */
internal fun escalaGrafica(values: List<Decimal>): List<Float> =
    normalizarGrafica(values).valores

internal fun normalizarGrafica(values: List<Decimal>): ValoresGrafica {
    data class Cientifico(val mantisa: Double, val exponente: Int)

    val cientificos = values.map { valor ->
        val digitos = valor.toString().removePrefix("-")
        val punto = digitos.indexOf('.')
        val enteros = if (punto < 0) digitos.length else punto
        val limpio = digitos.replace(".", "")
        val inicio = limpio.indexOfFirst { it != '0' }
        if (inicio < 0) {
            Cientifico(0.0, 0)
        } else {
            // At most 16 significant digits are kept, since Double holds no more.
            val significativos = limpio.drop(inicio).take(16)
            val primero = significativos.take(1)
            val resto = significativos.drop(1).ifEmpty { "0" }
            val mantisa = "$primero.$resto".toDouble() * valor.signum()
            Cientifico(mantisa, enteros - inicio - 1)
        }
    }
    // An empty or all-zero list falls back to exponent 0.
    val exponenteBase = cientificos
        .filter { it.mantisa != 0.0 }
        .maxOfOrNull { it.exponente } ?: 0
    return ValoresGrafica(
        valores = cientificos.map { (it.mantisa * 10.0.pow(it.exponente - exponenteBase)).toFloat() },
        exponente = exponenteBase,
    )
}

internal fun porcentajeGrafica(part: Decimal, total: Decimal): String? =
    if (total.signum() <= 0) null
    else {
        val normalizados = escalaGrafica(listOf(part, total))
        // Both values share one exponent, so their ratio equals part divided by total.
        val porcentaje = normalizados[0] / normalizados[1].toDouble() * 100.0
        // Descarta resultados no finitos.
        if (!porcentaje.isFinite()) null
        else Decimal(porcentaje.toString()).toFixed(1)
    }

// Indica si costo, gastos y utilidad, todos no negativos, suman exactamente la venta total.
internal fun ResumenFinanciero.esRepartoDeVentas(): Boolean =
    costoVentas.signum() >= 0 &&
        gastos.signum() >= 0 &&
        utilidadNeta.signum() >= 0 &&
        (ventasTotal - costoVentas - gastos - utilidadNeta).signum() == 0
