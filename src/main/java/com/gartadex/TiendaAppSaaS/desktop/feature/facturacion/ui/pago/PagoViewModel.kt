package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toDecimal
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.MetodoPagoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.PagoPantalla
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.FaltanteStock
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LineaStockVenta

import java.math.BigDecimal

// ── UTILIDADES CENTAVOS ↔ DECIMAL ─────────────────────────────
/** Postcondición: devuelve el importe en centavos (entero), 2 decimales fijos; null → 0. */
private fun Decimal?.centavos(): Long =
    this?.let { BigDecimal(it.toString()).movePointRight(2).toLong() } ?: 0L

/** Postcondición: devuelve el importe en Decimal (2 decimales). */
private fun Long.enDecimal(): Decimal = BigDecimal.valueOf(this, 2).toDecimal()

// ── FALTANTE DE STOCK (presentación humana) ───────────────────
/**
 * Normaliza una cantidad quitando los ceros a la derecha.
 * Postcondición: devuelve el número sin decimales innecesarios, p. ej. "6".
 */
private fun Decimal.sinCeros(): String = BigDecimal(toString()).stripTrailingZeros().toPlainString()

/**
 * Convierte un [FaltanteStock] en cifras legibles para la UI. Si el producto se vende por
 * presentaciones (factor_conversion != 1), expresa la solicitud en presentación con el detalle en
 * unidad base (p. ej. "1 fardo (6 unidades)"); si no, solo en unidades. La disponibilidad siempre
 * sale en unidades base.
 */
fun faltanteDetalleDe(f: FaltanteStock): FaltanteDetalle {
    // With zero or several origins, `linea` is null, so no unit or presentation is shown.
    val linea: LineaStockVenta? = f.origenes.singleOrNull()
    val unidad = linea?.unidadAbreviatura.orEmpty().let { if (it.isBlank()) "" else " $it" }
    val cantPresentacion = linea?.cantidadPresentacion
    // Stripping zeros makes "1.00" count as factor 1. A null factor does not equal "1", so it
    // counts as a presentation.
    val usaPresentacion = cantPresentacion != null &&
        (linea?.factorConversion?.sinCeros()) != "1"
    val necesita = if (usaPresentacion) {
        // `usaPresentacion` being true already means `linea` and `cantPresentacion` are non-null.
        val pres = linea!!.presentacionNombre.orEmpty().lowercase()
        "${cantPresentacion!!.sinCeros()} $pres (${f.cantidadSolicitada.sinCeros()}$unidad)"
    } else {
        "${f.cantidadSolicitada.sinCeros()}$unidad"
    }
    return FaltanteDetalle(
        nombre = f.nombre,
        necesita = necesita,
        disponible = "${f.cantidadDisponible.sinCeros()}$unidad"
    )
}



/**
 * Null means the customer screen gets no payment data.
 */
private fun PagoUiState.aPagoPantalla(): PagoPantalla? = when {
    // Modo COTIZACIÓN/BORRADOR: sin datos de pago para la pantalla cliente.
    esCotizacion || esBorrador -> null

    // Rows with a null, zero or negative amount are left out of the mixed breakdown.
    esMixto -> PagoPantalla(
        pagos = pagos
            .mapNotNull { fila -> fila.monto?.takeIf { it > 0L }?.let { MetodoPagoPantalla(fila.tipo.name, it) } },
    )

    metodoPago == MetodoPago.CONTADO -> {
        // A non-positive amount is treated as not entered, and then change is also omitted.
        val recibido = montoRecibido?.takeIf { it > 0L }
        PagoPantalla(
            montoRecibido = recibido,
            cambio = recibido?.let { cambio },
            pagos = listOf(MetodoPagoPantalla(metodoPago.name, total)),
        )
    }

    metodoPago == MetodoPago.ABONADO -> {
        // Venta abonada: se usa montoRecibidoAbono/cambioAbono en lugar de montoRecibido/cambio.
        val recibido = montoRecibidoAbono?.takeIf { it > 0L }
        PagoPantalla(
            montoRecibido = recibido,
            cambio = recibido?.let { cambioAbono },
            pagos = listOf(MetodoPagoPantalla(metodoPago.name, montoAbono ?: 0L)),
        )
    }

    metodoPago != null -> PagoPantalla(
        pagos = listOf(MetodoPagoPantalla(metodoPago.name, total)),
    )

    else -> null
}
