/*
 * Maps a remote quote detail and its lines into the sales detail types. The public extension
 * copies header fields, fills the sales-only fields with fixed values, sorts the lines by orden
 * and converts each one with the private line mapper.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.print

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

/**
 * Used only when the quote has no numeroDocumento, so a quote with numeroInterno 42 becomes
 * "COT-42".
 */
const val PREFIJO_COTIZACION_REMOTA: String = "COT"

// Presents a remote quote as a sales document so the sales PDF layout can be reused.
fun CotizacionDetalleResponse.toDocumentoParaPdf(): VentaDetalleResponse {
    // Prefers the creation date and falls back to the emission date; the chosen value fills both
    // fechaCreacion and fechaVenta.
    val fecha = fechaCreacion ?: fechaEmision
    // Lines are sorted by orden before mapping, so the printed order follows orden and not
    // response order; sortedBy is stable, so lines with equal orden keep their response order.
    val lineasDocumento = lineas
        .sortedBy { it.orden }
        .map { it.toLineaDocumento() }

    // The quote id fills both id and cotizacionId, while tipoVenta, the two estados and
    // modalidadPago are fixed literals, not read from the quote.
    return VentaDetalleResponse(
        id = id,
        numeroInterno = numeroInterno,
        clienteId = clienteId,
        cotizacionId = id,
        tipoVenta = "DIRECTA",
        estadoVenta = "BORRADOR",
        estadoLogistico = "NO_APLICA",
        modalidadPago = "CONTADO",
        fechaVencimiento = fechaVencimiento,
        nombreCliente = nombreCliente,
        clienteNit = clienteNit,
        observacion = observacion,
        motivoActualizacion = motivoActualizacion,
        fechaCreacion = fecha,
        creadoPorNombre = creadoPorNombre,
        fechaVenta = fecha,
        actualizadoPorNombre = actualizadoPorNombre,
        fechaActualizacion = fechaActualizacion,
        lineas = lineasDocumento,
        numeroDocumento = numeroDocumento ?: "$PREFIJO_COTIZACION_REMOTA-$numeroInterno",
        subtotal = subtotal,
        totalImpuesto = totalImpuesto,
        totalDescuento = totalDescuento,
        total = total,
        nombreReferencia = nombreReferencia
    )
}

/**
 * The presentation id and name are kept only when presentacionId is positive; null, 0 or a
 * negative id sets both to null. Descuento is always zero, and subtotal is copied as it is.
 */
private fun CotizacionDetalleLineaResponse.toLineaDocumento(): VentaDetalleLineaResponse =
    VentaDetalleLineaResponse(
        id = id,
        productoId = productoId,
        presentacionId = presentacionId.takeIf { it != null && it > 0L },
        nombreProducto = nombreProducto,
        codigoInterno = codigoInterno,
        presentacionNombre = presentacionNombre.takeIf { presentacionId != null && presentacionId > 0L },
        unidadMedidaAbreviatura = unidadMedidaAbreviatura,
        factorConversion = factorConversion,
        cantidadPresentacion = cantidadPresentacion,
        precioLista = precioLista,
        tipoPrecio = tipoPrecio,
        cantidad = cantidad,
        precioUnitario = precioUnitario,
        descuento = Decimal.ZERO,
        subtotal = subtotal,
        orden = orden
    )
