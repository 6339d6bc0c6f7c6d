@file:JvmName("ProveedorViewModelKt")

package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

private const val TAMANO_COMPRAS: Int = 20

/** Coordenada opcional: número con signo y, a lo sumo, un punto decimal. */
private val COORDENADA = Regex("-?\\d+(\\.\\d+)?")

/** Convierte el texto opcional de una coordenada a [Decimal], o `null` si está vacía o no es un
 * número. */
internal fun String.aDecimal(): Decimal? {
    val limpio = trim()
    // Surrounding spaces are ignored, while forms like "1.", ".5" or "+1" fail the pattern and
    // give null.
    return if (COORDENADA.matches(limpio)) Decimal(limpio) else null
}
