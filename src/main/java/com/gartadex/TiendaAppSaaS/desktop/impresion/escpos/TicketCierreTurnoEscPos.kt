/*
 * Turns a shift-close record (ComprobanteCierre) and a ticket configuration into one ESC/POS byte
 * array for a receipt printer. buildTicket writes every section in a fixed order into a single
 * ByteArrayOutputStream, and the private extension helpers send each piece as a raw command or as
 * text. All text first passes through aLatin1 and is then encoded with TicketVentaEscPos.CHARSET.
 * Amounts go through m or firmado, which use US-locale patterns. The width w from
 * TicketVentaEscPos.anchoDe limits separators, label lines and signature lines. Sales, movements,
 * cash left and transfers print only when their values are present and non-zero, while the cash
 * count and signature zone always print.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.DetalleEfectivoItem
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.domain.ComprobanteCierre
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.time.LocalDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Ticket ESC/POS de cierre de turno. Reutiliza [TicketVentaEscPos]
 * para init, codepages, cortes, fuentes y líneas alineadas.
 *
 * Orden del documento:
 *  1. Encabezado (comprobante interno + banderita "Cierre administrativo" si aplica).
 *  2. Datos del turno (número de turno, caja, cajero, admin, apertura, cierre).
 *  3. Ventas + Movimientos + Flujo de caja del turno (todo lo que entró/salió).
 *  4. ARQUEO DE CAJA: apertura / saldo sistema / contado / diferencia.
 *  5. DEJADO PARA SIGUIENTE TURNO (denominaciones + total "DEJA") — antes de las transferencias.
 *  6. Transferencias a destinos.
 *  7. Zona de firmas.
 *
 * La sección de ventas muestra el conteo inline ("(N)") con `cierreCantidadVentas`.
 */
object TicketCierreTurnoEscPos {

    /**
     * Uses US symbols, so output is the same on any device locale: 1234.5 prints as "1,234.50".
     */
    private val fmt = java.text.DecimalFormat("#,##0.00", java.text.DecimalFormatSymbols(java.util.Locale.US))
    /**
     * Used for whole-number counts: 1200 prints as "1,200".
     */
    private val cantFmt = java.text.DecimalFormat("#,##0", java.text.DecimalFormatSymbols(java.util.Locale.US))

    /**
     * Converts through the value's string form, so that text must parse as a BigDecimal or the
     * constructor throws NumberFormatException.
     */
    private fun bd(x: com.gartadex.TiendaAppSaaS.core.util.Decimal): BigDecimal =
        BigDecimal(x.toString())

    /**
     * A null amount prints as "0.00". Negative values keep only the minus sign that DecimalFormat
     * adds.
     */
    private fun m(x: com.gartadex.TiendaAppSaaS.core.util.Decimal?): String =
        fmt.format(x?.let { bd(it) } ?: BigDecimal.ZERO)

    /**
     * Null counts as zero, so the section checks treat missing totals like empty ones.
     */
    private fun signo(x: com.gartadex.TiendaAppSaaS.core.util.Decimal?): Int =
        x?.signum() ?: 0

    /**
     * Forces an explicit sign: -12.5 gives "-12.50", 3 gives "+3.00", and 0 gives "0.00".
     */
    private fun firmado(x: BigDecimal): String = when {
        x.signum() < 0 -> "-" + fmt.format(x.abs())
        x.signum() > 0 -> "+" + fmt.format(x)
        else -> fmt.format(x)
    }

    /**
     * A non-blank estado from the data wins and is uppercased. Otherwise the label comes from the
     * sign of dif, so null with dif -5 gives "FALTANTE".
     */
    private fun estadoLabel(estado: String?, dif: BigDecimal): String = when {
        estado.isNullOrBlank() -> when {
            dif.signum() == 0 -> "CUADRADO"
            dif.signum() > 0 -> "SOBRANTE"
            else -> "FALTANTE"
        }
        else -> estado.uppercase()
    }

    /**
     * Bloque de denominaciones estilo "30 x 1.00   30.00".
     * Cada columna (cantidades, denominaciones y subtotales) se rellena a la izquierda
     * hasta su propio ancho máximo.
     */
    private fun denominacionesBlock(items: List<DetalleEfectivoItem>): List<String> {
        // The three lists run parallel to items, so index i in each refers to the same
        // denomination.
        val cants = items.map { cantFmt.format(it.cantidad) }
        val denoms = items.map { m(it.denominacion) }
        val subs = items.map { m(it.subtotal) }
        // maxOf throws on an empty list, so callers must pass at least one item; buildTicket
        // checks isNotEmpty first.
        val w1 = cants.maxOf { it.length }
        val w2 = denoms.maxOf { it.length }
        val w3 = subs.maxOf { it.length }
        // Example: (30, 1.00, 30.00) and (2, 100.00, 200.00) give widths 2, 6 and 6, which produce
        // "30 x   1.00    30.00" and " 2 x 100.00   200.00".
        return items.indices.map { i ->
            "${cants[i].padStart(w1)} x ${denoms[i].padStart(w2)}   ${subs[i].padStart(w3)}"
        }
    }

    fun buildTicket(data: ComprobanteCierre, config: ConfiguracionTicketResponse): ByteArray {
        // Line width in characters. It controls every separator and truncation below.
        val w = TicketVentaEscPos.anchoDe(config)
        val sep = "-".repeat(w)
        val t = data.ticket
        val out = ByteArrayOutputStream()

        // Init and code page go out before any text, so the Latin-1 bytes written later use that
        // code page.
        out.writeCmd(TicketVentaEscPos.INIT, TicketVentaEscPos.CODEPAGE_LATIN)

        // ── ENCABEZADO ──────────────────────────────────────────────────────
        out.writeCmd(TicketVentaEscPos.ALIGN_CENTER, TicketVentaEscPos.DOUBLE_WIDTH)
        out.writeLn("CIERRE DE TURNO")
        // Resets the double-width mode set above so that the subtitles print at normal size.
        out.writeCmd(TicketVentaEscPos.NORMAL_SIZE)
        out.writeLn("Comprobante interno")
        // The flag prints whenever cerradoPorAdmin is non-null, even if blank. The ADMIN line
        // below also requires it to be non-blank.
        if (data.cerradoPorAdmin != null) out.writeLn("Cierre administrativo")
        out.writeCmd(TicketVentaEscPos.ALIGN_LEFT)
        out.writeLn(sep)

        // ── DATOS DEL TURNO (en dos separadores) ────────────────────────────
        out.writeLn(labelLine("TURNO", "#${t.numeroTurno ?: t.aperturaId}", w))
        // Optional names are skipped when null or blank, so the block can shrink to just the TURNO
        // line.
        t.cajaNombre?.takeIf { it.isNotBlank() }?.let { out.writeLn(labelLine("CAJA", it, w)) }
        t.cajeroNombre?.takeIf { it.isNotBlank() }?.let { out.writeLn(labelLine("CAJERO", it, w)) }
        data.cerradoPorAdmin?.takeIf { it.isNotBlank() }?.let { out.writeLn(labelLine("ADMIN", it, w)) }
        // Timestamps are reformatted to day/month/year with 12-hour time. Input that cannot be
        // parsed falls back to raw text.
        t.fechaHoraApertura?.let { out.writeLn(labelLine("APERTURA", formatFechaHora(it), w)) }
        t.fechaHoraCierre?.let { out.writeLn(labelLine("CIERRE", formatFechaHora(it), w)) }
        out.writeLn(sep)

        // ── VENTAS ──────────────────────────────────────────────────────────
        if (signo(t.cierreVentasTotal) != 0) {
            // The section prints only when the total is non-zero. A missing count shows as "(0)".
            out.writeSeccion("VENTAS (${t.cierreCantidadVentas ?: 0})")
            // Each payment method row appears only when its own amount is non-zero. The total row
            // below is printed in bold.
            if (signo(t.cierreVentasEfectivo) != 0) out.writeRow(w, "Efectivo", m(t.cierreVentasEfectivo))
            if (signo(t.cierreVentasTarjeta) != 0) out.writeRow(w, "Tarjeta", m(t.cierreVentasTarjeta))
            if (signo(t.cierreVentasTransferencia) != 0) out.writeRow(w, "Transferencia", m(t.cierreVentasTransferencia))
            if (signo(t.cierreVentasCredito) != 0) out.writeRow(w, "Credito", m(t.cierreVentasCredito))
            out.writeCmd(TicketVentaEscPos.BOLD_ON)
            out.writeRow(w, "Total ventas", m(t.cierreVentasTotal))
            out.writeCmd(TicketVentaEscPos.BOLD_OFF)
            out.writeLn(sep)
        }

        // ── MOVIMIENTOS DEL TURNO ───────────────────────────────────────────
        val hayOtros =
            signo(t.cierreAbonosTotal) != 0 || signo(t.cierreGastosTotal) != 0 ||
                signo(t.cierreComprasHoyTotal) != 0 || signo(t.cierrePagosComprasAntTotal) != 0 ||
                signo(t.cierreOtrosIngresos) != 0 || signo(t.cierreOtrosEgresos) != 0
        // The section prints if any of the six totals is non-zero.
        if (hayOtros) {
            out.writeSeccion("MOVIMIENTOS")
            if (signo(t.cierreAbonosTotal) != 0)
                // The "+" or "-" is fixed by the row's category, not taken from the sign of the
                // amount.
                out.writeRow(w, "Abonos (${t.cierreCantidadAbonos ?: 0})", "+${m(t.cierreAbonosTotal)}")
            if (signo(t.cierreOtrosIngresos) != 0)
                out.writeRow(w, "Otros ingresos", "+${m(t.cierreOtrosIngresos)}")
            if (signo(t.cierreGastosTotal) != 0)
                out.writeRow(w, "Gastos (${t.cierreCantidadGastos ?: 0})", "-${m(t.cierreGastosTotal)}")
            if (signo(t.cierreComprasHoyTotal) != 0)
                out.writeRow(w, "Compras hoy (${t.cierreCantidadComprasHoy ?: 0})", "-${m(t.cierreComprasHoyTotal)}")
            if (signo(t.cierrePagosComprasAntTotal) != 0)
                out.writeRow(w, "Pagos compras (${t.cierreCantidadPagosComprasAnt ?: 0})", "-${m(t.cierrePagosComprasAntTotal)}")
            if (signo(t.cierreOtrosEgresos) != 0)
                out.writeRow(w, "Otros egresos", "-${m(t.cierreOtrosEgresos)}")
            out.writeLn(sep)
        }

        // ── FLUJO DE CAJA DEL TURNO ─────────────────────────────────────────
        t.cierreFlujoCajaTurno?.let {
            // Printed only when the field is present, with an explicit sign from firmado.
            out.writeRow(w, "Flujo efectivo turno", firmado(bd(it)))
            out.writeLn(sep)
        }

        // ── ARQUEO DE CAJA ──────────────────────────────────────────────────
        out.writeSeccion("ARQUEO DE CAJA")
        // These two rows always print and show 0.00 when their value is null.
        out.writeRow(w, "Efectivo apertura", m(t.montoInicialDeclarado))
        out.writeRow(w, "Saldo en sistema", m(t.montoCierreCalculado))
        t.montoCierreDeclarado?.let { out.writeRow(w, "Efectivo contado", m(it)) }
        // Sin diferencia informada se omite la línea.
        t.diferenciaCierre?.let { d ->
            val dif = bd(d)
            // The difference row sits between separators in bold. Example: difference -5 with no
            // estado prints FALTANTE and -5.00.
            out.writeLn(sep)
            out.writeCmd(TicketVentaEscPos.BOLD_ON)
            out.writeRow(w, estadoLabel(t.diferenciaEstado, dif), firmado(dif))
            out.writeCmd(TicketVentaEscPos.BOLD_OFF)
        }
        out.writeLn(sep)

        // ── DEJADO PARA SIGUIENTE TURNO ─────────────────────────────────────
        // Bloque denominaciones alineado a la derecha + "DEJA" en doble tamaño.
        val montoDejado = data.montoDejado?.let { bd(it) }
        // Zero, negative or null amounts skip the whole section.
        if (montoDejado != null && montoDejado.signum() > 0) {
            out.writeSeccion("DEJADO PARA SIGUIENTE TURNO")
            out.writeLn("")
            // Zero-count denominations are dropped. If none remain, only the separator and the
            // DEJA total print.
            val items = data.detalleDejado?.filter { it.cantidad > 0 }.orEmpty()
            if (items.isNotEmpty()) {
                // The block is right-aligned, and alignment goes back to left right after it.
                out.writeCmd(ALIGN_RIGHT)
                denominacionesBlock(items).forEach { out.writeLn(it) }
                out.writeCmd(TicketVentaEscPos.ALIGN_LEFT)
            }
            out.writeLn(sep)
            out.writeCmd(TicketVentaEscPos.ALIGN_CENTER, TicketVentaEscPos.DOUBLE_WIDTH)
            // Formatted directly with fmt, so no sign is added.
            out.writeLn("DEJA ${fmt.format(montoDejado)}")
            out.writeCmd(TicketVentaEscPos.NORMAL_SIZE, TicketVentaEscPos.ALIGN_LEFT)
            out.writeLn(sep)
        }

        // ── TRANSFERIDO AL CIERRE ───────────────────────────────────────────
        // Cada destino con su monto; si hay más de una, total al pie.
        val transferencias = data.transferencias
        // An empty list omits the section.
        if (transferencias.isNotEmpty()) {
            out.writeSeccion("TRANSFERIDO AL CIERRE")
            transferencias.forEach { tr ->
                tr.destino?.takeIf { it.isNotBlank() }?.let { out.writeLn(labelLine("DESTINO", it, w)) }
                out.writeRow(w, "Monto", m(tr.monto))
            }
            // The total row appears only for two or more transfers. It adds the amounts with
            // BigDecimal.
            if (transferencias.size > 1) {
                val total = transferencias.fold(BigDecimal.ZERO) { acc, tr -> acc.add(bd(tr.monto)) }
                out.writeCmd(TicketVentaEscPos.BOLD_ON)
                out.writeRow(w, "Total transferido", fmt.format(total))
                out.writeCmd(TicketVentaEscPos.BOLD_OFF)
            }
            out.writeLn(sep)
        }

        // ── ZONA DE FIRMAS ("Entrega / Recibe") ─────────────────────────────
        out.writeTxt("\n\n\n")
        out.writeCmd(TicketVentaEscPos.ALIGN_CENTER)
        // take(w) cuts the 30-character line on narrower paper.
        out.writeLn("Entrega: _____________________".take(w))
        out.writeTxt("\n\n\n")
        out.writeLn("Recibe:  _____________________".take(w))
        out.writeCmd(TicketVentaEscPos.ALIGN_LEFT)
        out.writeLn(sep)
        out.writeCmd(TicketVentaEscPos.ALIGN_CENTER)
        // Uses the device clock and default locale in 24-hour format, unlike the 12-hour
        // formatFechaHora.
        out.writeLn("Impreso: ${LocalDateTime.now().format(DateTimeFormatter.ofPattern("dd/MM/yyyy HH:mm", Locale.getDefault()))}")
        // Feeds three lines before the cut command.
        out.write(TicketVentaEscPos.feedLines(3))
        out.writeCmd(TicketVentaEscPos.CUT)
        return out.toByteArray()
    }

    // ── Helpers de formato ──────────────────────────────────────────────────

    /** Item de datos "LABEL    : VALOR" con label alineado a la izquierda. */
    private fun labelLine(label: String, valor: String, w: Int): String {
        // The label is padded to 9 columns, so the prefix takes 11. With w = 32, 21 characters
        // remain and longer values are cut.
        val prefix = "${label.padEnd(9)}: "
        val avail = w - prefix.length
        val clipped = if (valor.length > avail) valor.take(avail) else valor
        return prefix + clipped
    }

    /**
     * Limita el texto a ISO-8859-1 para la impresora: los caracteres fuera de rango se descartan.
     */
    private fun aLatin1(s: String): String {
        // Fast path that returns the string as is when every character is already in range.
        if (s.all { it.code in 0..0xFF }) return s
        val sb = StringBuilder(s.length)
        // Works by code point, so an emoji's surrogate pair is dropped as one unit. Accented
        // letters such as á stay.
        s.codePoints().forEach { cp ->
            if (cp in 0..0xFF) sb.appendCodePoint(cp)
        }
        return sb.toString()
    }

    /** "2026-06-08T14:30:00" -> "08/06/2026 2:30 PM" */
    private fun formatFechaHora(iso: String): String {
        // Any failure, such as a missing "T" or a non-numeric hour, goes to the catch and returns
        // the first 16 characters unchanged.
        return try {
            val parts = iso.split("T")
            val datePart = parts[0] // "2026-06-08"
            val timePart = parts[1] // "14:30:00" o "14:30:00.000"
            val dateComponents = datePart.split("-")
            val year = dateComponents[0]
            val month = dateComponents[1]
            val day = dateComponents[2]
            val timeComponents = timePart.split(":")
            val hour24 = timeComponents[0].toInt()
            val minute = timeComponents[1]
            val amPm = if (hour24 < 12) "AM" else "PM"
            // Maps 0 to 12 AM and 12 to 12 PM: "00:15" gives "12:15 AM". Seconds and fractions are
            // ignored.
            val hour12 = when {
                hour24 == 0 -> 12
                hour24 > 12 -> hour24 - 12
                else -> hour24
            }
            "$day/$month/$year $hour12:$minute $amPm"
        } catch (e: Exception) {
            iso.take(16)
        }
    }

    // ── helpers de salida ──────────────────────────────────────────────────

    private fun ByteArrayOutputStream.writeCmd(vararg bytes: ByteArray) {
        // Writes the arrays in argument order, so callers can chain commands such as alignment
        // followed by size.
        for (b in bytes) write(b)
    }

    private fun ByteArrayOutputStream.writeTxt(s: String) {
        // Every text write passes through aLatin1 before encoding, so characters the printer
        // cannot show are dropped, not sent.
        write(aLatin1(s).toByteArray(TicketVentaEscPos.CHARSET))
    }

    private fun ByteArrayOutputStream.writeLn(s: String) {
        writeTxt(s + "\n")
    }

    // ── helpers de estructura visual del ticket ────────────────────────────

    /** ESC a 2: alineación a la derecha. */
    private val ALIGN_RIGHT = byteArrayOf(0x1B, 0x61, 0x02)

    /** Fila "label ........ valor" vía [TicketVentaEscPos.rightRow]. */
    private fun ByteArrayOutputStream.writeRow(w: Int, label: String, valor: String) {
        // Layout is delegated to TicketVentaEscPos.rightRow with width w, and a line feed is
        // added.
        writeLn(TicketVentaEscPos.rightRow(label, valor, w))
    }

    /** Título de sección (centrado y en negrita). */
    private fun ByteArrayOutputStream.writeSeccion(titulo: String) {
        // Bold and alignment are reset after the title, so the rows that follow start left-aligned
        // and plain.
        writeCmd(TicketVentaEscPos.ALIGN_CENTER, TicketVentaEscPos.BOLD_ON)
        writeLn(titulo)
        writeCmd(TicketVentaEscPos.BOLD_OFF, TicketVentaEscPos.ALIGN_LEFT)
    }
}
