@file:JvmName("PresentacionStockFormatKt")

package com.gartadex.TiendaAppSaaS.feature.inventario.domain

import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse

/**
 * Formato de cantidad para inventario con presentaciones.
 *
 * El stock se expresa en la UNIDAD BASE del producto. Al mostrarlo con una
 * presentacion lo descomponemos en [grupo de presentacion + sobrante suelto]
 * v.g. 93 und con caja=24 → "3 cajas + 21 und". Tambien decidimos que
 * presentaciones mostrar como chip.
 */

private val UNO = Decimal("1")

/**
 * Presentaciones a mostrar como chip en inventario: las activas, las NO
 * excluidas de la vista de inventario y con factor mayor que 1.
 */
fun List<PresentacionProductoResponse>.presentacionesInventarioChips(): List<PresentacionProductoResponse> =
    filter { it.activo && it.visibleEnInventario != false && (it.factorConversion - UNO).signum() > 0 }

/** Cantidad + unidad base: "93 und". Si no hay nombre de unidad, la cantidad sola. */
fun cantidadConUnidadBase(cantidadBase: Decimal, unidadBaseNombre: String?): String {
    val n = cantidadBase.textoCantidad()
    return if (unidadBaseNombre.isNullOrBlank()) n else "$n $unidadBaseNombre"
}

/** Cantidad en texto sin ceros de mas ("4.5", "24", "0.375"). */
fun Decimal.textoCantidad(): String {
    val s = toString()
    if (!s.contains('.')) return s
    // Trailing zeros are trimmed only when there is a dot, so "240" keeps its zero while "4.500"
    // becomes "4.5" and "24.0" becomes "24"; a negative zero becomes "0".
    return s.trimEnd('0').trimEnd('.').let { if (it == "-0") "0" else it }
}

/**
 * Descompone la cantidad en unidad base usando esta presentacion:
 * "3 cajas + 21 und" (con sobrante suelto) o, sin restos, "3 cajas". Si no aplica,
 * null. [aritmetica] debe poder dividir y multiplicar.
 */
fun PresentacionProductoResponse.descomponerCantidad(
    cantidadBase: Decimal,
    unidadBaseNombre: String?,
    aritmetica: AritmeticaDecimal?
): String? {
    val factor = factorConversion
    // Null when there is no arithmetic, the factor is 1 or less, or the quantity is zero or
    // negative, so the caller falls back to plain base-unit text.
    if (aritmetica == null || (factor - UNO).signum() <= 0 || cantidadBase.signum() <= 0) return null
    // Enteros de la presentacion que CABEN sin sobrepasar la cantidad: si la division
    // redondeo hacia arriba, se quita uno.
    var enteros = aritmetica.dividir(cantidadBase, factor, 0)
    // If the scale-0 division rounded up, step back one. Example: 93 with factor 24 gives 3.875;
    // if that became 4, then 4×24=96 exceeds 93, so enteros drops to 3 and resto is 93−72=21.
    if ((aritmetica.multiplicar(enteros, factor) - cantidadBase).signum() > 0) {
        enteros -= UNO
    }
    val resto = cantidadBase - aritmetica.multiplicar(enteros, factor)
    // A blank unit name falls back to "und" here, whereas cantidadConUnidadBase prints the bare
    // number.
    val unidadSuelta = unidadBaseNombre.takeUnless { it.isNullOrBlank() } ?: "und"

    return if (enteros.signum() > 0) {
        val presTxt = "${enteros.textoCantidad()} ${pluralizarPresentacion(nombrePresentacion, enteros == UNO)}"
        if (resto.signum() > 0) {
            "$presTxt + ${resto.textoCantidad()} $unidadSuelta"
        } else {
            presTxt
        }
    } else {
        // No alcanza ni una unidad de la presentacion: todo va suelto.
        "${resto.textoCantidad()} $unidadSuelta"
    }
}

/**
 * Texto de disponible en inventario. Con la presentacion seleccionada usa su
 * unidad ("3 cajas + 11 und"); si no hay o no aplica, la cantidad con la
 * unidad base ("95 und").
 */
fun textoDisponibleInventario(
    cantidadBase: Decimal,
    unidadBaseNombre: String?,
    presentacionSel: PresentacionProductoResponse?,
    aritmetica: AritmeticaDecimal?
): String {
    presentacionSel?.descomponerCantidad(cantidadBase, unidadBaseNombre, aritmetica)
        ?.let { return it }
    return cantidadConUnidadBase(cantidadBase, unidadBaseNombre)
}

/**
 * The name is singular only for exactly one unit; names already ending in s or z are left
 * unchanged.
 */
private fun pluralizarPresentacion(nombre: String, singular: Boolean): String {
    val base = nombre.trim()
    if (singular) return base
    // "saco" → "sacos", "paquete" → "paquetes", "caja" → "cajas".
    return if (base.endsWith("s", ignoreCase = true) || base.endsWith("z", ignoreCase = true)) base
    else "${base}s"
}
