/*
 * Builds the ESC/POS byte stream for a sale's account statement ticket. The sequence is logo,
 * store name and company data, document details, a date-ordered list of payments, a totals
 * summary, then a print timestamp and a paper cut. buildTicket writes printer commands and text
 * into one shared byte buffer in call order. bloqueAbono prints each payment through a line
 * callback, so it never touches the buffer. Widths, printer commands, amount formatting and rows
 * come from TicketVentaEscPos.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

object TicketEstadoCuentaEscPos {

    fun buildTicket(
        venta: VentaDetalleResponse,
        config: ConfiguracionTicketResponse,
        logo: BufferedImage? = null,
        infoEmpresa: InfoDocumentoEmpresaResponse? = null,
    ): ByteArray {
        // Column count taken from the config; the separator spans exactly that many characters.
        val w   = TicketVentaEscPos.anchoDe(config)
        val sep = "-".repeat(w)
        // With no payment data the result is an empty array, so not even the init command is sent.
        val pago = venta.pago ?: return ByteArray(0)

        val out = ByteArrayOutputStream()

        // Alignment, size and bold set through cmd stay in effect for every later ln line until
        // another command resets them, because both helpers write to the same buffer in order.
        fun cmd(vararg b: ByteArray) = b.forEach { out.write(it) }
        fun ln(s: String) = out.write((s + "\n").toByteArray(TicketVentaEscPos.CHARSET))

        // ── Init ──────────────────────────────────────────────────────────────
        cmd(TicketVentaEscPos.INIT, TicketVentaEscPos.CODEPAGE_LATIN)

        // ── Logo y nombre de la tienda ────────────────────────────────────────
        if (config.mostrarLogotipo && logo != null) {
            // Printers with 48 or more columns get 576 dots, narrower ones 384. A wider logo is
            // capped, so an 800 px logo on 32 columns prints 384 wide, while a 300 px logo keeps
            // 300.
            val anchoPx = if (w >= 48) 576 else 384
            cmd(TicketVentaEscPos.ALIGN_CENTER)
            out.write(TicketVentaEscPos.imagenARaster(logo, logo.width.coerceAtMost(anchoPx)))
            out.write(TicketVentaEscPos.feedLines(1))
        }
        val nombreEmpresa = infoEmpresa?.nombreComercial
        if (!nombreEmpresa.isNullOrBlank()) {
            cmd(TicketVentaEscPos.ALIGN_CENTER, TicketVentaEscPos.DOUBLE_SIZE, TicketVentaEscPos.BOLD_ON)
            ln(nombreEmpresa.uppercase())
            // Size and bold are reset so the title and everything after it start from normal text.
            cmd(TicketVentaEscPos.NORMAL_SIZE, TicketVentaEscPos.BOLD_OFF)
        }
        cmd(TicketVentaEscPos.ALIGN_CENTER, TicketVentaEscPos.DOUBLE_WIDTH)
        ln("ESTADO DE CUENTA")
        cmd(TicketVentaEscPos.NORMAL_SIZE)

        // ── Datos de la empresa ───────────────────────────────────────────────
        cmd(TicketVentaEscPos.ALIGN_CENTER)
        datosEmpresa(config, infoEmpresa) { ln(it) }

        // Alignment returns to left before the separator and the label lines.
        cmd(TicketVentaEscPos.ALIGN_LEFT)
        ln(sep)

        // ── Info documento ────────────────────────────────────────────────────
        val doc     = venta.numeroDocumento ?: "#${venta.numeroInterno}"
        // The elvis chain only skips nulls, so a blank receptorNombre still wins, and then the
        // CLIENTE line is left out.
        val cliente = venta.receptorNombre ?: venta.nombreCliente ?: venta.nombreReferencia
        ln(labelLine("DOC", doc, w))
        if (!cliente.isNullOrBlank()) ln(labelLine("CLIENTE", cliente, w))
        venta.receptorNit?.takeIf { it.isNotBlank() }?.let { ln(labelLine("NIT", it, w)) }
        ln(labelLine("MODALIDAD", formatModalidad(venta.modalidadPago), w))
        // Known status codes get readable labels; any other code is printed unchanged.
        val estadoLabel = when (pago.estadoPago) {
            "PAGADO"     -> "Pagado"
            "PARCIAL"    -> "Pago parcial"
            "PENDIENTE"  -> "Pendiente"
            "INCOBRABLE" -> "Incobrable"
            else         -> pago.estadoPago
        }
        ln(labelLine("ESTADO", estadoLabel, w))
        venta.fechaVencimiento?.takeIf { it.isNotBlank() }?.let {
            ln(labelLine("VENCE", formatFechaCorta(it), w))
        }

        ln(sep)
        cmd(TicketVentaEscPos.ALIGN_CENTER, TicketVentaEscPos.BOLD_ON)
        ln("HISTORIAL DE ABONOS")
        cmd(TicketVentaEscPos.BOLD_OFF, TicketVentaEscPos.ALIGN_LEFT)
        ln(sep)

        // ── Historial de abonos ───────────────────────────────────────────────
        val abonos = pago.abonos.sortedBy { it.fechaPago }
        // An empty payment list still prints a placeholder line, so the section is never blank.
        if (abonos.isEmpty()) {
            ln("Sin abonos registrados.")
        } else {
            abonos.forEachIndexed { i, abono ->
                bloqueAbono(abono, i + 1, w) { ln(it) }
                // Separators go only between payment blocks; the one after the last block comes
                // from the line below the loop.
                if (i < abonos.lastIndex) ln(sep)
            }
        }

        ln(sep)

        // ── Resumen financiero ────────────────────────────────────────────────
        cmd(TicketVentaEscPos.ALIGN_CENTER, TicketVentaEscPos.BOLD_ON)
        ln("RESUMEN")
        cmd(TicketVentaEscPos.BOLD_OFF, TicketVentaEscPos.ALIGN_LEFT)

        ln(TicketVentaEscPos.rightRow("Total venta",
            TicketVentaEscPos.formato(pago.totalVenta.bd()), w))
        ln(TicketVentaEscPos.rightRow("Total pagado",
            TicketVentaEscPos.formato(pago.totalPagado.bd()), w))

        // The pending balance block appears only when the balance is strictly above zero.
        if (pago.saldoPendiente.bd() > BigDecimal.ZERO) {
            ln(sep)
            cmd(TicketVentaEscPos.BOLD_ON)
            ln(TicketVentaEscPos.rightRow("SALDO PENDIENTE",
                TicketVentaEscPos.formato(pago.saldoPendiente.bd()), w))
            cmd(TicketVentaEscPos.BOLD_OFF)
        }

        ln(sep)

        // ── Pie ───────────────────────────────────────────────────────────────
        cmd(TicketVentaEscPos.ALIGN_CENTER)
        // The time uses a 12-hour clock with an AM/PM marker, formatted in Locale.US, and comes
        // from the local clock when the ticket is built.
        ln("Impreso: ${LocalDateTime.now().format(
            DateTimeFormatter.ofPattern("dd/MM/yyyy hh:mm a", Locale.US))}")
        // Three line feeds are sent before the cut command.
        out.write(TicketVentaEscPos.feedLines(3))
        cmd(TicketVentaEscPos.CUT)

        return out.toByteArray()
    }

    // ── Helpers privados ──────────────────────────────────────────────────────

    private fun bloqueAbono(
        abono: VentaPagoDetalleItemResponse,
        num: Int,
        w: Int,
        ln: (String) -> Unit,
    ) {
        // A voided payment stays listed but shows "[ANULADO]" in the amount column instead of its
        // amount.
        val monto = if (abono.eliminado) "[ANULADO]"
        else TicketVentaEscPos.formato(abono.monto.bd())

        ln("#$num  ${formatFechaHora(abono.fechaPago)}")
        // Método + monto con alineación derecha
        ln("    ${TicketVentaEscPos.rightRow(
            "Metodo: ${metodoPago(abono.tipoPago)}",
            monto,
            w - 4
        )}")

        // Card, reference and change details are skipped for voided payments.
        if (!abono.eliminado) {
            // ── Línea de tarjeta ──────────────────────────────────────────
            if (!abono.terminacionTarjeta.isNullOrBlank())
                ln("    Tarjeta: •••• ${abono.terminacionTarjeta}")
            // ── Referencia ───────────────────────────────────────────────
            if (!abono.referencia.isNullOrBlank())
                ln("    Ref: ${abono.referencia}")
            // Change prints whenever it is above zero, and the received amount prints only when it
            // is also above zero. padEnd(10) gives both labels the same width, so "Recibido:" (9
            // characters) gets one extra space.
            abono.cambio?.bd()?.takeIf { it > BigDecimal.ZERO }?.let {
                abono.montoRecibido?.bd()?.takeIf { r -> r > BigDecimal.ZERO }?.let { r ->
                    ln("    ${"Recibido:".padEnd(10)} ${TicketVentaEscPos.formato(r)}")
                }
                ln("    ${"Cambio:".padEnd(10)} ${TicketVentaEscPos.formato(it)}")
            }
        }
        // The "Por" line prints for voided and active payments alike.
        if (!abono.registradoPorNombre.isNullOrBlank())
            ln("    Por: ${abono.registradoPorNombre}")
    }
}
