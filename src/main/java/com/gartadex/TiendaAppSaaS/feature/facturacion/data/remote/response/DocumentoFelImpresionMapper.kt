package com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.ventas.model.EstadoCertificacionVenta

/**
 * Construye los renglones y totales para impresión a partir del documento FEL.
 * Si el documento no trae ítems se devuelve la venta base sin cambios.
 */
internal fun DocumentoFelResponse.aVentaImpresion(base: VentaDetalleResponse): VentaDetalleResponse {
    // A null or empty item list returns the base unchanged, totals included.
    val itemsFel = items?.takeIf { it.isNotEmpty() } ?: return base
    // An item without an id takes its list position as id.
    val lineas = itemsFel.mapIndexed { i, item ->
        VentaDetalleLineaResponse(
            id = item.id ?: i.toLong(),
            orden = item.numeroLinea,
            productoId = item.productoId ?: 0L,
            nombreProducto = item.descripcion.orEmpty(),
            nombreTicket = item.descripcion,
            unidadMedidaAbreviatura = item.unidadMedida,
            cantidad = item.cantidad ?: Decimal.ZERO,
            precioUnitario = item.precioUnitario ?: Decimal.ZERO,
            descuento = item.descuento,
            subtotal = item.totalLinea ?: Decimal.ZERO,
        )
    }
    val impuesto = montoImpuesto ?: Decimal.ZERO
    // Without a DTE total, the base total is used.
    val totalDte = montoTotal ?: base.total
    // Subtotal is total minus tax, clamped at zero rather than summed from the lines: total 100
    // with tax 120 gives 0, not -20.
    val subtotal = (totalDte - impuesto).let { if (it.signum() < 0) Decimal.ZERO else it }
    // Sums the line discounts, counting a missing one as zero; the result is only reported and
    // never subtracted from the subtotal.
    val descuento = itemsFel.fold(Decimal.ZERO) { acc, item ->
        acc.mas(item.descuento ?: Decimal.ZERO)
    }
    val parcial = EstadoCertificacionVenta.from(base.estadoCertificacion) ==
        EstadoCertificacionVenta.DTE_PARCIAL

    return base.copy(
        subtotal = subtotal,
        totalDescuento = descuento,
        totalImpuesto = impuesto,
        total = totalDte,
        lineas = lineas,
        // En un DTE parcial no se conserva el pago de la venta base.
        pago = if (parcial) null else base.pago,
    )
}
