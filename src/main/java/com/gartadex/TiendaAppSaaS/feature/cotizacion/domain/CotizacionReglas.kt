package com.gartadex.TiendaAppSaaS.feature.cotizacion.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.aproxEntre
import com.gartadex.TiendaAppSaaS.core.util.aproxPor
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse

import kotlinx.datetime.LocalDate

/** Despachable a venta: borrador, enviada o aceptada (las convertidas/anuladas no). */
val EstadoCotizacion.despachable: Boolean
    get() = this == EstadoCotizacion.BORRADOR || this == EstadoCotizacion.ENVIADA ||
        this == EstadoCotizacion.ACEPTADA

/**
 * Vigencia local de una cotización: un flag explícito del servidor manda; si no, vence
 * cuando su fecha de vencimiento ya pasó. Sin fecha válida ni flag nunca está vencida.
 */
fun cotizacionVencida(fechaVencimiento: String?, hoy: LocalDate, vencidaServidor: Boolean = false): Boolean {
    // The server flag wins over any date, even a future or unparseable one.
    if (vencidaServidor) return true
    // Only the first ten characters are kept, so a full ISO timestamp still parses by its date
    // part. A null or blank date means never expired.
    val fecha = fechaVencimiento?.take(10)?.takeIf { it.isNotBlank() } ?: return false
    // An unparseable date counts as not expired instead of throwing.
    val venc = runCatching { LocalDate.parse(fecha) }.getOrNull() ?: return false
    // Strictly before today: a quote due today is still valid.
    return venc < hoy
}

/** Puede despacharse: estado despachable, no vencida y con turno abierto. */
fun puedeDespacharCotizacion(estado: EstadoCotizacion, vencida: Boolean, turnoAbierto: Boolean): Boolean =
    estado.despachable && !vencida && turnoAbierto

// --------------------------------------------------------------------------
// Descuento en cotizaciones.
// --------------------------------------------------------------------------

internal val CENTAVO = Decimal("0.01")

private fun Decimal.abs(): Decimal = if (signum() < 0) Decimal.ZERO - this else this
/**
 * Addition is built from subtraction alone: a + b = a − (0 − b).
 */
internal operator fun Decimal.plus(otro: Decimal): Decimal = this - (Decimal.ZERO - otro)

/** Precio bruto de una línea (prioridad lista; fallback unitario). Null si no puede calcularse. */
fun CotizacionDetalleLineaResponse.brutoLinea(): Decimal? {
    val base = precioLista ?: precioUnitario
    val cantidad = cantidadPresentacion ?: cantidad
    return base.aproxPor(cantidad, 4)
}

/** Ajuste de una línea (bruto − subtotal); null si no hay bruto o no supera un centavo en valor absoluto. */
fun CotizacionDetalleLineaResponse.ajusteLinea(): Decimal? =
    brutoLinea()?.let { it - subtotal }?.takeIf { (it.abs() - CENTAVO).signum() > 0 }

/**
 * Descuento de una lista de líneas: ahorro total y **% ponderado por el bruto** (Σ ahorro / Σ bruto),
 * no promedio simple.
 */
fun List<CotizacionDetalleLineaResponse>.totalesDescuento(): TotalesDescuentoCotizacion {
    var bruto = Decimal.ZERO
    var ahorro = Decimal.ZERO
    for (l in this) {
        // A line without a bruto is skipped whole, so its subtotal is left out too.
        val b = l.brutoLinea() ?: continue
        bruto += b
        // Every difference adds up, including sub-cent and negative ones (surcharges), unlike
        // ajusteLinea.
        ahorro += (b - l.subtotal)
    }
    // A zero or negative bruto gives 0% and avoids dividing by zero.
    val porcentaje = if (bruto.signum() > 0) {
        // Example: ahorro 10, bruto 40 gives 0.25, then 25. A result that doesn't parse as an Int
        // gives 0.
        ahorro.aproxEntre(bruto, 6)
            ?.let { it.aproxPor(Decimal("100"), 0) }
            ?.toString()?.toIntOrNull() ?: 0
    } else 0
    return TotalesDescuentoCotizacion(ajuste = ahorro, porcentaje = porcentaje)
}
