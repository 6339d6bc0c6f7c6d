/*
 * Turns a sale's detail response into one raw ESC/POS byte stream for a thermal receipt printer,
 * laid out in fixed character columns: 48 for 80mm paper, 32 for 58mm. buildTicket is the main
 * entry. It writes, in order, the reset and code page, logo, issuer block, title, customer fields,
 * items in one of four layouts, totals, payment block, footer, codes, the cut and an optional
 * delivery voucher. Text goes through the private txt/ln extensions, encoded with CHARSET, and
 * commands go through cmd. Each call builds its own ByteArrayOutputStream, so the only shared
 * state is the formatter and the command constants.
 */
package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import com.gartadex.TiendaAppSaaS.core.util.codigo.VentaCodigoBarrasCodec
import com.gartadex.TiendaAppSaaS.desktop.compartir.pdf.codigoBarrasImagen
import com.gartadex.TiendaAppSaaS.desktop.compartir.pdf.qrImagen
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FelResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse

import java.awt.RenderingHints
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.math.RoundingMode
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.time.DayOfWeek
import java.time.LocalDate
import java.util.Locale

/**
 * Constructor de comandos ESC/POS para el ticket de una venta.
 *
 * Anchos soportados:
 * - 80mm → 48 caracteres
 * - 58mm → 32 caracteres
 */
object TicketVentaEscPos {
    /**
     * Locale.US symbols give comma grouping and a dot decimal whatever the machine locale is, so
     * 1234.5 becomes "1,234.50".
     */
    private val fmt = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US))
    /**
     * These are printable characters per line. Layout code tests w >= W80 to choose the wide
     * variants, and anchoDe only ever returns one of these two values.
     */
    const val W80 = 48
    const val W58 = 32
    /**
     * This indent is used for breakdown lines in the detailed, extended and quotation layouts. The
     * compact layout indents by its quantity column instead.
     */
    private const val SANGRIA_DESGLOSE_HIJO = 2

    /**
     * Every text line is encoded with this charset. String.toByteArray writes '?' for characters
     * outside ISO-8859-1, so the printer must be switched to the matching code page, which
     * buildTicket does right after INIT.
     */
    val CHARSET: Charset = Charsets.ISO_8859_1

    val INIT            = byteArrayOf(0x1B, 0x40)
    val CODEPAGE_LATIN  = byteArrayOf(0x1B, 0x74, 0x10)
    val ALIGN_CENTER    = byteArrayOf(0x1B, 0x61, 0x01)
    val ALIGN_LEFT      = byteArrayOf(0x1B, 0x61, 0x00)
    val BOLD_ON         = byteArrayOf(0x1B, 0x45, 0x01)
    val BOLD_OFF        = byteArrayOf(0x1B, 0x45, 0x00)
    val DOUBLE_SIZE     = byteArrayOf(0x1B, 0x21, 0x30)
    val DOUBLE_WIDTH    = byteArrayOf(0x1B, 0x21, 0x20)
    val NORMAL_SIZE     = byteArrayOf(0x1B, 0x21, 0x00)
    private val SIZE_3X         = byteArrayOf(0x1D, 0x21, 0x22)
    private val SIZE_RST        = byteArrayOf(0x1D, 0x21, 0x00)
    val CUT             = byteArrayOf(0x1D, 0x56, 0x42, 0x05)
    val MARCA_SELLO     = byteArrayOf(0x1B, 0x7E)
    val KICK_CAJON      = byteArrayOf(0x1B, 0x70, 0x00, 0x19, 0xFA.toByte())

    /**
     * The count is a single byte, so it is clamped: 0 or a negative value feeds 1 line, and 300
     * feeds 255.
     */
    fun feedLines(n: Int): ByteArray = byteArrayOf(0x1B, 0x64, n.coerceIn(1, 255).toByte())

    fun formato(valor: BigDecimal): String = fmt.format(valor)

    /**
     * Scales the image to targetWidth dots, keeping the aspect ratio, then thresholds it into a
     * 1-bit raster block. For example, a 200x100 logo at 384 dots becomes 384x192, written as 48
     * bytes per row.
     */
    fun imagenARaster(imagen: BufferedImage, targetWidth: Int): ByteArray {
        val targetW = targetWidth.coerceAtLeast(1)
        // The height follows the width ratio and is truncated. It is raised to at least 1 because
        // BufferedImage rejects a zero dimension.
        val targetH = (imagen.height.toFloat() * targetW / imagen.width).toInt().coerceAtLeast(1)
        // ARGB keeps the alpha channel, so the loop below can composite transparent pixels onto
        // white.
        val escalada = BufferedImage(targetW, targetH, BufferedImage.TYPE_INT_ARGB)
        val g = escalada.createGraphics()
        g.setRenderingHint(
            RenderingHints.KEY_INTERPOLATION,
            RenderingHints.VALUE_INTERPOLATION_BILINEAR,
        )
        g.drawImage(imagen, 0, 0, targetW, targetH, null)
        g.dispose()

        // Each bit is one dot, so a row needs ceil(width/8) bytes. A width of 100 gives 13 bytes,
        // and the last 4 bits stay 0 (blank).
        val bytesPorFila = (targetW + 7) / 8
        val data = ByteArrayOutputStream()
        // After the four command bytes come the width in bytes and the height in dots, each as a
        // 16-bit little-endian pair. A width of 48 bytes is written as 48, 0.
        data.write(byteArrayOf(0x1D, 0x76, 0x30, 0x00))
        data.write(bytesPorFila and 0xFF)
        data.write((bytesPorFila shr 8) and 0xFF)
        data.write(targetH and 0xFF)
        data.write((targetH shr 8) and 0xFF)

        for (y in 0 until targetH) {
            for (bx in 0 until bytesPorFila) {
                var b = 0
                for (bit in 0 until 8) {
                    val x = bx * 8 + bit
                    if (x < targetW) {
                        val p = escalada.getRGB(x, y)
                        // Each channel is blended over white as c*a/255 + (255-a). A fully
                        // transparent pixel (a=0) becomes 255, white, and does not print; a=128
                        // with c=0 gives 127.
                        val a = (p ushr 24) and 0xFF
                        val r = (((p ushr 16) and 0xFF) * a) / 255 + (255 - a)
                        val gr = (((p ushr 8) and 0xFF) * a) / 255 + (255 - a)
                        val bl = ((p and 0xFF) * a) / 255 + (255 - a)
                        // These are the BT.601 luma weights. A luminance under 128 prints as a
                        // black dot.
                        val lum = 0.299 * r + 0.587 * gr + 0.114 * bl
                        // Bit 0 maps to 0x80, so the leftmost pixel of each group of 8 is the most
                        // significant bit.
                        if (lum.toInt() < 128) b = b or (0x80 shr bit)
                    }
                }
                data.write(b)
            }
        }
        return data.toByteArray()
    }

    /**
     * Only the exact value "MM_80" selects 48 columns; any other value falls back to 32.
     */
    fun anchoDe(config: ConfiguracionTicketResponse): Int = if (config.anchoPapel == "MM_80") W80 else W58

    /**
     * esCopiaInterna drops the logo, names, issuer data and observation, and adds a banner plus
     * the sale note. esCotizacion changes the title, the item layout and the footer, and skips
     * modality, barcode and voucher. generica renders QR and barcode as raster images. marcarSello
     * writes MARCA_SELLO just before the cut feed.
     */
    fun buildTicket(
        venta: VentaDetalleResponse,
        config: ConfiguracionTicketResponse,
        esCopiaInterna: Boolean = false,
        logo: BufferedImage? = null,
        infoEmpresa: InfoDocumentoEmpresaResponse? = null,
        agruparPorCategoria: Boolean = false,
        categoriaPorProducto: Map<Long, AgrupacionProducto> = emptyMap(),
        esCotizacion: Boolean = false,
        generica: Boolean = false,
        marcarSello: Boolean = false,
    ): ByteArray {
        val w = anchoDe(config)
        val sep = "-".repeat(w)
        val out = ByteArrayOutputStream()

        // Only a certified FEL counts. A FEL in any other state is ignored, and the ticket follows
        // the plain path for title, numbering and dates.
        val fel = venta.fel?.takeIf { it.estado == "CERTIFICADO" }
        val esFel = fel != null
        val anulada = venta.estadoVenta == "ANULADA"

        // INIT resets the printer first, then the code page is set so that the ISO-8859-1 bytes
        // print as the intended accented characters.
        out.cmd(INIT, CODEPAGE_LATIN)

        if (config.mostrarLogotipo && logo != null && !esCopiaInterna) {
            // The logo is limited to 576 dots on 80mm paper and 384 on 58mm, the same widths
            // puntos returns. LogoSizing.targetWidth gets the logo size and this limit.
            val maxDots = if (w >= W80) 576 else 384
            out.cmd(ALIGN_CENTER)
            out.write(imagenARaster(logo, LogoSizing.targetWidth(logo.width, logo.height, maxDots)))
            out.txt("\n")
        }

        // The internal copy starts with a banner and, when the sale has one, its comment shown as
        // a bold note.
        if (esCopiaInterna) {
            out.cmd(ALIGN_CENTER, BOLD_ON)
            out.ln("-- COPIA INTERNA --")
            out.cmd(BOLD_OFF)
            out.ln(sep)
            if (!venta.comentario.isNullOrBlank()) {
                out.cmd(ALIGN_LEFT, BOLD_ON)
                out.ln("NOTA: ${venta.comentario}")
                out.cmd(BOLD_OFF)
                out.ln(sep)
            }
        }

        // The main name is printed in double size and uppercase. The extra newline leaves a blank
        // line after it.
        val nombrePrincipal = EmisorTicket.nombrePrincipal(fel, infoEmpresa)
        if (!esCopiaInterna && !nombrePrincipal.isNullOrBlank()) {
            out.cmd(ALIGN_CENTER, DOUBLE_SIZE, BOLD_ON)
            out.ln(nombrePrincipal.uppercase())
            out.cmd(NORMAL_SIZE, BOLD_OFF)
            out.txt("\n")
        }

        if (!esCopiaInterna && esFel) {
            EmisorTicket.nombreSecundario(fel, infoEmpresa)?.let { nombreAlterno ->
                out.cmd(ALIGN_CENTER)
                wrapText(nombreAlterno, w).forEach { out.ln(it) }
            }
        }

        if (infoEmpresa != null && !esCopiaInterna) {
            // On a FEL, NIT and address print whenever EmisorTicket returns them. Otherwise each
            // needs its config flag. The phone always needs a non-blank value and
            // mostrarTelefonoEmpresa.
            val nit = EmisorTicket.nit(fel, infoEmpresa).takeIf { esFel || config.mostrarNitEmpresa }
            val dir = EmisorTicket.direccion(fel, infoEmpresa).takeIf { esFel || config.mostrarDireccionEmpresa }
            val tel = infoEmpresa.telefonoContacto?.takeIf { it.isNotBlank() }.takeIf { config.mostrarTelefonoEmpresa }
            if (nit != null || dir != null || tel != null) {
                out.cmd(ALIGN_CENTER)
                if (nit != null) out.ln("NIT: $nit")
                if (dir != null) wrapText(dir, w).forEach { out.ln(it) }
                if (tel != null) out.ln("Tel: $tel")
            }
        }

        out.cmd(ALIGN_LEFT)
        out.ln(sep)

        // The header text is printed as is, without wrapping.
        config.textoEncabezado?.takeIf { it.isNotBlank() }?.let {
            out.ln(it)
            out.ln(sep)
        }

        out.cmd(ALIGN_CENTER, BOLD_ON)
        if (esFel) out.ln("DOCUMENTO TRIBUTARIO ELECTRONICO")
        // The title comes from the DTE type on a FEL (esFel implies fel is non-null), is
        // "COTIZACION" on a quotation, and is the configured title otherwise.
        val titulo = if (esFel) RotuloDteFel.de(fel!!.tipoDte)
            else if (esCotizacion) "COTIZACION" else config.tituloTicket
        wrapText(titulo, w).forEach { out.ln(it) }
        // A FEL prints no global number here; its series and number come from appendFelId below.
        // Otherwise numeroDocumento is used, or "#" plus numeroInterno when it is null.
        if (!esFel && config.mostrarNumeroGlobal) {
            out.ln(venta.numeroDocumento ?: "#${venta.numeroInterno}")
        }
        if (anulada) out.ln("*** ${if (esFel) "DTE ANULADO" else "VENTA ANULADA"} ***")
        out.cmd(BOLD_OFF, ALIGN_LEFT)
        out.txt("\n")

        if (esFel) {
            appendFelId(fel!!, w) { out.ln(it) }
            out.txt("\n")
        }

        if (config.mostrarNumeroInternoDia) {
            out.ln(labelLine("N.DIA", venta.numeroDia.toString(), w))
        }

        // The customer name is taken from the FEL receptor first, then the sale receptor, then the
        // client name.
        val cliente = fel?.receptorNombre ?: venta.receptorNombre ?: venta.nombreCliente
        val refVenta = venta.nombreReferencia?.takeIf { it.isNotBlank() }
        when {
            // The reference replaces the customer line only on a non-FEL ticket whose customer
            // esConsumidorFinalTicket accepts. Otherwise any non-null customer is printed.
            fel == null && refVenta != null && esConsumidorFinalTicket(cliente) ->
                out.ln(labelLine("REFERENCIA", refVenta, w))
            cliente != null -> out.ln(labelLine("CLIENTE", cliente, w))
        }
        if (config.mostrarNitCliente) {
            venta.receptorNit?.takeIf { it.isNotBlank() }?.let { out.ln(labelLine("NIT", it, w)) }
        }
        (fel?.receptorDireccion ?: venta.receptorDireccion ?: venta.clienteDireccion)
            ?.takeIf { it.isNotBlank() }?.let { out.ln(labelLine("DIRECC.", it, w)) }
        // Quotations show no payment modality. ESTADO appears only when the modality is not
        // CONTADO and a payment state exists.
        if (!esCotizacion) {
            out.ln(labelLine("MODALIDAD", venta.modalidadPago, w))
            if (venta.modalidadPago != "CONTADO") {
                venta.pago?.estadoPago?.let { out.ln(labelLine("ESTADO", estadoPagoLabel(it), w)) }
            }
        }
        // The date and weekday appear only without a FEL, whose block prints the emission and
        // certification dates instead. fechaCreacion is used when fechaVenta is null.
        if (config.mostrarFechaHora && fel == null) {
            val iso = venta.fechaVenta ?: venta.fechaCreacion
            out.ln(labelLine("FECHA", fechaHora12h(iso), w))
            out.ln(labelLine("DIA", diaSemana(iso), w))
        }
        // Blank names count as absent. The seller is printed only when different from the cashier,
        // ignoring case, so "ana" and "ANA" print just CAJERO.
        if (config.mostrarNombreCajero) {
            val vendedor = venta.creadoPorNombre?.trim()?.ifBlank { null }
            val cajero = venta.confirmadoPorNombre?.trim()?.ifBlank { null }
            if (vendedor != null && !vendedor.equals(cajero, ignoreCase = true)) {
                out.ln(labelLine("VENDEDOR", nombreCorto(vendedor), w))
            }
            if (cajero != null) out.ln(labelLine("CAJERO", nombreCorto(cajero), w))
        }
        // On a non-FEL ticket the separator and observation are skipped for internal copies.
        if (!esCopiaInterna && !esFel) {
            venta.observacion?.takeIf { it.isNotBlank() }?.let {
                out.ln(sep)
                out.cmd(ALIGN_LEFT)
                out.ln("Obs: ${venta.observacion}")
            }
        }

        out.txt("\n")
        // A FEL keeps every line, while other tickets collapse combos first. sortedBy is stable
        // and puts a null comboId first, so lines sharing a comboId keep their order. Dispatch
        // grouping applies only to non-FEL tickets when requested.
        val lineasBase = venta.lineas.map { it.aLineaTicket() }
        val ordenado = (if (esFel) lineasBase else colapsarCombosParaTicket(lineasBase))
            .sortedBy { it.comboId }
            .let { lineas ->
                if (agruparPorCategoria && !esFel) ordenarLineasParaDespacho(lineas, categoriaPorProducto)
                else TicketOrdenado(lineas, emptySet())
            }

        // A quotation always uses its own layout. Otherwise the string from FormatoItemsTicket.de
        // picks "DETALLADO", "EXTENDIDO" or, for any other value, compact. Compact gets no command
        // sink, so it has no double-width heading.
        if (esCotizacion) {
            buildItemsCotizacion(
                ordenado.lineas,
                config,
                w,
                sep,
                { out.ln(it) },
                ordenado.separaciones,
            ) { out.write(it) }
        } else when (FormatoItemsTicket.de(config.formatoLineaItem, esFel)) {
            "DETALLADO" -> buildItemsDetallado(
                ordenado.lineas,
                config,
                w,
                sep,
                esFel,
                { out.ln(it) },
                ordenado.separaciones,
            ) { out.write(it) }
            "EXTENDIDO" -> buildItemsExtendido(
                ordenado.lineas,
                config,
                w,
                sep,
                esFel,
                { out.ln(it) },
                ordenado.separaciones,
            ) { out.write(it) }
            else -> buildItemsCompacto(
                ordenado.lineas,
                config,
                w,
                sep,
                esFel,
                { out.ln(it) },
                ordenado.separaciones,
            )
        }

        val total = venta.total.bd()
        val descuentoTotal = venta.totalDescuento.bd()
        val impuestoTotal = venta.totalImpuesto.bd()
        val hayDescuento = descuentoTotal > BigDecimal.ZERO
        // Pequeño contribuyente: no se desglosa el impuesto.
        val hayImpuesto = esFel && !RotuloDteFel.esPequenoContribuyente(fel!!.tipoDte) &&
            impuestoTotal > BigDecimal.ZERO
        if (hayDescuento || hayImpuesto) {
            if (hayImpuesto) out.ln(rightRow("SUBTOTAL", fmt.format(venta.subtotal.bd()), w))
            if (hayDescuento) out.ln(rightRow("DESCUENTO", "-${fmt.format(descuentoTotal)}", w))
            if (hayImpuesto) out.ln(rightRow("IMPUESTO", fmt.format(impuestoTotal), w))
            out.ln(sep)
        }
        // The total is printed in double size with a "Q" prefix. The amount in words follows in
        // normal size, wrapped to the width.
        out.cmd(ALIGN_CENTER, DOUBLE_SIZE)
        out.ln("TOTAL Q ${fmt.format(total)}")
        out.cmd(NORMAL_SIZE)
        out.ln("")
        wrapText("TOTAL EN LETRAS: ${MontoEnLetras.convertir(total)}", w).forEach { out.ln(it) }
        out.cmd(ALIGN_LEFT)

        // A quotation adds its validity date when one is set, then the non-receipt notice.
        if (esCotizacion) {
            venta.fechaVencimiento?.let { vence ->
                out.txt("\n")
                out.ln(rightRow("VALIDA HASTA", fechaCorta(vence), w))
            }
            out.txt("\n")
            out.cmd(ALIGN_CENTER, BOLD_ON)
            wrapText("COTIZACION - NO ES COMPROBANTE DE PAGO", w).forEach { out.ln(it) }
            out.cmd(BOLD_OFF)
            wrapText("Precios sujetos a cambio sin previo aviso", w).forEach { out.ln(it) }
            out.cmd(ALIGN_LEFT)
        }

        // Both lambdas write into the same stream, so the payment block lands right after the
        // totals or the quotation notice.
        bloquePago(venta, w, sep, { out.ln(it) }) { out.txt(it) }

        // On a FEL the order is footer text and contact, then the feed with optional mark, QR,
        // phrases, certifier and test banner. This puts the feed before the QR, unlike the non-FEL
        // footer.
        if (esFel) {
            out.txt("\n")
            out.cmd(ALIGN_LEFT)
            out.ln(sep)

            val telFel = config.mostrarTelefonoEnPie && infoEmpresa?.telefonoContacto?.isNotBlank() == true
            val mailFel = config.mostrarCorreoEnPie && infoEmpresa?.correoContacto?.isNotBlank() == true
            if (!config.textoPie.isNullOrBlank() || telFel || mailFel) {
                out.cmd(ALIGN_CENTER)
                config.textoPie?.takeIf { it.isNotBlank() }?.let { out.ln(it) }
                if (telFel) out.ln("Tel: ${infoEmpresa!!.telefonoContacto}")
                if (mailFel) out.ln(infoEmpresa!!.correoContacto!!)
                out.cmd(ALIGN_LEFT)
            }

            // When lineasCorte is 0 or negative there is no feed and no MARCA_SELLO.
            if (config.lineasCorte > 0) {
                if (marcarSello) out.cmd(MARCA_SELLO)
                out.cmd(feedLines(config.lineasCorte))
            }

            fel.qrTexto?.takeIf { it.isNotBlank() }?.let { qr ->
                out.cmd(ALIGN_CENTER)
                // The native QR uses module size 6 on 80mm and 5 on 58mm. Generic printers get a
                // raster image instead.
                out.write(if (generica) qrComoImagen(qr, w) else qrNativo(qr, if (w >= W80) 6 else 5))
                out.txt("\n")
                out.cmd(ALIGN_LEFT)
            }

            out.cmd(ALIGN_CENTER)
            fel.frases?.takeIf { it.isNotEmpty() }?.let { frases ->
                out.cmd(BOLD_ON)
                frases.forEach { frase -> wrapText(frase.uppercase(), w).forEach { out.ln(it) } }
                out.cmd(BOLD_OFF)
            }
            fel.certificadorNombre?.takeIf { it.isNotBlank() }
                ?.let { out.ln("CERTIFICADO POR $it") }
            fel.certificadorNit?.takeIf { it.isNotBlank() }
                ?.let { out.ln("NIT: $it") }
            out.cmd(ALIGN_LEFT)

            // The test-document banner depends only on the FEL environment being "PRUEBAS".
            if (fel.ambiente == "PRUEBAS") {
                out.txt("\n")
                out.cmd(ALIGN_CENTER, BOLD_ON)
                out.ln("DOCUMENTO DE PRUEBA")
                out.ln("SIN VALIDEZ FISCAL")
                out.cmd(BOLD_OFF, ALIGN_LEFT)
            }
        } else {
            val telPie = config.mostrarTelefonoEnPie && infoEmpresa?.telefonoContacto?.isNotBlank() == true
            val corPie = config.mostrarCorreoEnPie && infoEmpresa?.correoContacto?.isNotBlank() == true
            // En cotización no se imprime el texto de pie; solo el contacto de la empresa, si se configuró.
            val pie = config.textoPie?.takeIf { it.isNotBlank() }?.takeIf { !esCotizacion }
            if (pie != null || telPie || corPie) {
                out.txt("\n")
                out.cmd(ALIGN_CENTER)
                out.ln(sep)
                pie?.let { out.ln(it) }
                if (telPie) out.ln("Tel: ${infoEmpresa!!.telefonoContacto}")
                if (corPie) out.ln(infoEmpresa!!.correoContacto!!)
                out.cmd(ALIGN_LEFT)
            }
            if (config.lineasCorte > 0) {
                if (marcarSello) out.cmd(MARCA_SELLO)
                out.cmd(feedLines(config.lineasCorte))
            }
            // The legal footer is skipped on quotations and prints after the feed lines.
            if (!esCotizacion) {
                config.textoLegalPie?.takeIf { it.isNotBlank() }?.let {
                    out.cmd(ALIGN_CENTER)
                    out.ln(it)
                    out.cmd(ALIGN_LEFT)
                }
            }
        }

        // The barcode encodes venta.id. A null result from the codec prints nothing. The raster
        // path prints the code as a text line below; the native path writes no separate text line.
        if (config.mostrarQrEnPie && !esCotizacion) {
            VentaCodigoBarrasCodec.codificar(venta.id)?.let { codigo ->
                out.txt("\n")
                out.cmd(ALIGN_CENTER)
                if (generica) {
                    out.write(code128ComoImagen(codigo, w))
                    out.ln(codigo)
                } else {
                    out.write(code128Nativo(codigo, if (w >= W80) 90 else 72))
                    out.txt("\n")
                }
                out.cmd(ALIGN_LEFT)
            }
        }

        // CUT closes the main ticket. The voucher, when added, follows in the same byte array with
        // its own cut.
        out.cmd(CUT)

        if (!esCopiaInterna && !esCotizacion && config.imprimirResumenEntrega) {
            out.write(buildResumenEntregaBytes(venta, config, w))
        }

        return out.toByteArray()
    }

    /**
     * Writes nothing when the sale has no payment. Without a live payment, it prints only a credit
     * notice. A CONTADO sale gets one block by payment type. Any other modality with a first
     * payment gets an aligned abono/saldo block, the due date, a history of later payments and the
     * pending balance.
     */
    private fun bloquePago(
        venta: VentaDetalleResponse,
        w: Int,
        sep: String,
        ln: (String) -> Unit,
        txt: (String) -> Unit,
    ) {
        val pago = venta.pago ?: return
        val modalidad = venta.modalidadPago
        val primerAbono = pago.abonos.firstOrNull { !it.eliminado }

        // The due date is hidden on annulled sales and on fully paid ones.
        val mostrarVence = venta.estadoVenta != "ANULADA" && pago.estadoPago != "PAGADO"

        if (primerAbono == null) {
            if (modalidad == "CREDITO") {
                txt("\n")
                ln(rightRow("CREDITO", "SIN PAGO INICIAL", w))
                venta.fechaVencimiento?.let { if (mostrarVence) ln(rightRow("VENCE", fechaCorta(it), w)) }
            }
            return
        }

        if (modalidad == "CONTADO") {
            when (primerAbono.tipoPago) {
                "EFECTIVO" -> {
                    val efectStr = fmt.format(primerAbono.montoRecibido?.bd() ?: primerAbono.monto.bd())
                    val cambioStr = fmt.format(primerAbono.cambio?.bd() ?: BigDecimal.ZERO)
                    // 8 is the length of "EFECTIVO", the longer label. With w=32, "100.00"
                    // received and "12.50" change: maxVal is 6, blockW is 15, and 17 spaces of
                    // padding right-align the block under a 15-character underline.
                    val maxLbl = 8
                    val maxVal = maxOf(efectStr.length, cambioStr.length)
                    val blockW = maxLbl + 1 + maxVal
                    val bPad = " ".repeat((w - blockW).coerceAtLeast(0))
                    ln(bPad + "_".repeat(blockW))
                    ln(bPad + "EFECTIVO".padStart(maxLbl) + " " + efectStr.padStart(maxVal))
                    ln(bPad + "CAMBIO".padStart(maxLbl) + " " + cambioStr.padStart(maxVal))
                }
                "TARJETA" -> {
                    ln(rightRow("TARJETA", fmt.format(primerAbono.monto.bd()), w))
                    // References are cut to w-7 characters so that "  Ref: " (7 characters) plus
                    // the reference fit in one line.
                    primerAbono.terminacionTarjeta?.let { ln("  **** $it") }
                    primerAbono.referencia?.takeIf { it.isNotBlank() }?.let { ln("  Ref: ${it.take(w - 7)}") }
                }
                else -> {
                    // Underscores in the payment type become spaces, so "A_B" prints as "A B".
                    val label = primerAbono.tipoPago.replace("_", " ")
                    ln(rightRow(label, fmt.format(primerAbono.monto.bd()), w))
                    primerAbono.referencia?.takeIf { it.isNotBlank() }?.let { ln("  Ref: ${it.take(w - 7)}") }
                }
            }
            return
        }

        // The balance here is the total minus the first payment, so it shows the state right after
        // that payment, not pago.saldoPendiente. A total of 150 and a payment of 50 give "100.00".
        val abonoTotal = primerAbono.monto.bd()
        val saldoDespues = venta.total.bd() - abonoTotal
        val esEfectivo = primerAbono.tipoPago == "EFECTIVO"
        val montoRecibido = if (esEfectivo) (primerAbono.montoRecibido?.bd() ?: primerAbono.monto.bd()) else null
        val cambio = if (esEfectivo) (primerAbono.cambio?.bd() ?: BigDecimal.ZERO) else BigDecimal.ZERO

        val abonoStr = fmt.format(abonoTotal)
        // signum ignores scale, so a balance of 0.00 also drops the SALDO row.
        val saldoStr = if (saldoDespues.signum() != 0) fmt.format(saldoDespues) else null
        val efectStr = montoRecibido?.let { fmt.format(it) }
        val cambioStr = if (esEfectivo && cambio > BigDecimal.ZERO) fmt.format(cambio) else null

        // Labels and values are collected in matching order, and the widest of each sets the
        // block. With "50.00" and "100.00", maxLbl is 8 ("** SALDO") and maxVal is 6, so blockW is
        // 15.
        val etiquetas = listOfNotNull(
            "ABONO",
            if (saldoStr != null) "** SALDO" else null,
            if (efectStr != null) "EFECTIVO" else null,
            if (cambioStr != null) "CAMBIO" else null,
        )
        val valores = listOfNotNull(abonoStr, saldoStr, efectStr, cambioStr)
        val maxLbl = etiquetas.maxOf { it.length }
        val maxVal = valores.maxOf { it.length }
        val blockW = maxLbl + 1 + maxVal
        val bPad = " ".repeat((w - blockW).coerceAtLeast(0))

        fun bRow(lbl: String, valor: String) = bPad + lbl.padStart(maxLbl) + " " + valor.padStart(maxVal)

        ln(bRow("ABONO", abonoStr))
        if (saldoStr != null) {
            // The underline is twice the value width and is right-aligned on its own, not with the
            // block padding.
            val subrayado = maxVal * 2
            val bPadSub = " ".repeat((w - subrayado).coerceAtLeast(0))
            ln(bPadSub + "_".repeat(subrayado))
            ln(bRow("** SALDO", saldoStr))
        }
        efectStr?.let { ln(bRow("EFECTIVO", it)) }
        cambioStr?.let { ln(bRow("CAMBIO", it)) }
        venta.fechaVencimiento?.let {
            if (mostrarVence) {
                ln("")
                val venceStr = "VENCE: ${fechaCorta(it)}"
                ln(" ".repeat((w - venceStr.length).coerceAtLeast(0)) + venceStr)
            }
        }

        // primerAbono is non-null here, so the index is at least 0. Later live payments are sorted
        // by their fechaPago strings, and the date part before "T" is shown.
        val primerIdx = pago.abonos.indexOfFirst { !it.eliminado }
        val siguientes = pago.abonos.drop(primerIdx + 1).filter { !it.eliminado }.sortedBy { it.fechaPago }
        if (siguientes.isNotEmpty()) {
            ln(sep)
            ln("HISTORIAL DE ABONOS")
            for (abono in siguientes) {
                val fecha = abono.fechaPago.substringBefore("T")
                ln(rightRow("${fechaCorta(fecha)}  ${abono.tipoPago.replace("_", " ")}", fmt.format(abono.monto.bd()), w))
                abono.referencia?.takeIf { it.isNotBlank() }?.let { ln("  Ref: ${it.take(w - 7)}") }
            }
        }
        // This uses the server's pending balance, which can differ from saldoDespues once later
        // payments exist.
        if (pago.saldoPendiente.bd() > BigDecimal.ZERO) {
            ln(sep)
            ln(rightRow("SALDO PENDIENTE", fmt.format(pago.saldoPendiente.bd()), w))
        }
    }

    /**
     * The description gets whatever the fixed columns leave. At 48 columns with P.U. that is
     * 48-5-5-9-9-4 = 16; at 32 without it, 32-4-4-0-8-3 = 13. Amounts keep only their last
     * characters via takeLast, and descriptions keep their first.
     */
    private fun buildItemsCompacto(
        lineas: List<LineaTicket>,
        config: ConfiguracionTicketResponse,
        w: Int,
        sep: String,
        esFel: Boolean,
        ln: (String) -> Unit,
        separaciones: Set<Int> = emptySet(),
    ) {
        val hayPU = config.mostrarPrecioUnitario
        val wCant = if (w >= W80) 5 else 4
        val wSub = if (w >= W80) 9 else 8
        val wUnid = wCant
        val wPU = if (hayPU) wSub else 0
        val nSep = 3 + (if (hayPU) 1 else 0)
        val wDesc = (w - wCant - wUnid - wPU - wSub - nSep).coerceAtLeast(1)
        ln(sep)
        val hdr = buildString {
            append("%${wCant}s ".format("CANT"))
            append("%-${wUnid}s ".format(if (w >= W80) "UNID" else "UN"))
            append("%-${wDesc}s".format("DESCRIPCION"))
            if (hayPU) append(" %${wPU}s".format("P.U."))
            append(" %${wSub}s".format("TOTAL"))
        }
        ln(hdr)
        ln(sep)
        lineas.forEachIndexed { idx, linea ->
            if (idx in separaciones) ln("")
            // The presentation quantity is preferred. The unit prefers the abbreviation here,
            // while the detailed and extended layouts prefer the presentation name.
            val qty = CantidadTicket.columna(linea.cantidadPresentacion ?: linea.cantidad, wCant)
            val unit = linea.unidadMedidaAbreviatura ?: linea.presentacionNombre ?: ""
            val desc = linea.nombreTicket ?: linea.nombreProducto
            val row = buildString {
                append("%${wCant}s ".format(qty))
                append("%-${wUnid}s ".format(unit.take(wUnid)))
                append("%-${wDesc}s".format(desc.take(wDesc)))
                if (hayPU) append(" %${wPU}s".format(fmt.format(linea.precioUnitario).takeLast(wPU)))
                append(" %${wSub}s".format(fmt.format(linea.subtotal).takeLast(wSub)))
            }
            ln(row)
            // Line comments are never printed on a FEL. They are indented past the quantity column
            // with "> " and cut to the remaining width.
            if (!esFel && !linea.comentario.isNullOrBlank()) {
                val indent = " ".repeat(wCant + 1) + "> "
                ln(indent + linea.comentario.take(w - indent.length))
            }
            emitDesgloseSurtido(linea, w, wCant + 1, ln)
        }
        ln(sep)
    }

    private fun buildItemsDetallado(
        lineas: List<LineaTicket>,
        config: ConfiguracionTicketResponse,
        w: Int,
        sep: String,
        esFel: Boolean,
        ln: (String) -> Unit,
        separaciones: Set<Int> = emptySet(),
        cmd: (ByteArray) -> Unit,
    ) {
        // Base widths are set first, and any leftover width is split across the money columns. At
        // 48 columns the base is 42, so 6 is left and each money column becomes 11. At 32 the base
        // is 31, so the step is 0 and only TOTAL grows to 8.
        val is80 = w >= W80
        val wCant = if (is80) 5 else 4
        val wUnid = if (is80) 6 else 4
        var wPU = if (is80) 9 else 6
        var wDescu = if (is80) 9 else 6
        var wSub = if (is80) 9 else 7
        val sobra = w - (wCant + 1 + wUnid + 1 + wPU + 1 + wDescu + 1 + wSub)
        if (sobra > 0) {
            val paso = sobra / 3
            wPU += paso; wDescu += paso; wSub += sobra - 2 * paso
        }
        cmd(ALIGN_CENTER)
        cmd(DOUBLE_WIDTH)
        ln("DESCRIPCION")
        cmd(NORMAL_SIZE)
        cmd(ALIGN_LEFT)
        ln(sep)
        ln(buildString {
            append("%${wCant}s ".format("CANT"))
            append("%-${wUnid}s ".format(if (is80) "UNID" else "UN"))
            append("%${wPU}s ".format("P.U."))
            append("%${wDescu}s ".format("DESCU."))
            append("%${wSub}s".format("TOTAL"))
        })
        ln(sep)
        lineas.forEachIndexed { idx, linea ->
            if (idx in separaciones) ln("")
            val codPre = if (config.mostrarCodigoProducto && !linea.codigoInterno.isNullOrBlank()) "${linea.codigoInterno} " else ""
            wrapText(codPre + linea.nombreProducto, w).forEach { ln(it) }
            val qty = CantidadTicket.columna(linea.cantidadPresentacion ?: linea.cantidad, wCant)
            val unit = linea.presentacionNombre ?: linea.unidadMedidaAbreviatura ?: ""
            val descu = linea.descuento ?: BigDecimal.ZERO
            // The discount column stays blank when the line has no discount.
            val descuStr = if (descu > BigDecimal.ZERO) "-${fmt.format(descu)}" else ""
            ln(buildString {
                append("%${wCant}s ".format(qty))
                append("%-${wUnid}s ".format(unit.take(wUnid)))
                append("%${wPU}s ".format(fmt.format(linea.precioUnitario).takeLast(wPU)))
                append("%${wDescu}s ".format(descuStr.takeLast(wDescu)))
                append("%${wSub}s".format(fmt.format(linea.subtotal).takeLast(wSub)))
            })
            if (!esFel && !linea.comentario.isNullOrBlank()) {
                val indent = " ".repeat(wCant + 1) + "> "
                ln(indent + linea.comentario.take(w - indent.length))
            }
            emitDesgloseSurtido(linea, w, SANGRIA_DESGLOSE_HIJO, ln)
        }
        ln(sep)
    }

    /**
     * Each item shows its name, then quantity x list price. The gap between list price times
     * quantity and the subtotal prints as a discount or a surcharge. Price 10, quantity 3 and
     * subtotal 27 give "Descuento -3.00 (1.00 c/u)". The per-unit part appears only when the
     * quantity exceeds 1.
     */
    private fun buildItemsCotizacion(
        lineas: List<LineaTicket>,
        config: ConfiguracionTicketResponse,
        w: Int,
        sep: String,
        ln: (String) -> Unit,
        separaciones: Set<Int>,
        cmd: (ByteArray) -> Unit,
    ) {
        cmd(ALIGN_CENTER)
        cmd(DOUBLE_WIDTH)
        ln("DETALLE")
        cmd(NORMAL_SIZE)
        cmd(ALIGN_LEFT)
        ln(sep)
        lineas.forEachIndexed { idx, linea ->
            if (idx in separaciones) ln("")
            val codPre = if (config.mostrarCodigoProducto && !linea.codigoInterno.isNullOrBlank()) "${linea.codigoInterno} " else ""
            wrapText(codPre + linea.nombreProducto, w).forEach { ln(it) }
            val qtyMoney = linea.cantidadPresentacion ?: linea.cantidad
            val qty = CantidadTicket.fraccion(qtyMoney)
            // The unit defaults to "UNIDAD" and is always uppercase.
            val unit = (linea.presentacionNombre ?: linea.unidadMedidaAbreviatura ?: "UNIDAD").uppercase()
            val precioReal = linea.precioLista ?: linea.precioUnitario
            val descLine = (precioReal * qtyMoney) - linea.subtotal
            if (descLine.signum() != 0) {
                ln("  $qty $unit x ${fmt.format(precioReal)}")
                val esDesc = descLine.signum() > 0
                val monto = if (esDesc) descLine else descLine.negate()
                val perUnit = if (qtyMoney > BigDecimal.ONE) {
                    val unitPrice = monto.divide(qtyMoney, 2, RoundingMode.HALF_UP)
                    " (${fmt.format(unitPrice)} c/u)"
                } else ""
                val etiqueta = if (esDesc) "  Descuento -${fmt.format(monto)}$perUnit"
                               else "  Recargo +${fmt.format(monto)}$perUnit"
                ln(rightRow(etiqueta, fmt.format(linea.subtotal), w))
            } else {
                val izq = "  $qty $unit x ${fmt.format(precioReal)}"
                ln(rightRow(izq, fmt.format(linea.subtotal), w))
            }
            emitDesgloseSurtido(linea, w, SANGRIA_DESGLOSE_HIJO, ln)
        }
        ln(sep)
    }

    /**
     * Each item gets a separator, its wrapped name and rows split into two halves: text on the
     * left is cut to half the width, and the right half comes from rCol. At 48 columns each half
     * is 24.
     */
    private fun buildItemsExtendido(
        lineas: List<LineaTicket>,
        config: ConfiguracionTicketResponse,
        w: Int,
        sep: String,
        esFel: Boolean,
        ln: (String) -> Unit,
        separaciones: Set<Int> = emptySet(),
        cmd: (ByteArray) -> Unit,
    ) {
        cmd(ALIGN_CENTER)
        cmd(DOUBLE_WIDTH)
        ln("DESCRIPCION")
        cmd(NORMAL_SIZE)
        cmd(ALIGN_LEFT)
        val half = w / 2
        lineas.forEachIndexed { idx, linea ->
            if (idx in separaciones) ln("")
            ln(sep)
            val codPre = if (config.mostrarCodigoProducto && !linea.codigoInterno.isNullOrBlank()) "${linea.codigoInterno} " else ""
            wrapText(codPre + linea.nombreProducto, w).forEach { ln(it) }
            val cantBase = linea.cantidadPresentacion ?: linea.cantidad
            val unit = linea.presentacionNombre ?: linea.unidadMedidaAbreviatura ?: ""
            val unitSuf = if (unit.isNotBlank()) " $unit" else ""
            val descu = linea.descuento ?: BigDecimal.ZERO
            val hayDescu = descu > BigDecimal.ZERO
            // The final unit price is the subtotal divided by the quantity, rounded half-up to 2
            // decimals. It is computed only when there is a discount and a positive quantity.
            val precioFinal = if (hayDescu && cantBase > BigDecimal.ZERO)
                linea.subtotal.divide(cantBase, 2, RoundingMode.HALF_UP) else null
            ln(String.format("%-${half}s%s", "  CANT: ${CantidadTicket.fraccion(cantBase)}$unitSuf".take(half), rCol("P.UNIT: ", fmt.format(linea.precioUnitario), half)))
            if (hayDescu) {
                ln(String.format("%-${half}s%s", "  DESCU: -${fmt.format(descu)}".take(half), rCol("P.FINAL: ", precioFinal?.let { fmt.format(it) } ?: "", half)))
            }
            ln(String.format("%-${half}s%s", "", rCol("SUBTOTAL: ", fmt.format(linea.subtotal), half)))
            if (!esFel && !linea.comentario.isNullOrBlank()) {
                ln("  > ${linea.comentario.take(w - 4)}")
            }
            emitDesgloseSurtido(linea, w, SANGRIA_DESGLOSE_HIJO, ln)
        }
        ln(sep)
    }

    /**
     * Prints nothing when the line has no breakdown. Each component is wrapped to the width minus
     * the "- " prefix, and continuation lines are indented to align under the text. With indent 2
     * at 32 columns the prefix is 4 characters, leaving 28.
     */
    private fun emitDesgloseSurtido(linea: LineaTicket, w: Int, sangria: Int, ln: (String) -> Unit) {
        val comps = linea.desgloseSurtido ?: return
        val prefix = " ".repeat(sangria) + "- "
        val indent = " ".repeat(prefix.length)
        val avail = (w - prefix.length).coerceAtLeast(1)
        comps.forEach { comp ->
            val partes = wrapText(surtidoComponenteTexto(comp), avail)
            ln(prefix + partes.first())
            partes.drop(1).forEach { ln(indent + it) }
        }
    }

    /**
     * Builds a separate slip with its own feed and cut, showing the day number in large size plus
     * customer, total, item count, delivery date and observation.
     */
    private fun buildResumenEntregaBytes(
        venta: VentaDetalleResponse,
        config: ConfiguracionTicketResponse,
        w: Int,
    ): ByteArray {
        val sep = "-".repeat(w)
        val out = ByteArrayOutputStream()
        val cliente = venta.receptorNombre ?: venta.nombreCliente
        // The count is the number of sale lines, not units. 1 gives "1 producto", and 0 or 2 give
        // "productos".
        val n = venta.lineas.size

        out.cmd(ALIGN_CENTER)
        out.ln(sep)
        out.cmd(BOLD_ON)
        out.ln(config.tituloTicket)
        out.ln("VOUCHER")
        out.cmd(BOLD_OFF)
        out.ln(fechaHora12h(venta.fechaVenta ?: venta.fechaCreacion))
        out.ln(sep)

        out.cmd(SIZE_3X)
        out.ln("No. ${venta.numeroDia}")
        // Both size modes are reset so that the rest of the slip prints in normal size.
        out.cmd(SIZE_RST, NORMAL_SIZE)

        out.ln(sep)
        out.cmd(ALIGN_LEFT)
        if (!cliente.isNullOrBlank()) out.ln(labelLine("CLIENTE", cliente, w))
        out.ln(labelLine("TOTAL", fmt.format(venta.total.bd()), w))
        out.ln(labelLine("ITEMS", "$n producto${if (n != 1) "s" else ""}", w))
        venta.fechaEntrega?.takeIf { it.isNotBlank() }?.let { out.ln(labelLine("ENTREGA", fechaHora12h(it), w)) }
        venta.observacion?.takeIf { it.isNotBlank() }?.let { out.ln(labelLine("OBS", it, w)) }
        out.ln(sep)
        out.cmd(ALIGN_CENTER)
        out.ln("Presente para recoger su pedido")
        out.ln(sep)
        out.cmd(feedLines(3))
        out.cmd(CUT)

        return out.toByteArray()
    }

    /**
     * Each field is skipped when missing or blank, and dates go through fechaHora12h. felCampo
     * moves long values to indented lines below their title.
     */
    private fun appendFelId(fel: FelResponse, w: Int, ln: (String) -> Unit) {
        fel.serie?.takeIf { it.isNotBlank() }?.let { felCampo("SERIE", it, w).forEach(ln) }
        fel.numero?.takeIf { it.isNotBlank() }?.let { felCampo("NUMERO", it, w).forEach(ln) }
        fel.uuidAutorizacion?.takeIf { it.isNotBlank() }?.let { felCampo("NUMERO DE AUTORIZACION", it, w).forEach(ln) }
        fel.fechaEmision?.let { felCampo("FECHA DE EMISION", fechaHora12h(it), w).forEach(ln) }
        fel.fechaCertificacion?.let { felCampo("FECHA CERTIFICACION", fechaHora12h(it), w).forEach(ln) }
        fel.serieAdmin?.takeIf { it.isNotBlank() }?.let { felCampo("SERIE ADMINISTRATIVA", it, w).forEach(ln) }
        fel.numeroAdmin?.takeIf { it.isNotBlank() }?.let { felCampo("NUMERO ADMINISTRATIVO", it, w).forEach(ln) }
    }

    // Título y valor en una línea si caben; si no, el valor va debajo con sangría.
    private fun felCampo(titulo: String, valor: String, w: Int): List<String> {
        val inline = "$titulo: $valor"
        // At 32 columns, "NUMERO DE AUTORIZACION: " plus a long identifier overflows, so the title
        // gets its own line and the value wraps at 30 characters behind two spaces.
        if (inline.length <= w) return listOf(inline)
        return buildList {
            add("$titulo:")
            wrapText(valor, (w - 2).coerceAtLeast(1)).forEach { add("  $it") }
        }
    }

    /**
     * Text that fits is returned unchanged, without trimming. Longer text breaks at the last space
     * within the width, or hard-breaks at the width when there is none. "HOLA MUNDO CRUEL" at
     * width 10 gives "HOLA", "MUNDO", "CRUEL".
     */
    fun wrapText(text: String, width: Int): List<String> {
        if (text.length <= width) return listOf(text)
        val lines = mutableListOf<String>()
        var remaining = text.trim()
        while (remaining.length > width) {
            val idx = remaining.take(width).lastIndexOf(' ')
            val breakAt = if (idx > 0) idx else width
            lines += remaining.take(breakAt)
            remaining = remaining.drop(breakAt).trimStart()
        }
        if (remaining.isNotEmpty()) lines += remaining
        return lines
    }

    /**
     * The value is right-aligned in the space after the label. When both don't fit, only the
     * rightmost width characters of label plus value are kept.
     */
    private fun rCol(label: String, valor: String, width: Int): String {
        val avail = width - label.length
        return if (avail >= valor.length) label + valor.padStart(avail)
               else (label + valor).takeLast(width)
    }

    /**
     * The label is cut and padded to w - len(valor) - 1 characters, and the value ends at the
     * right edge. "TOTAL" and "10.00" at w=32 give a 26-character label field. valor must be
     * shorter than w, because take rejects a negative count.
     */
    fun rightRow(label: String, valor: String, w: Int): String {
        val pad = w - valor.length - 1
        return label.take(pad).padEnd(pad) + " " + valor
    }

    /**
     * The label is padded to 9 characters and followed by ": ", an 11-character prefix;
     * "REFERENCIA" makes it 12. Wrapped continuation lines are joined with embedded newlines and
     * indented under the value, so one ln call may print several lines.
     */
    fun labelLine(label: String, valor: String, w: Int): String {
        val prefix = label.padEnd(9) + ": "
        val lineas = wrapText(valor, (w - prefix.length).coerceAtLeast(1))
        val indent = " ".repeat(prefix.length)
        return buildString {
            append(prefix).append(lineas.first())
            lineas.drop(1).forEach { append("\n").append(indent).append(it) }
        }
    }

    /**
     * The text is sent as UTF-8. The stored length counts the three bytes after the length field
     * plus the data, written little-endian. The module size is clamped to 1..16.
     */
    fun qrNativo(texto: String, modulo: Int): ByteArray {
        val datos = texto.toByteArray(Charsets.UTF_8)
        val len = datos.size + 3
        return ByteArrayOutputStream().apply {
            write(byteArrayOf(0x1D, 0x28, 0x6B, 0x04, 0x00, 0x31, 0x41, 0x32, 0x00))
            write(byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x43, modulo.coerceIn(1, 16).toByte()))
            write(byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x45, 0x31))
            write(byteArrayOf(0x1D, 0x28, 0x6B, (len and 0xFF).toByte(), ((len shr 8) and 0xFF).toByte(), 0x31, 0x50, 0x30))
            write(datos)
            write(byteArrayOf(0x1D, 0x28, 0x6B, 0x03, 0x00, 0x31, 0x51, 0x30))
        }.toByteArray()
    }

    /**
     * The data is "{B" plus the code. The single length byte counts those two prefix characters,
     * and the height is clamped to 1..255.
     */
    fun code128Nativo(codigo: String, alto: Int): ByteArray {
        val datos = "{B$codigo".toByteArray(Charsets.US_ASCII)
        return ByteArrayOutputStream().apply {
            write(byteArrayOf(0x1D, 0x68, alto.coerceIn(1, 255).toByte()))
            write(byteArrayOf(0x1D, 0x77, 0x02))
            write(byteArrayOf(0x1D, 0x48, 0x02))
            write(byteArrayOf(0x1D, 0x6B, 0x49, datos.size.toByte()))
            write(datos)
        }.toByteArray()
    }

    private fun puntos(w: Int) = if (w >= W80) 576 else 384

    /**
     * The QR is 264 dots wide on 80mm paper and 216 on 58mm, rastered at its own width. A null
     * image yields an empty array, so nothing prints.
     */
    fun qrComoImagen(texto: String, w: Int): ByteArray {
        val img = qrImagen(texto, if (w >= W80) 264 else 216) ?: return ByteArray(0)
        return imagenARaster(img, img.width)
    }

    fun code128ComoImagen(codigo: String, w: Int): ByteArray {
        // The barcode is 80% of the printable dots: 460 on 80mm paper and 307 on 58mm.
        val img = codigoBarrasImagen(codigo, (puntos(w) * 0.8).toInt(), if (w >= W80) 90 else 72) ?: return ByteArray(0)
        return imagenARaster(img, img.width)
    }

    /**
     * Turns "YYYY-MM-DD..." into "DD/MM/YYYY". Input that is too short throws on substring, and
     * the original string is returned.
     */
    fun fechaCorta(iso: String): String = try {
        "${iso.substring(8, 10)}/${iso.substring(5, 7)}/${iso.substring(0, 4)}"
    } catch (_: Exception) { iso }

    /**
     * Unknown states are printed as received.
     */
    private fun estadoPagoLabel(estado: String): String = when (estado) {
        "PAGADO" -> "TOTALMENTE PAGADA"
        "PENDIENTE" -> "PENDIENTE DE PAGO"
        "PARCIAL" -> "PAGO PARCIAL"
        "INCOBRABLE" -> "INCOBRABLE"
        else -> estado
    }

    /**
     * Only the first 10 characters are parsed as an ISO date. Unparseable input yields an empty
     * string.
     */
    private fun diaSemana(iso: String): String = try {
        when (LocalDate.parse(iso.take(10)).dayOfWeek) {
            DayOfWeek.MONDAY -> "LUNES"
            DayOfWeek.TUESDAY -> "MARTES"
            DayOfWeek.WEDNESDAY -> "MIERCOLES"
            DayOfWeek.THURSDAY -> "JUEVES"
            DayOfWeek.FRIDAY -> "VIERNES"
            DayOfWeek.SATURDAY -> "SABADO"
            DayOfWeek.SUNDAY -> "DOMINGO"
            else -> ""
        }
    } catch (_: Exception) { "" }

    /**
     * Hour 0 becomes 12 AM, 12 stays 12 PM and 13 becomes 1 PM, so "YYYY-MM-DDT13:05" gives
     * "DD/MM/YYYY  01:05 PM". Malformed input returns its first 16 characters.
     */
    fun fechaHora12h(iso: String): String = try {
        val s = iso.replace("T", " ")
        val h24 = s.substring(11, 13).toInt()
        val min = s.substring(14, 16)
        val ampm = if (h24 < 12) "AM" else "PM"
        val h12 = when {
            h24 == 0 -> 12
            h24 > 12 -> h24 - 12
            else -> h24
        }
        "${s.substring(8, 10)}/${s.substring(5, 7)}/${s.substring(0, 4)}  ${String.format(Locale.US, "%02d:%s %s", h12, min, ampm)}"
    } catch (_: Exception) { iso.take(16) }

    /**
     * The test page sends no code page command, and all its text is plain ASCII.
     */
    fun paginaPrueba(): ByteArray = ByteArrayOutputStream().apply {
        write(INIT)
        write(ALIGN_CENTER)
        write("================================\n".toByteArray(CHARSET))
        write("   PRUEBA DE IMPRESION\n".toByteArray(CHARSET))
        write("     TiendaApp SaaS\n".toByteArray(CHARSET))
        write("================================\n".toByteArray(CHARSET))
        write(ALIGN_LEFT)
        write("\nConexion:  OK\n".toByteArray(CHARSET))
        write(feedLines(3))
        write(CUT)
    }.toByteArray()

    /**
     * cmd writes raw bytes, txt encodes text with CHARSET, and ln is txt with a trailing newline.
     */
    private fun ByteArrayOutputStream.cmd(vararg b: ByteArray) { b.forEach { write(it) } }
    private fun ByteArrayOutputStream.txt(s: String) { write(s.toByteArray(CHARSET)) }
    private fun ByteArrayOutputStream.ln(s: String) { txt(s + "\n") }
}
