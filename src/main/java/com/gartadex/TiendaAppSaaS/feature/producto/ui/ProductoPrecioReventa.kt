package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.SubdivisionItem
import kotlin.math.ceil
import kotlin.math.roundToLong

private const val AJUSTE_TOPE = 10f

/** Redondeo comercial: HACIA ARRIBA a múltiplos de [paso] (1, 5, 10 …); paso 0 = 2 decimales. */
private fun redondearArriba(valor: Double, paso: Double): Double {
    if (!valor.isFinite()) return valor
    // A non-positive paso rounds to the nearest cent, not upward.
    if (paso <= 0.0) return (valor * 100.0).roundToLong() / 100.0
    // epsilon: evita que 20.000000004 “salte” a 25 cuando es 20
    return ceil(valor / paso - 1e-9) * paso
}

/** Cadena cerrada llegando al MISMO margen en cada nivel: c_n = M / ∏presentaciones. */
private fun construirCadena(
    nombre: String,
    miCosto: Double,
    precioActual: Double?,
    subdivisiones: List<SubdivisionItem>,
    margen: Double,
    paso: Double
): AnalisisCadena {
    // Margin is clamped to 0–95 %, so 1 − m never drops below 0.05 and the division by it cannot
    // fail. For example, margen 30 gives m = 0.3, and a cost of 70 gives a price of 100.
    val m = (margen / 100.0).coerceIn(0.0, 0.95)
    val miReal = precioActual != null && precioActual > 0.0
    val miPrecio = if (miReal) precioActual!!
                   else redondearArriba(miCosto / (1.0 - m), paso)
    val miGanancia = miPrecio - miCosto

    val nombres = listOf(nombre) + subdivisiones.map { it.nombre }
    val porPresentacion = buildList {
        add(1)
        var acc = 1
        // Cumulative units per presentation. Quantities 12 and 6 give 1, 12 and 72. Non-positive
        // quantities count as 1, so the later division never hits zero.
        subdivisiones.forEach { acc *= it.cantidad.coerceAtLeast(1); add(acc) }
    }
    val niveles = nombres.indices.map { i ->
        val costoCliente = miPrecio / porPresentacion[i]     // MISMO margen, costo que baja
        val precioReventa = redondearArriba(costoCliente / (1.0 - m), paso)
        val total = precioReventa * porPresentacion[i]
        NivelReventa(
            nombre = nombres[i],
            porPresentacion = porPresentacion[i],
            costoCliente = costoCliente,
            precioReventa = precioReventa,
            gananciaPct = if (precioReventa > 0) ((precioReventa - costoCliente) / precioReventa) * 100.0
                          else 0.0,
            gananciaEnTiendaSiVendiera = total - miPrecio,
            esUnidadBase = i == 0
        )
    }
    return AnalisisCadena(miCosto, miPrecio, miReal,
        if (miPrecio > 0) (miGanancia / miPrecio) * 100.0 else 0.0, miGanancia, niveles)
}

private fun Double.pct(): String {
    if (!this.isFinite()) return "0 %"
    val r = (this * 100.0).roundToLong() / 100.0
    return (if (r == r.toLong().toDouble()) r.toLong().toString() else r.toString()) + " %"
}

/** De la PRESENTACIÓN: análisis de la cadena desde su costo. */
@Composable
fun PrecioReventa(
    p: PresentacionProductoResponse,
    costoReferencia: Decimal,
    config: ConfiguracionVentas
) {
    val factor = p.factorConversion.toString().toDoubleOrNull() ?: 1.0
    PrecioReventaContenido(
        nombreProducto = p.nombrePresentacion,
        miCosto = (costoReferencia.toString().toDoubleOrNull() ?: 0.0) * factor,
        miPrecioActual = p.precioVenta?.toString()?.toDoubleOrNull()?.takeIf { it > 0.0 },
        subdivisiones = p.subdivisionesInformativas,
        config = config,
        productoId = p.id
    )
}
