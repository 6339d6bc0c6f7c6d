/*
 * Builds VentaDetalleResponse values from locally stored in-progress sales and quotes, so both can
 * be rendered as a PDF through the same response shape. Each public mapper formats the stored
 * creation time as text, fills fixed status fields, sorts its detail rows by orden and passes each
 * row through the matching private line mapper. Stored Long amounts reach Decimal through
 * toDecimalRoom. The two line mappers apply identical rules, so a change to one usually belongs in
 * the other as well.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.mapper

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.CotizacionEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoDetalleEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.local.entity.VentaEnCursoEntity
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.remote.mapper.toDecimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Placeholder document numbers used when a record has no number yet; PREFIJO_COTIZACION is also
 * joined to a real numeroInterno with a hyphen.
 */
const val NUMERO_VENTA_PENDIENTE = "PENDIENTE"
const val PREFIJO_COTIZACION = "COT"
const val NUMERO_COTIZACION_PENDIENTE = "COT-PENDIENTE"

/**
 * Helpers top-level que convierten entidades Room en [VentaDetalleResponse]
 * para generar el PDF del documento.
 */

fun VentaEnCursoEntity.toDocumentoVentaParaPdf(
    detalles: List<VentaEnCursoDetalleEntity>,
    creadoPorNombre: String? = null
): VentaDetalleResponse {
    // A fresh SimpleDateFormat per call avoids sharing an instance that is not thread-safe; the
    // pattern has no zone suffix, so the text reflects the JVM default time zone.
    val formatoApi = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    // Date(Long) reads fechaCreacion as epoch milliseconds; the same string is reused as
    // fechaActualizacion below.
    val fechaIso = formatoApi.format(Date(fechaCreacion))
    // The id prefers the remote id and falls back to idLocal. An unknown tipoVenta becomes
    // DIRECTA. requiereEntrega is true only when the stored flag equals 1. Status fields are fixed
    // literals, and the number falls back in order: a non-blank numeroDocumento, then "#" plus
    // numeroInterno (42 gives "#42"), then PENDIENTE.
    return VentaDetalleResponse(
        id = ventaRemoteId ?: idLocal,
        numeroInterno = numeroInterno ?: 0L,
        numeroDia = 0,
        cotizacionId = cotizacionId,
        tipoVenta = (TipoVenta.from(tipoVenta) ?: TipoVenta.DIRECTA).name,
        estadoVenta = "CONFIRMADA",
        estadoLogistico = "NO_APLICA",
        modalidadPago = "CONTADO",
        creadoPorNombre = creadoPorNombre,
        fechaCreacion = fechaIso,
        clienteId = clienteId,
        nombreCliente = clienteNombreSnapshot,
        bodegaId = bodegaId,
        cajaId = cajaId,
        aperturaCajaId = aperturaCajaId,
        requiereEntrega = requiereEntrega == 1,
        direccionEntrega = direccionEntrega,
        nombreReferencia = nombreReferencia,
        receptorNit = receptorNit,
        receptorNombre = receptorNombre,
        receptorDireccion = receptorDireccion,
        subtotal = subtotal.toDecimalRoom(),
        totalImpuesto = totalImpuesto.toDecimalRoom(),
        totalDescuento = totalDescuento.toDecimalRoom(),
        total = total.toDecimalRoom(),
        formaPagoSugerida = formaPagoSugerida,
        observacion = observacion,
        comentario = comentario,
        fechaActualizacion = fechaIso,
        actualizadoPorNombre = creadoPorNombre,
        lineas = detalles.sortedBy { it.orden }.map { it.toLineaDocumento() },
        pago = null,
        numeroDocumento = numeroDocumento?.takeIf { it.isNotBlank() }
            ?: numeroInterno?.let { "#$it" }
            ?: NUMERO_VENTA_PENDIENTE
    )
}

/**
 * A quote is shown as a DIRECTA sale in BORRADOR state with bodegaId 0 and no delivery.
 * cotizacionId carries remoteId, so it stays null until the quote has a remote id.
 */
fun CotizacionEnCursoEntity.toDocumentoParaPdf(
    detalles: List<CotizacionEnCursoDetalleEntity>,
    creadoPorNombre: String? = null
): VentaDetalleResponse {
    val formatoApi = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
    val fechaIso = formatoApi.format(Date(fechaCreacion))
    // The due date is formatted as a date only, without a time part, and stays null when the quote
    // has no fechaVencimiento.
    val vencimientoIso = fechaVencimiento?.let { SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date(it)) }
    // The document number is always derived from numeroInterno: 15 gives "COT-15", and null gives
    // COT-PENDIENTE. The receptor, caja and delivery-address fields are not passed here.
    return VentaDetalleResponse(
        id = remoteId ?: idLocal,
        numeroInterno = numeroInterno ?: 0L,
        numeroDia = 0,
        cotizacionId = remoteId,
        tipoVenta = "DIRECTA",
        estadoVenta = "BORRADOR",
        estadoLogistico = "NO_APLICA",
        modalidadPago = "CONTADO",
        fechaVencimiento = vencimientoIso,
        creadoPorNombre = creadoPorNombre,
        fechaCreacion = fechaIso,
        clienteId = clienteId,
        nombreCliente = clienteNombreSnapshot,
        bodegaId = 0L,
        requiereEntrega = false,
        nombreReferencia = nombreReferencia,
        subtotal = subtotal.toDecimalRoom(),
        totalImpuesto = totalImpuesto.toDecimalRoom(),
        totalDescuento = totalDescuento.toDecimalRoom(),
        total = total.toDecimalRoom(),
        observacion = observacion,
        comentario = comentario,
        fechaActualizacion = fechaIso,
        lineas = detalles.sortedBy { it.orden }.map { it.toLineaDocumento() },
        pago = null,
        numeroDocumento = numeroInterno?.let { "$PREFIJO_COTIZACION-$it" } ?: NUMERO_COTIZACION_PENDIENTE
    )
}

/**
 * Line discounts are always sent as zero. Lines are sorted by orden before this is called;
 * sortedBy is stable, so rows with equal orden keep the order they had in detalles.
 */
private fun VentaEnCursoDetalleEntity.toLineaDocumento(): VentaDetalleLineaResponse {
    // A null, zero or negative presentacionId is treated as no presentation. In that case the
    // presentation name snapshot is also dropped, so a line with presentacionId 0 shows no
    // presentation name.
    val presId = if ((presentacionId ?: 0L) > 0L) presentacionId else null
    val presNombre = if (presId != null) presentacionNombreSnapshot else null
    return VentaDetalleLineaResponse(
        id = idLocal,
        productoId = productoId,
        presentacionId = presId,
        nombreProducto = productoNombreSnapshot,
        nombreTicket = productoNombreTicketSnapshot,
        codigoInterno = productoCodigoSnapshot,
        presentacionNombre = presNombre,
        unidadMedidaAbreviatura = unidadMedidaAbreviatura,
        factorConversion = factorConversionSnapshot?.toDecimalRoom(),
        cantidadPresentacion = cantidadPresentacion?.toDecimalRoom(),
        precioLista = precioListaSnapshot?.toDecimalRoom(),
        tipoPrecio = tipoPrecio,
        comentario = comentario,
        cantidad = cantidad.toDecimalRoom(),
        precioUnitario = precioUnitario.toDecimalRoom(),
        descuento = Decimal.ZERO,
        subtotal = subtotal.toDecimalRoom(),
        orden = orden
    )
}

/**
 * Mirrors the sale line mapper field for field, applying the same presentation and zero-discount
 * rules to quote rows.
 */
private fun CotizacionEnCursoDetalleEntity.toLineaDocumento(): VentaDetalleLineaResponse {
    val presId = if ((presentacionId ?: 0L) > 0L) presentacionId else null
    val presNombre = if (presId != null) presentacionNombreSnapshot else null
    return VentaDetalleLineaResponse(
        id = idLocal,
        productoId = productoId,
        presentacionId = presId,
        nombreProducto = productoNombreSnapshot,
        nombreTicket = productoNombreTicketSnapshot,
        codigoInterno = productoCodigoSnapshot,
        presentacionNombre = presNombre,
        unidadMedidaAbreviatura = unidadMedidaAbreviatura,
        factorConversion = factorConversionSnapshot?.toDecimalRoom(),
        cantidadPresentacion = cantidadPresentacion?.toDecimalRoom(),
        precioLista = precioListaSnapshot?.toDecimalRoom(),
        tipoPrecio = tipoPrecio,
        comentario = comentario,
        cantidad = cantidad.toDecimalRoom(),
        precioUnitario = precioUnitario.toDecimalRoom(),
        descuento = Decimal.ZERO,
        subtotal = subtotal.toDecimalRoom(),
        orden = orden
    )
}

/**
 * Converts a stored Long amount to Decimal in two steps: first through toBigDecimalRoom, then
 * through the remote mapper's toDecimal.
 */
private fun Long.toDecimalRoom() = toBigDecimalRoom().toDecimal()
