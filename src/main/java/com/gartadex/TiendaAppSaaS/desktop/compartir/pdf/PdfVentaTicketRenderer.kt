/*
 * Renders a sale or quotation as a single-page PDF receipt about 80 mm wide. buildItems walks the
 * sale, ticket configuration and company data and appends rows to an ordered list of Item values:
 * text, dashed dividers, spacers, logo, QR and barcode images. buildFelInferiorItems adds the
 * footer for certified electronic documents. render sums itemH over that list to size the page,
 * then drawItems paints the rows top to bottom with the same itemH, so both must agree on every
 * height. Text widths measured through the shared fuentes object drive wrapping and the choice
 * between one-line and two-line label fields.
 */
package com.gartadex.TiendaAppSaaS.desktop.compartir.pdf

import com.gartadex.TiendaAppSaaS.core.util.codigo.VentaCodigoBarrasCodec
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.CantidadTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.EmisorTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.FormatoItemsTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.LogoSizing
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.MontoEnLetras
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.RotuloDteFel
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.aLineaTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.bd
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.colapsarCombosParaTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.nombreCorto
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.surtidoComponenteTexto
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FelResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import org.apache.pdfbox.pdmodel.PDDocument

/**
 * Renderiza los comprobantes como PDF angosto (~80 mm) con PDFBox ([LienzoPdf]):
 * [buildItems] arma el modelo de líneas (logo centrado, encabezado, folio, campos,
 * ítems con wrap, totales, pie/QR) y [drawItems] lo dibuja.
 *
 * Escala: 2.8346 pt/mm; PW=227pt; M=12pt; CW=203pt; SZ=8pt; LH=12pt.
 */
object PdfVentaTicketRenderer {

    /**
     * US symbols fix the separators regardless of the machine locale, so 1234.5 always prints as
     * "1,234.50".
     */
    private val fmt = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US))

    // ── Lienzo del comprobante ─────────────────────────────────────────────────
    private const val PW = 227f   // ancho portable ~80 mm × 2.8346 pt/mm
    /**
     * Also used as top and bottom padding when render computes the page height.
     */
    private const val M  = 12f    // margen
    private const val CW = PW - 2 * M   // ancho de contenido (203 pt)

    // ── Tipografía base del cuerpo ─────────────────────────────────────────────
    private const val SZ       = 8f    // cuerpo (ítems, campos, detalle)
    private const val SZ_SMALL = 7f    // datos de empresa
    private const val SZ_TITLE = 13f   // título / nombre negocio
    private const val SZ_BIG   = 13f   // tamaño "TOTAL Q" (negrita grande)
    /**
     * Applies only to Txt rows at SZ or smaller; larger sizes use 1.5 times the font size in
     * itemH.
     */
    private const val LH = 12f         // interlinea de una línea de texto
    private const val SEP = 8f         // altura de la línea divisoria
    private const val SP  = 4f         // espacio vertical entre bloques
    /**
     * The QR is drawn as a square of this side; itemH adds SEP on top of it for spacing.
     */
    private const val QR_SIZE = 110f   // tamaño del QR en los DTE (pt PDF)

    /**
     * A single instance both measures text in wrapText/addCampoTexto and is handed to LienzoPdf
     * for drawing, so wrapping is computed with the same metrics used to paint.
     */
    private val fuentes = FuentesPdf(true)

    /** Ítem del modelo de líneas del comprobante. */
    private sealed class Item {
        // When center is true only left is drawn, centered, and right is ignored; otherwise a
        // non-blank right is drawn right-aligned at the right margin. sz sets both the font size
        // and, through itemH, the row height.
        data class Txt(
            val left: String, val right: String = "",
            val center: Boolean = false, val bold: Boolean = false,
            val sz: Float = SZ
        ) : Item()
        // Sep draws a dashed rule centered in its band, while Sp draws nothing and only advances
        // the cursor.
        object Sep : Item()
        object Sp : Item()
        data class BigTxt(val text: String) : Item()               // texto grande (TOTAL)
        data class Logo(val bitmap: BufferedImage) : Item()        // logo de la empresa
        data class Qr(val bitmap: BufferedImage) : Item()          // QR del DTE
        data class Barcode(val bitmap: BufferedImage) : Item()     // código de barras del ticket
    }

    /**
     * Gives the vertical space each row consumes; drawItems advances by exactly this value, and
     * render sums it for the page height. Txt at 13 pt takes 19.5 pt, while 7 or 8 pt rows take
     * LH=12. For a 480×90 barcode bitmap the height is 90×(203/480)≈38.06, plus 8, giving ≈46.06.
     */
    private fun itemH(item: Item): Float = when (item) {
        is Item.Txt     -> if (item.sz > SZ) item.sz * 1.5f else LH
        is Item.Sep     -> SEP
        is Item.Sp      -> SP
        is Item.BigTxt  -> 26f
        is Item.Logo    -> {  // tamaño por TAMAÑO REAL (fracción del ancho de columna); el alto sigue la proporción del asset
            // coerceAtLeast(1) keeps a zero-height bitmap from dividing by zero. Width is scaled
            // to CW times whatever fraction LogoSizing returns for this aspect ratio, and height
            // follows proportionally. For a 400×200 logo and a fraction of 0.5 this gives dw=101.5
            // and a height of 50.75+8.
            val ratio = item.bitmap.width.toFloat() / item.bitmap.height.coerceAtLeast(1)
            val dw = CW * LogoSizing.widthFraction(ratio)
            item.bitmap.height * (dw / item.bitmap.width) + SEP
        }
        is Item.Qr      -> QR_SIZE + SEP
        is Item.Barcode -> item.bitmap.height * (CW / item.bitmap.width.toFloat()) + SEP
    }

    /**
     * Punto de entrada: arma el modelo con [buildItems] y lo dibuja en una página de alto
     * ajustado al contenido. Con [esCotizacion]=true agrega una marca diagonal "COTIZACION".
     */
    fun render(
        venta: VentaDetalleResponse,
        config: ConfiguracionTicketResponse,
        infoEmpresa: InfoDocumentoEmpresaResponse?,
        logo: BufferedImage?,
        esCotizacion: Boolean = false
    ): ByteArray {
        // The logo is used only when the configuration enables it and an image was supplied, and
        // it is passed through aGrises first. Otherwise no Logo row is produced.
        val logoG = if (config.mostrarLogotipo && logo != null) aGrises(logo) else null
        val items = buildItems(venta, config, infoEmpresa, logoG, esCotizacion)
        // Example: rows summing to 300.5 give 12+300.5+12=324.5, truncated to 324. Very short
        // tickets are raised to 120 pt.
        val pageH = (M + items.sumOf { itemH(it).toDouble() } + M).toInt().coerceAtLeast(120).toFloat()

        // The diagonal watermark is drawn after all rows, so it overlays them. Saving happens only
        // after the LienzoPdf block has closed.
        PDDocument().use { doc ->
            LienzoPdf(doc, PW, pageH, fuentes).use { c ->
                drawItems(c, items)
                // Marca diagonal de cotización
                if (esCotizacion) c.textoGirado(PW / 2f, pageH / 2f, -35f, 32, listOf(
                    Triple("COTIZACION", 34f, 4f)
                ), rgb(140, 140, 150))
            }
            // The return exits render from inside the inline use lambda, and use still closes the
            // document afterwards.
            ByteArrayOutputStream().also { doc.save(it) }.let { return it.toByteArray() }
        }
    }

    // ─── Construcción del modelo de líneas ────────────────────────────────────
    private fun buildItems(
        v: VentaDetalleResponse,
        c: ConfiguracionTicketResponse,
        info: InfoDocumentoEmpresaResponse?,
        logo: BufferedImage?,
        esCotizacion: Boolean = false
    ): List<Item> {
        val out = mutableListOf<Item>()
        // Only a certified FEL counts; a FEL object in any other estado is treated exactly like a
        // plain POS sale everywhere below.
        val fel = v.fel?.takeIf { f -> f.estado == "CERTIFICADO" }
        val esFel = fel != null
        // Records the list size before the header so the divider after it is added only if at
        // least one header row was emitted.
        val antes = out.size

        // Logotipo del negocio
        if (logo != null) { out += Item.Sp; out += Item.Logo(logo) }

        // Encabezado de empresa
        val nombrePrincipal = EmisorTicket.nombrePrincipal(fel, info)
        // The main name is uppercased and printed in the title size; it is skipped when null or
        // blank.
        if (!nombrePrincipal.isNullOrBlank()) {
            out += Item.Sp; out += Item.Txt(nombrePrincipal.uppercase(), center = true, bold = true, sz = SZ_TITLE)
        }
        // The secondary name appears only on FEL documents, wrapped to the column width in the
        // small size.
        if (esFel) EmisorTicket.nombreSecundario(fel, info)?.let { rep ->
            wrapText(rep.uppercase(), CW, SZ_SMALL).forEach { out += Item.Txt(it, center = true, sz = SZ_SMALL) }
        }
        info?.let { e ->
            val nit = EmisorTicket.nit(fel, e)?.takeIf { esFel || c.mostrarNitEmpresa }
            val dir = EmisorTicket.direccion(fel, e)?.takeIf { esFel || c.mostrarDireccionEmpresa }
            // The phone needs its flag even on FEL documents.
            val tel = e.telefonoContacto?.takeIf { it.isNotBlank() && c.mostrarTelefonoEmpresa }
            if (nit != null) out += Item.Txt("NIT: $nit", center = true, sz = SZ_SMALL)
            if (dir != null) wrapText(dir, CW, SZ_SMALL).forEach { out += Item.Txt(it, center = true, sz = SZ_SMALL) }
            if (tel != null) out += Item.Txt("Tel: $tel", center = true, sz = SZ_SMALL)
        }

        // Separador + encabezado personalizado
        if (out.size > antes) { out += Item.Sp; out += Item.Sep }
        // Each line of the custom header becomes its own centered row, and the block is closed
        // with a divider.
        c.textoEncabezado?.takeIf { it.isNotBlank() }?.let { t ->
            t.lines().forEach { out += Item.Txt(it, center = true) }; out += Item.Sep
        }

        // Título + folio
        if (fel != null) {
            // FEL documents show a fixed caption plus the DTE type label from RotuloDteFel,
            // wrapped and bold.
            out += Item.Txt("DOCUMENTO TRIBUTARIO ELECTRONICO", center = true, sz = SZ_SMALL)
            wrapText(RotuloDteFel.de(fel.tipoDte), CW, SZ).forEach { out += Item.Txt(it, center = true, bold = true) }
        } else {
            // A quotation always titles itself COTIZACION, overriding the configured ticket title.
            val tituloPos = if (esCotizacion) "COTIZACION" else c.tituloTicket
            out += Item.Txt(tituloPos, center = true, bold = true, sz = SZ_TITLE)
        }
        // The cancellation notice is chosen by whether a certified FEL exists, not by the sale
        // type.
        if (v.estadoVenta == "ANULADA") {
            out += Item.Sp
            out += Item.Txt(
                if (fel != null) "*** DTE ANULADO ***" else "*** VENTA ANULADA ***",
                center = true, bold = true
            )
        }

        // Campos del documento
        out += Item.Sp
        // Each FEL field is added only when present and non-blank. The authorization UUID goes on
        // its own lines because it rarely fits beside its label.
        if (fel != null) {
            fel.serie?.takeIf { it.isNotBlank() }?.let { out += Item.Txt("SERIE:", it) }
            fel.numero?.takeIf { it.isNotBlank() }?.let { out += Item.Txt("NÚMERO:", it) }
            fel.uuidAutorizacion?.takeIf { it.isNotBlank() }?.let { uuid ->
                out += Item.Txt("NÚMERO DE AUTORIZACIÓN:")
                wrapText(uuid, CW, SZ).forEach { out += Item.Txt(it) }
            }
            fel.fechaEmision?.let { out += Item.Txt("FECHA DE EMISIÓN:", formatFechaHora(it)) }
            fel.fechaCertificacion?.let { out += Item.Txt("FECHA CERTIFICACIÓN:", formatFechaHora(it)) }
            fel.serieAdmin?.takeIf { it.isNotBlank() }?.let { out += Item.Txt("SERIE ADMINISTRATIVA:", it) }
            fel.numeroAdmin?.takeIf { it.isNotBlank() }?.let { out += Item.Txt("NÚMERO ADMINISTRATIVO:", it) }
        } else {
            if (c.mostrarNumeroGlobal) {
                // Falls back to "#" plus numeroInterno when there is no document number.
                val folio = v.numeroDocumento ?: "#${v.numeroInterno}"
                out += Item.Txt("DOCUMENTO:", folio)
            }
        }
        // numeroDia is printed whenever the flag is set, in both FEL and non-FEL documents.
        if (c.mostrarNumeroInternoDia) out += Item.Txt("N. DIA:", v.numeroDia.toString())

        // Cliente (receptor FEL sobreescribe datos del POS)
        (fel?.receptorNombre ?: v.receptorNombre ?: v.nombreCliente)?.let { addCampoTexto(out, "CLIENTE:", it) }
        // The customer NIT is taken only from receptorNit, and only when the flag is set.
        if (c.mostrarNitCliente) v.receptorNit?.takeIf { it.isNotBlank() }?.let { out += Item.Txt("NIT:", it) }
        (fel?.receptorDireccion ?: v.receptorDireccion ?: v.clienteDireccion)
            ?.takeIf { it.isNotBlank() }?.let { addCampoTexto(out, "DIRECC.:", it) }

        // Modalidad de pago: una cotización no lleva MODALIDAD ni ESTADO.
        if (!esCotizacion) {
            // Quotations never reach this branch; ESTADO is added only for non-CONTADO sales with
            // a payment state.
            out += Item.Txt("MODALIDAD:", v.modalidadPago)
            if (v.modalidadPago != "CONTADO") v.pago?.estadoPago?.let { out += Item.Txt("ESTADO:", estadoPagoLabel(it)) }
        }

        // Fecha / hora
        if (esCotizacion) {
            // Cotización: fecha y hora independiente de mostrarFechaHora
            out += Item.Txt("FECHA:", formatFechaHora(v.fechaVenta ?: v.fechaCreacion))
        } else if (c.mostrarFechaHora && fel == null) {
            // FEL already printed emission and certification timestamps, so the separate date and
            // time rows are limited to non-FEL documents.
            val isoT = v.fechaVenta ?: v.fechaCreacion
            out += Item.Txt("FECHA:", formatFechaSolo(isoT))
            out += Item.Txt("HORA:",  formatHora12h(isoT))
        }

        // The seller is shown only when it differs from the cashier ignoring case: "ANA" and "ana"
        // print only CAJERO, while a null cashier leaves just VENDEDOR.
        if (c.mostrarNombreCajero) {
            val vendedor = v.creadoPorNombre?.trim()?.takeIf { it.isNotBlank() }
            val cajero = v.confirmadoPorNombre?.trim()?.takeIf { it.isNotBlank() }
            if (vendedor != null && !vendedor.equals(cajero, ignoreCase = true)) {
                addCampoTexto(out, "VENDEDOR:", nombreCorto(vendedor))
            }
            cajero?.let { addCampoTexto(out, "CAJERO:", nombreCorto(it)) }
        }

        // Tabla de ítems
        out += Item.Sp; out += Item.Sep
        // Quotations label the amount column IMPORTE; sales use SUBTOTAL.
        out += if (esCotizacion) Item.Txt("DESCRIPCION", "IMPORTE", bold = true)
               else              Item.Txt("DESCRIPCIÓN", "SUBTOTAL", bold = true)
        out += Item.Sep
        // FEL lines print exactly as sent, while non-FEL lines first go through
        // colapsarCombosParaTicket.
        val lineasImpresas = v.lineas.map { it.aLineaTicket() }
            .let { rawList -> if (fel != null) rawList else colapsarCombosParaTicket(rawList) }
        // EXTENDIDO: cada ítem en bloque multi-línea (nombre / CANT+P.UNIT / SUBTOTAL) con una
        // raya punteada entre ítems.
        val itemsExtendido = !esCotizacion && FormatoItemsTicket.de(c.formatoLineaItem, esFel) == "EXTENDIDO"
        // Lines print in v.lineas order. idx counts positions in that
        // order, so the first printed item gets no leading spacer.
        for ((idx, linea) in lineasImpresas.withIndex()) {
            // The presentation quantity is preferred over the base quantity, both for display and
            // in the arithmetic below.
            val qty = CantidadTicket.fraccion(linea.cantidadPresentacion ?: linea.cantidad)
            // Extended layout separates items with dashed rules; the other layouts use a spacer.
            if (idx > 0) out += if (itemsExtendido) Item.Sep else Item.Sp
            // En cotización se antepone al nombre el código interno, si lo hay.
            val codigoInterno = if (esCotizacion) linea.codigoInterno?.takeIf { it.isNotBlank() } else null
            // Example: code "A12" and name "TORNILLO" print as "[A12] TORNILLO" on quotations
            // only.
            val nombreTxt = if (codigoInterno != null) "[$codigoInterno] ${linea.nombreProducto}" else linea.nombreProducto
            wrapText(nombreTxt, CW, SZ).forEach { out += Item.Txt(it) }
            if (esCotizacion) {
                // COTIZACIÓN: "  2 UNID x PRECIO" / "  Descuento -X | Recargo +Y" / "IMPORTE". Sin caja.
                val unit = (linea.presentacionNombre ?: linea.unidadMedidaAbreviatura ?: "UNIDAD").uppercase()
                // The list price is compared against the real subtotal. Example: list 10.00,
                // quantity 3, subtotal 27.00 gives gross 30.00 and diff 3.00, so the row reads
                // "Descuento -3.00 (1.00 c/u)" with 27.00 on the right.
                val listaCot = linea.precioLista ?: linea.precioUnitario
                val cantCot = linea.cantidadPresentacion ?: linea.cantidad
                val grossCot = listaCot.multiply(cantCot)
                val diffCot = grossCot.subtract(linea.subtotal)
                // A zero difference prints one row with the subtotal. A negative difference is
                // shown as Recargo using its absolute value.
                if (diffCot.signum() != 0) {
                    out += Item.Txt("  $qty $unit x ${fmt.format(listaCot)}")
                    val esDesc = diffCot.signum() > 0
                    val montoD = if (esDesc) diffCot else diffCot.negate()
                    // The per-unit part appears only when the quantity exceeds one, and is rounded
                    // half-up to two decimals.
                    val porU = if (cantCot > BigDecimal.ONE)
                        " (${fmt.format(montoD.divide(cantCot, 2, java.math.RoundingMode.HALF_UP))} c/u)" else ""
                    val tilde = if (esDesc) "Descuento -${fmt.format(montoD)}$porU" else "Recargo +${fmt.format(montoD)}$porU"
                    out += Item.Txt("  $tilde", fmt.format(linea.subtotal))
                } else {
                    out += Item.Txt("  $qty $unit x ${fmt.format(listaCot)}", fmt.format(linea.subtotal))
                }
            } else if (itemsExtendido) {
                // EXTENDIDO: "  CANT: <n> <unidad>  P.UNIT: <precio>" /
                // "  DESCU: -<monto>  P.FINAL: <precio>" / "SUBTOTAL: <monto>" alineado a derecha.
                val unitEx = if (fel != null) (linea.presentacionNombre ?: linea.unidadMedidaAbreviatura ?: "UNIDAD")
                             else if (c.mostrarUnidadMedida) (linea.presentacionNombre ?: linea.unidadMedidaAbreviatura ?: "") else ""
                // FEL always names a unit, defaulting to UNIDAD; non-FEL names one only when
                // mostrarUnidadMedida is set, otherwise the suffix stays empty.
                val unitSufEx = if (unitEx.isNotBlank()) " $unitEx" else ""
                val cantEx = linea.cantidadPresentacion ?: linea.cantidad
                val listaEx = linea.precioLista
                // The breakdown needs non-FEL, the discounts flag, and a list price above the unit
                // price; the !! below relies on this check.
                val desgloseEx = fel == null && c.mostrarDescuentos &&
                    listaEx != null && listaEx > linea.precioUnitario
                // With a breakdown, P.UNIT shows the list price, and the price actually charged
                // appears as P.FINAL.
                val puShow = if (desgloseEx) listaEx!! else linea.precioUnitario
                out += Item.Txt("  CANT: $qty$unitSufEx", "P.UNIT: ${fmt.format(puShow)}")
                if (desgloseEx) {
                    // Example: list 12.00, quantity 2, subtotal 20.00 gives DESCU -4.00 and
                    // P.FINAL 10.00.
                    val descuEx = listaEx!!.multiply(cantEx).subtract(linea.subtotal)
                    // A zero or negative quantity skips the division and shows precioUnitario
                    // instead.
                    val pFinal = if (cantEx.signum() > 0) linea.subtotal.divide(cantEx, 2, java.math.RoundingMode.HALF_UP) else linea.precioUnitario
                    out += Item.Txt("  DESCU: -${fmt.format(descuEx)}", "P.FINAL: ${fmt.format(pFinal)}")
                } else {
                    // Without a list-price breakdown, the line's own descuento field is shown,
                    // only when positive and enabled.
                    val descuEx = linea.descuento ?: BigDecimal.ZERO
                    if (c.mostrarDescuentos && descuEx > BigDecimal.ZERO) out += Item.Txt("  DESCU: -${fmt.format(descuEx)}")
                }
                // An empty left side with a non-blank right makes drawItems right-align the
                // subtotal alone.
                out += Item.Txt("", "SUBTOTAL: ${fmt.format(linea.subtotal)}")
            } else {
                // CANTI. UNIT. x PRECIO | SUBTOTAL. Unidad en FEL siempre; no-FEL solo si flag.
                val unit = if (fel != null) {
                    (linea.presentacionNombre ?: linea.unidadMedidaAbreviatura ?: "UNIDAD")
                } else if (c.mostrarUnidadMedida) {
                    linea.presentacionNombre ?: linea.unidadMedidaAbreviatura ?: ""
                } else ""
                // Desglose lista×cantidad / Descuento solo fuera de FEL, con mostrarDescuentos y si
                // la línea trae precioLista mayor al precio unitario.
                val listaPos = linea.precioLista
                // Example: list 15.00, unit 12.00, quantity 2, subtotal 24.00 prints "2 UNID ×
                // 15.00" with 30.00 on the right, then "Descuento -6.00 (3.00 c/u)" with 24.00.
                val desglosar = fel == null && c.mostrarDescuentos &&
                    listaPos != null && listaPos > linea.precioUnitario
                if (desglosar) {
                    val cantPos = linea.cantidadPresentacion ?: linea.cantidad
                    val grossLinea = listaPos!!.multiply(cantPos)
                    val descuLinea = grossLinea.subtract(linea.subtotal)
                    out += Item.Txt("  $qty${if (unit.isNotBlank()) " $unit" else ""} × ${fmt.format(listaPos)}", fmt.format(grossLinea))
                    // The discount row is added only when gross exceeds subtotal.
                    if (descuLinea.signum() > 0) {
                        val montoDesc = fmt.format(descuLinea)
                        val porUsuario = if (cantPos > BigDecimal.ONE) " (${fmt.format(descuLinea.divide(cantPos, 2, java.math.RoundingMode.HALF_UP))} c/u)" else ""
                        out += Item.Txt("  Descuento -$montoDesc$porUsuario", fmt.format(linea.subtotal))
                    }
                } else {
                    // Sin desglose: precio unitario opcional.
                    val pu = if (c.mostrarPrecioUnitario) " × ${fmt.format(linea.precioUnitario)}" else ""
                    out += Item.Txt("  $qty${if (unit.isNotBlank()) " $unit" else ""}$pu", fmt.format(linea.subtotal))
                    // Descuento de la línea si la configuración lo muestra.
                    val descu = linea.descuento ?: BigDecimal.ZERO
                    if (c.mostrarDescuentos && descu > BigDecimal.ZERO) {
                        out += Item.Txt("  DESCUENTO:", "-${fmt.format(descu)}")
                    }
                }
            }

            // Desglose de surtido (componentes despachados), bajo el ítem
            linea.desgloseSurtido?.forEach { comp -> out += Item.Txt("  \u2022 " + surtidoComponenteTexto(comp), sz = SZ_SMALL) }
        }

        // Totales
        out += Item.Sep
        // The quotation total is rebuilt from list prices, so a difference from v.total becomes
        // the DESCUENTOS or RECARGOS row.
        val total = bd(v.total)
        if (esCotizacion) {
            // COTIZACIÓN: ARTICULOS / UNIDADES + SUBTOTAL + DESCUENTOS/RECARGOS + (Sep) + BigTxt("TOTAL Q <n>")
            // El bruto se reconstruye como precio de lista × cantidad.
            val bruto = lineasImpresas.sumOf { l -> (l.precioLista ?: l.precioUnitario).multiply(l.cantidadPresentacion ?: l.cantidad) }
            val descuentoTotal = bruto.subtract(total)
            // Example: three lines with quantities 2, 1.5 and 1 print "3 / 4.5";
            // stripTrailingZeros drops zeros like "4.50".
            val piezas = lineasImpresas.sumOf { it.cantidadPresentacion ?: it.cantidad }
            out += Item.Txt("ARTICULOS / UNIDADES", "${lineasImpresas.size} / ${piezas.stripTrailingZeros().toPlainString()}")
            out += Item.Txt("SUBTOTAL", fmt.format(bruto))
            // When the difference is exactly zero, neither row is printed.
            when {
                descuentoTotal.signum() > 0 -> out += Item.Txt("DESCUENTOS", "-${fmt.format(descuentoTotal)}")
                descuentoTotal.signum() < 0 -> out += Item.Txt("RECARGOS", "+${fmt.format(descuentoTotal.negate())}")
            }
            out += Item.Sep
            out += Item.BigTxt("TOTAL Q  ${fmt.format(total)}")
        } else {
            val descuento = bd(v.totalDescuento)
            val impuesto  = bd(v.totalImpuesto)
            val showD = descuento > BigDecimal.ZERO
            // Tax is shown only on certified FEL for non-small-taxpayer DTE types with a positive
            // amount. The subtotal row accompanies only the tax, not a discount-only breakdown.
            val felPeq    = RotuloDteFel.esPequenoContribuyente(v.fel?.tipoDte)
            val showI = fel != null && !felPeq && impuesto > BigDecimal.ZERO
            // The divider closes the breakdown and is skipped when no breakdown row was printed.
            if (showD || showI) {
                if (showI) out += Item.Txt("SUBTOTAL:", fmt.format(bd(v.subtotal)))
                if (showD) out += Item.Txt("DESCUENTO:", "-${fmt.format(descuento)}")
                if (showI) out += Item.Txt("IMPUESTO:", fmt.format(impuesto))
                out += Item.Sep
            }
            out += Item.BigTxt("TOTAL Q ${fmt.format(total)}")
            out += Item.Sp
            // The amount in words is wrapped in the small size and centered below the big total.
            wrapText("TOTAL EN LETRAS: ${MontoEnLetras.convertir(total)}", CW, SZ_SMALL)
                .forEach { out += Item.Txt(it, center = true, sz = SZ_SMALL) }
        }

        // Pie de cotización
        if (esCotizacion) {
            // Validity date comes from fechaVencimiento and is printed only when present.
            v.fechaVencimiento?.let { out += Item.Sp; out += Item.Txt("VALIDA HASTA:", formatFechaSolo(it)) }
            out += Item.Sp
            out += Item.Txt("COTIZACION - NO ES COMPROBANTE DE PAGO", center = true, bold = true, sz = SZ_SMALL)
            out += Item.Txt("Precios sujetos a cambio sin previo aviso", center = true, sz = SZ_SMALL)
            out += Item.Txt("Sujeto a disponibilidad de existencias", center = true, sz = SZ_SMALL)
        }
        v.pago?.let { pago ->
            if (!esCotizacion) {
                // Only the first non-deleted payment is considered, and only when it was EFECTIVO;
                // any other type produces no cash block.
                val ab = pago.abonos.firstOrNull { !it.eliminado }
                    ?.takeIf { a -> a.tipoPago == "EFECTIVO" }
                // CONTADO sales show received cash and change. Received falls back to the payment
                // amount, and missing change prints 0.00.
                if (v.modalidadPago == "CONTADO") {
                    ab?.let { a ->
                        out += Item.Sep
                        out += Item.Txt("EFECTIVO:", fmt.format(bd(a.montoRecibido ?: a.monto)))
                        out += Item.Txt("CAMBIO:",   fmt.format(a.cambio?.let { bd(it) } ?: BigDecimal.ZERO))
                    }
                } else {
                    // Credit sales always show total paid and outstanding balance, then the due
                    // date only while the sale is active and not fully paid.
                    out += Item.Sep
                    out += Item.Txt("ABONO:",           fmt.format(bd(pago.totalPagado)))
                    out += Item.Txt("SALDO PENDIENTE:", fmt.format(bd(pago.saldoPendiente)))
                    // Última fecha de pago solo si la venta sigue vigente y sin pagar por completo.
                    v.fechaVencimiento?.takeIf { v.estadoVenta != "ANULADA" && pago.estadoPago != "PAGADO" }
                        ?.let { out += Item.Txt("ULT. FECHA PAGO:", formatFechaSolo(it)) }
                    // The cash block repeats the single payment's amount, received cash and change
                    // under its own divider.
                    ab?.let { a ->
                        out += Item.Sep
                        out += Item.Txt("ABONO:",      fmt.format(bd(a.monto)))
                        out += Item.Txt("EFECTIVO:",   fmt.format(bd(a.montoRecibido ?: a.monto)))
                        out += Item.Txt("CAMBIO:",     fmt.format(a.cambio?.let { bd(it) } ?: BigDecimal.ZERO))
                    }
                }
            }
        }

        // Forro SAT (QR + certificador + frases + ambiente)
        val hayFel = fel != null
        // FEL footer rows come first; the barcode is added after them only if the flag is set and
        // both encoding and image generation return non-null.
        if (hayFel) {
            out += buildFelInferiorItems(fel!!, c, info)
            if (c.mostrarQrEnPie) {
                VentaCodigoBarrasCodec.codificar(v.id)?.let { cb ->
                    codigoBarrasImagen(cb, 480, 90)?.let {
                        out += Item.Sp
                        out += Item.Barcode(it)
                    }
                }
            }
        } else {
            // Outside FEL, the footer block is opened only when at least one element will print,
            // so an empty footer leaves no stray divider.
            val tel = info?.telefonoContacto
            val email = info?.correoContacto
            val hayTel   = c.mostrarTelefonoEnPie && !tel.isNullOrBlank()
            val hayEmail = c.mostrarCorreoEnPie && !email.isNullOrBlank()
            // En cotización no se imprime el código de barras.
            val codigoBarrasImg = if (c.mostrarQrEnPie && !esCotizacion) {
                VentaCodigoBarrasCodec.codificar(v.id)?.let { cb ->
                    codigoBarrasImagen(cb, 480, 90)
                }
            } else null
            // En cotización no se imprimen textoPie ni textoLegalPie; sí teléfono y correo.
            val mostrarTextoPieLocal = !esCotizacion
            // On quotations, textoPie and textoLegalPie never count, and the barcode is
            // suppressed, but phone and email still can open the footer.
            val hayPie = (mostrarTextoPieLocal && (!c.textoPie.isNullOrBlank() || !c.textoLegalPie.isNullOrBlank())) || hayTel || hayEmail || codigoBarrasImg != null
            if (hayPie) {
                out += Item.Sp; out += Item.Sep
                if (mostrarTextoPieLocal) c.textoPie?.lines()?.forEach { out += Item.Txt(it, center = true) }
                if (hayTel)   out += Item.Txt("Tel: ${tel}", center = true, sz = SZ_SMALL)
                if (hayEmail) out += Item.Txt(email!!, center = true, sz = SZ_SMALL)
                codigoBarrasImg?.let { out += Item.Sp; out += Item.Barcode(it) }
                if (mostrarTextoPieLocal) c.textoLegalPie?.lines()?.forEach { out += Item.Txt(it, center = true, sz = SZ_SMALL) }
            }
        }
        // Two trailing spacers add 8 pt of blank space after the last row.
        out += Item.Sp; out += Item.Sp
        return out
    }

    /**
     * Builds the footer specific to certified documents: custom footer text, optional phone and
     * email, the QR, uppercase bold legal phrases, certifier name and NIT, and a test-document
     * warning when ambiente is PRUEBAS. Unlike the non-FEL footer, textoPie here does not depend
     * on whether the document is a quotation. The QR bitmap is requested with 330 but drawn at
     * QR_SIZE.
     */
    private fun buildFelInferiorItems(fel: FelResponse, c: ConfiguracionTicketResponse, info: InfoDocumentoEmpresaResponse?): List<Item> {
        val out = mutableListOf<Item>()
        out += Item.Sp; out += Item.Sep
        val tel   = info?.telefonoContacto
        val email = info?.correoContacto
        c.textoPie?.takeIf { it.isNotBlank() }?.let { t -> t.lines().forEach { out += Item.Txt(it, center = true, sz = SZ_SMALL) } }
        if (c.mostrarTelefonoEnPie && !tel.isNullOrBlank())  out += Item.Txt("Tel: $tel", center = true, sz = SZ_SMALL)
        if (c.mostrarCorreoEnPie   && !email.isNullOrBlank()) out += Item.Txt(email!!, center = true, sz = SZ_SMALL)
        fel.qrTexto?.takeIf { it.isNotBlank() }?.let { qr ->
            qrImagen(qr, 330)?.let { out += Item.Sp; out += Item.Qr(it) }
        }
        fel.frases?.forEach { frase ->
            wrapText(frase.uppercase(), CW, SZ_SMALL).forEach { out += Item.Txt(it, center = true, bold = true, sz = SZ_SMALL) }
        }
        if (!fel.certificadorNombre.isNullOrBlank()) out += Item.Txt("CERTIFICADO POR ${fel.certificadorNombre}", center = true, sz = SZ_SMALL)
        if (!fel.certificadorNit.isNullOrBlank())    out += Item.Txt("NIT: ${fel.certificadorNit}", center = true, sz = SZ_SMALL)
        if (fel.ambiente == "PRUEBAS") {
            out += Item.Sp
            out += Item.Txt("DOCUMENTO DE PRUEBA", center = true, bold = true)
            out += Item.Txt("SIN VALIDEZ FISCAL",  center = true, bold = true)
        }
        return out
    }

    // ─── Motor de dibujo ──────────────────────────────────────────────────────
    private fun drawItems(c: LienzoPdf, items: List<Item>) {
        // Coordinates passed to LienzoPdf grow downward from the top: yTop starts at the top
        // margin and only increases.
        var yTop = M
        for (item in items) {
            val h = itemH(item)
            when (item) {
                is Item.Sep -> {
                    // The dashed rule, 3 pt on and 3 pt off, sits in the middle of its 8 pt band.
                    val y = yTop + h / 2f
                    c.linea(M, y, PW - M, y, 0.8f, guiones = floatArrayOf(3f, 3f))
                }
                is Item.BigTxt -> c.texto(PW / 2f, yTop + 16.9f, item.text, SZ_BIG, true, Alinear.CENTRO)
                is Item.Sp -> Unit   // solo avanza el cursor
                is Item.Txt -> {
                    // The baseline is placed one font size below the row top, so the glyphs fit
                    // inside the band itemH reserved.
                    val base = yTop + item.sz
                    when {
                        item.center -> c.texto(PW / 2f, base, item.left, item.sz, item.bold, Alinear.CENTRO)
                        // Two-column rows put left at the margin and right flush to PW-M; a blank
                        // right falls through to plain left-aligned text.
                        item.right.isNotBlank() -> {
                            c.texto(M, base, item.left, item.sz, item.bold)
                            c.texto(PW - M, base, item.right, item.sz, item.bold, Alinear.DER)
                        }
                        else -> c.texto(M, base, item.left, item.sz, item.bold)
                    }
                }
                is Item.Logo -> {
                    // Tamaño por TAMAÑO REAL, centrado.
                    val ratio = item.bitmap.width.toFloat() / item.bitmap.height.coerceAtLeast(1)
                    // Recomputes the same size as itemH. The image starts SP below the row top,
                    // and since itemH reserved SEP extra, 4 pt remain below it.
                    val dw = CW * LogoSizing.widthFraction(ratio)
                    val dh = item.bitmap.height * (dw / item.bitmap.width)
                    val lx = M + (CW - dw) / 2f
                    c.imagen(item.bitmap, lx, yTop + SP, lx + dw, yTop + SP + dh)
                }
                is Item.Qr -> {
                    // Centers the QR: (227-110)/2 = 58.5 pt from the left edge.
                    val qx = (PW - QR_SIZE) / 2f
                    c.imagen(item.bitmap, qx, yTop + SP, qx + QR_SIZE, yTop + SP + QR_SIZE)
                }
                is Item.Barcode -> {
                    // Código de barras al ancho de la columna, alto proporcional.
                    val bw = CW
                    // Scaled to the full content width, with height proportional, matching itemH's
                    // formula.
                    val bh = item.bitmap.height.toFloat() * (bw / item.bitmap.width.toFloat())
                    c.imagen(item.bitmap, M, yTop + SP, M + bw, yTop + SP + bh)
                }
            }
            // Advancing by the same h used by itemH keeps drawing in step with the page height
            // render computed.
            yTop += h
        }
    }

    /**
     * Puts label and value on one row when they fit with a 4 pt gap. Otherwise the label gets its
     * own row and the value wraps below it at full width.
     */
    private fun addCampoTexto(out: MutableList<Item>, label: String, valor: String) {
        val wLabel = fuentes.medir(label, SZ)
        val wValor = fuentes.medir(valor, SZ)
        if (wLabel + wValor + 4f <= CW) out += Item.Txt(label, valor)
        else { out += Item.Txt(label); wrapText(valor, CW, SZ).forEach { out += Item.Txt(it) } }
    }

    /** Word-wrap por ancho real (palabras largas partidas por carácter). */
    private fun wrapText(texto: String, maxAncho: Float, size: Float): List<String> {
        // Greedy wrap: each word, pre-split by partirPalabra when too wide, is appended while the
        // measured line still fits maxAncho. Otherwise the current line is flushed and the word
        // starts a new one.
        val lineas = mutableListOf<String>()
        var linea = ""
        for (palabra in texto.split(" ")) {
            for (parte in partirPalabra(palabra, maxAncho, size)) {
                val prueba = if (linea.isEmpty()) parte else "$linea $parte"
                if (fuentes.medir(prueba, size) <= maxAncho) linea = prueba
                else { if (linea.isNotEmpty()) lineas += linea; linea = parte }
            }
        }
        if (linea.isNotEmpty()) lineas += linea
        // Empty input yields no lines, so the original text is returned; "" becomes a single empty
        // row rather than nothing.
        return lineas.ifEmpty { listOf(texto) }
    }

    /** Palabra más ancha que la línea: se parte carácter a carácter. */
    private fun partirPalabra(palabra: String, maxAncho: Float, size: Float): List<String> {
        // The non-empty check on buf guarantees each part holds at least one character, even when
        // one glyph alone exceeds maxAncho.
        if (fuentes.medir(palabra, size) <= maxAncho) return listOf(palabra)
        val partes = mutableListOf<String>(); val buf = StringBuilder()
        for (ch in palabra) {
            if (buf.isNotEmpty() && fuentes.medir(buf.toString() + ch, size) > maxAncho) {
                partes += buf.toString(); buf.clear()
            }
            buf.append(ch)
        }
        if (buf.isNotEmpty()) partes += buf.toString()
        return partes
    }

    /** Label de estado de pago para el ticket POS. */
    private fun estadoPagoLabel(estado: String): String = when (estado) {
        "PENDIENTE" -> "PENDIENTE DE PAGO"
        "PARCIAL"   -> "PAGO PARCIAL"
        "PAGADO"    -> "TOTALMENTE PAGADA"
        "INCOBRABLE"-> "INCOBRABLE"
        else        -> estado
    }

    // ── Formato de fechas/horas ───────────────────────────────────────────────
    private fun formatFechaSolo(iso: String): String = try {
        // Takes the part before 'T', or the first ten characters, and reorders "yyyy-MM-dd" to
        // "dd/MM/yyyy". If there are fewer than three dash parts the destructuring throws and the
        // input is returned unchanged.
        val dp = iso.substringBefore('T').takeIf { iso.indexOf('T') >= 0 } ?: iso.take(10)
        val (y, m, d) = dp.split("-")
        "$d/$m/$y"
    } catch (_: Exception) { iso }

    /**
     * Date-only input has no 'T', so the hour is blank and only the date is returned.
     */
    private fun formatFechaHora(iso: String): String {
        val f = formatFechaSolo(iso)
        val h = formatHora12h(iso)
        return if (h.isBlank()) f else "$f $h"
    }

    /**
     * Reads "HH:mm" after 'T' and converts it to 12-hour form: 00 gives 12 AM, 12 gives 12 PM, and
     * 13 gives 01 PM. Minutes are copied as they are, and any parse failure yields an empty
     * string.
     */
    private fun formatHora12h(iso: String): String = try {
        val t = iso.indexOf('T')
        if (t < 0) "" else {
            val (h, mi) = iso.substring(t + 1).take(5).split(":")
            val hh = h.toInt()
            val ap = if (hh < 12) "AM" else "PM"
            "${(if (hh == 0) 12 else if (hh > 12) hh - 12 else hh).toString().padStart(2, '0')}:$mi $ap"
        }
    } catch (_: Exception) { "" }

}
