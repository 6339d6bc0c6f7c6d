/*
 * Builds the raw ESC/POS byte stream for a receipt of one payment (abono) toward a sale's balance,
 * using the shared commands and helpers of TicketVentaEscPos. A single call writes everything into
 * an in-memory buffer. The order is: printer reset and code page, header, document data, payment
 * detail, amount paid, cash received and change, balance summary, footer and cut. The balance
 * after the payment decides whether the title reads as a full payment and whether the paid-off
 * banner is printed.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.ALIGN_CENTER
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.ALIGN_LEFT
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.BOLD_OFF
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.BOLD_ON
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.CHARSET
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.CODEPAGE_LATIN
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.CUT
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.INIT
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.NORMAL_SIZE
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.anchoDe
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.feedLines
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.formato
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.TicketVentaEscPos.rightRow
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/** Comprobante ESC/POS de abono a cuenta. */
object ComprobanteAbonoEscPos {

    /**
     * Returns a complete ticket ready to send to the printer; apart from the printed timestamp,
     * the same inputs give the same bytes.
     */
    fun buildTicket(
        venta: VentaDetalleResponse,
        abono: VentaPagoDetalleItemResponse,
        config: ConfiguracionTicketResponse,
        infoEmpresa: InfoDocumentoEmpresaResponse? = null,
    ): ByteArray {
        // Characters per line from the ticket config; it sizes the separator line, the label and
        // right-aligned rows, and the reference truncation.
        val ancho = anchoDe(config)
        val out = ByteArrayOutputStream()
        val sep = "-".repeat(ancho)
        // Every text line is encoded with CHARSET so that accented characters match the code page
        // selected at the start.
        fun ln(s: String) = out.write((s + "\n").toByteArray(CHARSET))
        fun cmd(vararg b: ByteArray) = b.forEach(out::write)

        val pago = venta.pago
        val monto = abono.monto.bd()
        // The pending balance from pago counts as the balance before this payment, with the sale
        // total as fallback. For example, 300 pending minus an abono of 120 gives 180; an abono of
        // 350 is clamped to 0.
        val saldoAnterior = pago?.saldoPendiente?.bd() ?: venta.total.bd()
        val saldoNuevo = (saldoAnterior - monto).max(BigDecimal.ZERO)
        val totalVenta = pago?.totalVenta?.bd() ?: venta.total.bd()
        // A zero new balance switches the title to full payment and adds the paid-off banner in
        // the summary.
        val saldada = saldoNuevo.signum() == 0

        // INIT must come first to reset printer state, and the code page must be set before any
        // text is written.
        cmd(INIT, CODEPAGE_LATIN)
        cmd(ALIGN_CENTER, DOUBLE_HEIGHT, BOLD_ON)
        ln(if (saldada) "COMPROBANTE DE PAGO TOTAL" else "COMPROBANTE DE ABONO")
        cmd(NORMAL_SIZE)
        infoEmpresa?.nombreComercial?.takeIf { it.isNotBlank() }?.let { ln(it) }
        // Bold stays on through the optional trade name and is only turned off here.
        cmd(BOLD_OFF)
        datosEmpresa(config, infoEmpresa) { ln(it) }
        cmd(ALIGN_LEFT)
        ln(sep)

        // With no document number, the internal number prefixed with # is used. The client is the
        // first non-null of three names, and a blank name skips its line.
        val ref = venta.numeroDocumento ?: "#${venta.numeroInterno}"
        val cliente = venta.receptorNombre ?: venta.nombreCliente ?: venta.nombreReferencia
        ln(labelLine("DOC", ref, ancho))
        cliente?.takeIf { it.isNotBlank() }?.let { ln(labelLine("CLIENTE", it, ancho)) }
        venta.receptorNit?.takeIf { it.isNotBlank() }?.let { ln(labelLine("NIT", it, ancho)) }
        ln(labelLine("MODALIDAD", formatModalidad(venta.modalidadPago), ancho))
        ln(labelLine("FECHA", formatFechaHora(abono.fechaPago), ancho))
        ln(sep)

        cmd(ALIGN_CENTER, BOLD_ON)
        ln("DETALLE DEL ABONO")
        cmd(BOLD_OFF, ALIGN_LEFT)
        ln(sep)
        ln("Metodo: ${metodoPago(abono.tipoPago)}")
        abono.terminacionTarjeta?.takeIf { it.isNotBlank() }?.let { ln("Tarjeta: **** $it") }
        // The reference is cut to ancho - 5 characters so that the 5-character "Ref: " prefix plus
        // the text fit on one line.
        abono.referencia?.takeIf { it.isNotBlank() }?.let { ln("Ref: ${it.take(ancho - 5)}") }
        out.write(feedLines(1))

        cmd(ALIGN_CENTER, DOUBLE_HEIGHT)
        ln("ABONADO  ${formato(monto)}")
        cmd(NORMAL_SIZE, ALIGN_LEFT)
        out.write(feedLines(1))

        // Received and change rows appear only when the payment type is exactly "EFECTIVO", and
        // only for positive amounts.
        if (abono.tipoPago == "EFECTIVO") {
            abono.montoRecibido?.bd()?.takeIf { it.signum() > 0 }?.let {
                ln(rightRow("Recibido", formato(it), ancho))
            }
            abono.cambio?.bd()?.takeIf { it.signum() > 0 }?.let {
                ln(rightRow("Cambio", formato(it), ancho))
            }
        }

        ln(sep)
        cmd(ALIGN_CENTER, BOLD_ON)
        ln("RESUMEN")
        cmd(BOLD_OFF, ALIGN_LEFT)
        ln(rightRow("Total venta", formato(totalVenta), ancho))
        ln(rightRow("Saldo anterior", formato(saldoAnterior), ancho))
        // This payment is shown with a leading minus. The pending balance below uses the clamped
        // value, so an overpayment never prints a negative balance.
        ln(rightRow("Este abono", "-${formato(monto)}", ancho))
        ln(sep)
        if (saldada) {
            cmd(ALIGN_CENTER, BOLD_ON)
            ln("** CUENTA SALDADA **")
            cmd(BOLD_OFF, ALIGN_LEFT)
        }
        cmd(BOLD_ON)
        ln(rightRow("SALDO PENDIENTE", formato(saldoNuevo), ancho))
        cmd(BOLD_OFF)
        ln(sep)

        abono.registradoPorNombre?.takeIf { it.isNotBlank() }?.let { ln("Por: $it") }
        config.textoPie?.takeIf { it.isNotBlank() }?.let {
            cmd(ALIGN_CENTER)
            ln(it)
            cmd(ALIGN_LEFT)
        }

        cmd(ALIGN_CENTER)
        // The print timestamp uses the local clock and the default locale, so it differs on every
        // call.
        ln("Impreso: ${LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.getDefault()))}")
        // Three blank lines are fed before the cut command ends the ticket.
        out.write(feedLines(3))
        out.write(CUT)
        return out.toByteArray()
    }
}
