/*
 * Builds a chart axis from sales points. Positive real sales are normalized, and a 1-2-5 step is
 * chosen from the normalized peak. Gridline marks are generated and thinned near the top. A final
 * mark sits at the exact peak and is labeled with the original maximum amount. The private helpers
 * turn coefficients and amounts into short K/M or scientific labels.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.dashboard.domain.SerieFinancieraPunto
import com.gartadex.TiendaAppSaaS.feature.dashboard.ui.normalizarGrafica
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.log10
import kotlin.math.pow

/**
 * Crea un eje robusto con marcas legibles; la última marca es el techo exacto
 * de los valores normalizados.
 */
fun escalaEjeFinanciero(
    puntos: List<SerieFinancieraPunto>,
    maxIntervalos: Int = 5,
    separacionMinima: Float = 0.08f,
): EscalaEjeFinanciero {
    // Non-real points and non-positive sales become zero, so they never raise the ceiling.
    val importes = puntos.map {
        if (it.esReal && it.ventas.signum() > 0) it.ventas else Decimal.ZERO
    }
    val escala = normalizarGrafica(importes)
    // Falls back to 5.0 when the list is empty or every normalized value is zero, which keeps
    // log10 below defined.
    val superior = escala.valores.maxOrNull()?.toDouble()?.takeIf { it > 0.0 } ?: 5.0
    val maximoOriginal = importes.maxWithOrNull { a, b -> a.minus(b).signum() }
        ?.takeIf { it.signum() > 0 }
        ?: Decimal("5")

    // Paso 1-2-5 calculado sobre el contorno normalizado.
    val objetivo = superior / maxIntervalos.coerceIn(2, 5)
    val exponentePaso = floor(log10(objetivo)).toInt()
    val unidadPaso = 10.0.pow(exponentePaso)
    // Example: a peak of 7.3 over 5 intervals gives objetivo 1.46, exponent 0, multiplier 2, step
    // 2, and 4 marks at 0, 2, 4 and 6.
    val multiplicador = listOf(1, 2, 5, 10).first { it * unidadPaso >= objetivo }
    val paso = multiplicador * unidadPaso
    val cantidad = ceil(superior / paso).toInt()

    // Each label is indice*multiplicador at exponent escala.exponente+exponentePaso. With a peak
    // of 6.1, the mark at 6 is under 8% below it and gets filtered out, while zero is always kept.
    val marcasBrutas = (0 until cantidad).map { indice ->
        MarcaEjeFinanciero(
            valor = (indice.toDouble() * paso).toFloat(),
            etiqueta = etiquetaEjeFinanciero(
                coeficienteBase = indice * multiplicador,
                exponenteBase = escala.exponente + exponentePaso,
            ),
        )
    }
    // Evita marcas casi sobrepuestas en la parte alta; el contorno es el techo exacto.
    val marcas = marcasBrutas.filter { marca ->
        marca.valor == 0f || (
            marca.valor < superior &&
                (superior - marca.valor.toDouble()) / superior >= separacionMinima.coerceIn(0f, 0.45f)
            )
    } + MarcaEjeFinanciero(
        valor = superior.toFloat(),
        etiqueta = etiquetaMaximoFinanciero(maximoOriginal),
    )

    return EscalaEjeFinanciero(
        valores = escala.valores,
        maximo = superior.toFloat(),
        marcas = marcas,
    )
}

/**
 * The exponent is the count of integer digits minus one, or minus the position of the first
 * nonzero fraction digit. Example: 1500 gives 3 and "1.5K"; 0.00001234 gives -5 and "1.23e-5".
 */
private fun etiquetaMaximoFinanciero(importe: Decimal): String {
    val plano = importe.toString()
    val entero = plano.substringBefore('.')
    val fraccion = plano.substringAfter('.', "")
    val exponente = if (entero != "0") {
        entero.length - 1
    } else {
        -(fraccion.indexOfFirst { it != '0' } + 1)
    }
    return when {
        exponente > 12 || exponente < -4 -> {
            val digitos = (entero + fraccion).trimStart('0')
            val restantes = digitos.drop(1).take(2).trimEnd('0')
            buildString {
                append(digitos.take(1))
                if (restantes.isNotEmpty()) append('.').append(restantes)
                append("e").append(exponente)
            }
        }
        // Exponents from -4 to 2 print the plain amount unchanged.
        exponente < 3 -> plano
        else -> {
            val unidad = if (exponente >= 6) 6 else 3
            val numero = Decimal("${plano}e-$unidad").toFixed(3).trimEnd('0').trimEnd('.')
            numero + if (unidad == 6) "M" else "K"
        }
    }
}

private fun etiquetaEjeFinanciero(coeficienteBase: Int, exponenteBase: Int): String {
    if (coeficienteBase == 0) return "0"

    // This is the exponent of the leading digit. For example, coefficient 10 at base exponent 2
    // gives 3, shifts by -1 to "1.0", and is trimmed to "1K".
    val exponente = exponenteBase + coeficienteBase.toString().length - 1
    return when {
        exponente > 12 || exponente < -4 -> "${coeficienteBase}e${exponenteBase}"
        else -> {
            val unidad = when {
                exponente >= 6 -> 6
                exponente >= 3 -> 3
                else -> 0
            }
            val desplazamiento = exponenteBase - unidad
            val texto = Decimal("${coeficienteBase}e${desplazamiento}")
                .toFixed((-desplazamiento).coerceAtLeast(0))
            // Solo se recortan ceros de la parte decimal.
            val compacto = if ('.' in texto) texto.trimEnd('0').trimEnd('.') else texto
            val sufijo = when (unidad) {
                3 -> "K"
                6 -> "M"
                else -> ""
            }
            compacto + sufijo
        }
    }
}
