/*
 * Renders a sale, a quote or a certified FEL document as one letter-size PDF, with as many pages
 * as its item rows need. render first works out every height it depends on: the header block, the
 * customer banner, the wrapped item rows, the totals box with its payment rows, and the footer
 * band. It then splits the rows into pages so that no page's items pass the top of the totals
 * area. Finally it draws each page onto its own LienzoPdf. The header and customer banner go only
 * on the first page, the table on every page, and the totals and footer only on the last page. The
 * shared fmt, layout constants and fuentes keep measured text widths and drawn positions
 * consistent; y grows downward from the top edge.
 */
package com.gartadex.TiendaAppSaaS.desktop.compartir.pdf

import com.gartadex.TiendaAppSaaS.core.util.codigo.VentaCodigoBarrasCodec
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.CantidadTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.EmisorTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.LineaTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.MontoEnLetras
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.RotuloDteFel
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.aLineaTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.bd
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.colapsarCombosParaTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.esConsumidorFinalTicket
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.nombreCorto
import com.gartadex.TiendaAppSaaS.desktop.impresion.escpos.surtidoComponenteTexto
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response.InfoDocumentoEmpresaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FelResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import org.apache.pdfbox.pdmodel.PDDocument
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Plantilla B: PDF tamano carta con la tabla de items al ancho completo
 * y filas alternadas con fondo gris.
 *
 * Genera un unico archivo PDF con todas las paginas necesarias.
 */
object PdfVentaPlantillaBRenderer {

    /**
     * Amount format with US symbols, so 1234.5 prints as "1,234.50"; it is shared by table cells,
     * totals and payment rows.
     */
    private val fmt = DecimalFormat("#,##0.00", DecimalFormatSymbols(Locale.US))

    // -- Constantes de layout (puntos, origen TOP-LEFT) --
    private const val PW = 612f   // Carta
    /**
     * Page height in points; because the origin is the top-left corner, larger y values sit lower
     * on the page.
     */
    private const val PH = 792f

    /**
     * Left margin; the right margin X_END mirrors it, since 612 - 34 = 578.
     */
    private const val X0    = 34f
    private const val X_END = 578f
    /**
     * Usable width between the margins, used for the customer banner split and the totals boxes.
     */
    private const val CW    = X_END - X0            // 544

    // Tabla: ancho completo con columnas proporcionales al contenido.
    private const val X_COD     = X0                      // 34  - 60 pts
    /**
     * Each column starts where the previous one ends; numeric columns are right-aligned 4 pts
     * before the next column's start.
     */
    private const val X_CANT    = X_COD   + 60f           // 94  - 40 pts
    private const val X_UM      = X_CANT  + 40f           // 134 - 40 pts
    private const val X_DESC    = X_UM    + 40f           // 174 - 200 pts
    private const val X_PU      = X_DESC  + 200f          // 374 - 70 pts
    private const val X_DESCT   = X_PU    + 70f           // 444 - 55 pts
    /**
     * The last column runs from 499 to X_END, so its width is 79 pts.
     */
    private const val X_SUB     = X_DESCT + 55f           // 499 - 79 pts

    // Alto del encabezado de tabla.
    private const val TBL_HDR_H = 18f
    /**
     * Minimum row height; rows grow with their wrapped name lines and component lines.
     */
    private const val ROW_BASE  = 16f          // alto minimo por fila
    /**
     * Baseline step between wrapped description lines, matched by the row-height formula in
     * render.
     */
    private const val LH_NAME   = 9.5f
    /**
     * Base height of the totals box, enough for four total rows 11 pts apart starting 13 pts down;
     * payment rows add to it.
     */
    private const val F_H       = 54f          // alto del bloque de totales
    private const val LH_DESG   = 9f           // alto de cada sub-linea de desglose surtido

    // Offsets de layout en paginas siguientes.
    private const val Y_THDR_PGN  = 34f                            // encabezado de tabla en paginas siguientes
    /**
     * On pages after the first, the table header sits at the top margin and items start 18 pts
     * below it (y = 52).
     */
    private const val Y_ITEMS_PGN = Y_THDR_PGN + TBL_HDR_H          // primer item en paginas siguientes

    // Paleta
    private val C_DK   = rgb(70, 70, 70)
    private val C_DATA = rgb(30, 30, 30)
    private val C_HDR  = rgb(217, 217, 217)
    /**
     * Fill for odd-indexed rows; the index is global across pages, so the stripes continue from
     * one page to the next.
     */
    private val C_ZEB  = rgb(239, 239, 239)    // banda alternada de filas
    private val C_LN   = rgb(180, 180, 180)
    /**
     * The same fonts instance is used to measure text (wrapText, truncar, kvInline, title
     * shrinking) and is passed to every LienzoPdf.
     */
    private val fuentes = FuentesPdf(false)

    // ================================================================
    // API publica
    // ================================================================

    fun render(
        venta: VentaDetalleResponse,
        infoEmpresa: InfoDocumentoEmpresaResponse?,
        config: ConfiguracionTicketResponse?,
        logo: BufferedImage?,
        esCotizacion: Boolean = false,
    ): ByteArray {
        // Only a FEL with estado "CERTIFICADO" counts; any other fel object leaves the document
        // rendered as a plain sale.
        val fel = venta.fel?.takeIf { it.estado == "CERTIFICADO" }
        val esFel = fel != null

        // Cotizacion y NOTA DE VENTA: mostrar precio lista, descuento y subtotal real.
        val desglosarRebaja = esCotizacion || (!esFel && config?.mostrarDescuentos == true)
        // For FEL the lines stay as they are; otherwise combos are collapsed. The following stable
        // sort moves lines that have a desgloseSurtido ahead of the rest, keeping order within
        // each group, while lineasBase stays unsorted for the discount sum in the totals.
        val lineasBase = venta.lineas
            .map { it.aLineaTicket() }
            .let { if (esFel) it else colapsarCombosParaTicket(it) }
        // Lineas con desglose surtido primero.
        val lineas = lineasBase.sortedBy { it.desgloseSurtido == null }

        // Reserva de altura para las notas al pie.
        val hayPieFel      = esFel && !config?.textoPie.isNullOrBlank()
        // Space reserved in the FEL band: 11 pts for the footer text and 26 pts for the barcode.
        // For example, both together give a band of 70 + 37 = 107 pts, against 64 pts for a
        // non-FEL document.
        val hayBarcodeFel  = esFel && config?.mostrarQrEnPie == true
        val extraFel       = (if (hayPieFel) 11f else 0f) + (if (hayBarcodeFel) 26f else 0f)

        // Alto de la banda del pie: FEL reserva espacio extra para notas y codigo de barras.
        val bandH = if (esFel) 70f + extraFel else 64f

        // -- Pre-computar bloque de totales --
        val pagoFilas    = if (esCotizacion) emptyList() else pagoFilasCarta(venta)
        // Each separator takes 7 pts and each label/value row 11 pts. A credit sale with a due
        // date and a cash payment yields six rows and one separator, so 66 + 7 = 73.
        val pagoAltura   = pagoFilas.sumOf { if (it is PagoRow.Sep) 7.0 else 11.0 }.toFloat()
        // The box grows by the payment height plus 4 pts of padding; with that example, fH = 54 +
        // 73 + 4 = 131.
        val fH           = F_H + if (pagoFilas.isNotEmpty()) pagoAltura + 4f else 0f
        // The shared bottom limit for items on every page. For example, a cash sale with no cash
        // payment gives 792 - 22 - 64 - 54 = 652.
        val yFooterTop   = PH - 22f - bandH - fH   // 22 pts de margen inferior

        // -- Altura del header de pagina 1 y posicion del receptor --
        val infoLines  = buildInfoEmpresa(infoEmpresa, config, fel, esCotizacion)
        // Must use the same pasoLinea steps as dibujarHeader. For example, lines at 13, 10, 9 and
        // 9 pts sum to 15 + 12 + 11 + 11 = 49.
        val blkH       = infoLines.sumOf { pasoLinea(it.size).toDouble() }.toFloat()
        // The header is at least 54 pts tall; with the 49-pt block above it becomes 61.
        val hdrH       = maxOf(54f, blkH + 12f)
        val yHdrP1     = 34f
        // With hdrH 61 the customer banner starts at 34 + 61 + 6 = 101.
        val yRecTop    = yHdrP1 + hdrH + 6f

        // -- Altura del banner de receptor --
        val dosNombres = if (fel != null) {
            // FEL banners never list both a seller and a cashier.
            false
        } else {
            val ven = venta.creadoPorNombre?.trim()?.takeIf { it.isNotBlank() }
            val caj = venta.confirmadoPorNombre?.trim()?.takeIf { it.isNotBlank() }
            // Same test as in dibujarReceptor, so the banner height matches the number of rows it
            // draws.
            ven != null && caj != null && !ven.equals(caj, ignoreCase = true)
        }
        // Non-quote sales that are not CONTADO get 8 extra pts for the Estado row, and two
        // distinct names add one more 12-pt row.
        val recH     = (if (!esCotizacion && venta.modalidadPago != "CONTADO") 54f else 46f) +
            if (dosNombres) 12f else 0f

        val yThdrP1  = yRecTop + recH + 6f   // header tabla pagina 1
        // For example, yRecTop 101 with recH 46 puts the table header at 153 and the first item at
        // 171.
        val yItemsP1 = yThdrP1 + TBL_HDR_H   // primer item pagina 1

        // -- Pre-computar wrapping de nombres y generar y paginar filas --
        // wrappear el nombre al ancho de la columna DESCRIPCION menos margen (192 pts).
        val filas = lineas.map { linea ->
            val nlines  = wrapText(linea.nombreProducto, X_PU - X_DESC - 8f, 8f)
            // Each assortment component becomes its own bullet line under the product name.
            val desgl   = linea.desgloseSurtido?.map { "\u2022 ${surtidoComponenteTexto(it, true)}" } ?: emptyList()
            // Example: a name wrapped to 2 lines with 3 components gives 7 + 19 + 27 = 53 pts; a
            // single line alone gives 16.5.
            val h       = maxOf(ROW_BASE, 7f + nlines.size * LH_NAME + desgl.size * LH_DESG)
            FilaRender(linea, nlines, desgl, h)
        }

        val paginas  = mutableListOf<MutableList<Pair<Int, FilaRender>>>()
        var actual   = mutableListOf<Pair<Int, FilaRender>>()
        var y        = yItemsP1
        // Rows are placed greedily. A row that would cross yFooterTop starts a new page unless the
        // current page is still empty, so a row taller than the free space is kept alone rather
        // than looping.
        filas.forEachIndexed { idx, f ->
            if (y + f.alto > yFooterTop && actual.isNotEmpty()) {
                paginas.add(actual)
                actual = mutableListOf()
                // Later pages restart at Y_ITEMS_PGN but keep the same yFooterTop, so they also
                // leave the totals area empty.
                y = Y_ITEMS_PGN
            }
            // The global index is stored with each row so the zebra parity does not restart on
            // each page.
            actual.add(idx to f)
            y += f.alto
        }
        // The last page is always added; with no lines there is one empty page, so the header and
        // totals still appear.
        paginas.add(actual)

        // -- Renderizar cada pagina --
        return PDDocument().use { doc ->
            paginas.forEachIndexed { pgIdx, filasPagina ->
                val esPrimera = pgIdx == 0
                val esUltima  = pgIdx == paginas.lastIndex

                // Each page gets its own LienzoPdf on the shared document, closed by use before
                // the next page begins.
                LienzoPdf(doc, PW, PH, fuentes).use { cv ->

                    val yTablaHdr: Float
                    if (esPrimera) {
                        dibujarHeader(cv, infoEmpresa, logo, fel, esCotizacion, config, hdrH, infoLines,
                            venta.numeroDocumento ?: "#${venta.numeroInterno}")
                        dibujarReceptor(cv, venta, fel, yRecTop, recH)
                        yTablaHdr = yThdrP1
                    } else {
                        yTablaHdr = Y_THDR_PGN
                    }

                    // Every page repeats the column header before its rows.
                    dibujarEncabezadoTabla(cv, yTablaHdr)
                    var yy = yTablaHdr + TBL_HDR_H
                    filasPagina.forEach { (idx, f) ->
                        dibujarFila(cv, f, idx % 2 == 1, yy, desglosarRebaja)
                        yy += f.alto
                    }

                    // The frame runs down to yFooterTop even on pages without totals.
                    dibujarMarcoTabla(cv, yTablaHdr + TBL_HDR_H, yFooterTop)

                    if (esUltima) {
                        dibujarTotales(cv, venta, yFooterTop, fH, pagoFilas, desglosarRebaja, lineasBase)
                        // The footer band starts 8 pts below the totals box, inside the height
                        // reserved by bandH.
                        val yBand = yFooterTop + fH + 8f
                        if (fel != null) {
                            dibujarPieFel(cv, venta, fel, config, yBand)
                        } else {
                            dibujarPieVenta(cv, venta, infoEmpresa, config, esCotizacion, yBand, bandH)
                        }
                    }

                    // The watermark and the void stamp are drawn after all other content so they
                    // lie on top of it.
                    if (esCotizacion) dibujarMarcaAgua(cv)
                    if (venta.estadoVenta == "ANULADA") dibujarSelloAnulada(cv)
                }
            }
            // The document is saved to memory before use closes it.
            ByteArrayOutputStream().also { doc.save(it) }.toByteArray()
        }
    }

    // ================================================================
    // Bloques
    // ================================================================

    private data class LineaInfo(val texto: String, val size: Float, val bold: Boolean, val color: Color)

    /**
     * Builds the issuer lines shown next to the logo, with sizes that feed pasoLinea. The name
     * comes from EmisorTicket, falling back to the ticket title. For FEL, NIT and address always
     * show. Otherwise they are hidden only when their flags are explicitly false, so a null config
     * shows them.
     */
    private fun buildInfoEmpresa(
        info: InfoDocumentoEmpresaResponse?,
        config: ConfiguracionTicketResponse?,
        fel: FelResponse?,
        esCotizacion: Boolean,
    ): List<LineaInfo> {
        val lines   = ArrayList<LineaInfo>()
        val esFel   = fel != null
        val nombre  = EmisorTicket.nombrePrincipal(fel, info) ?: config?.tituloTicket
        if (!nombre.isNullOrBlank()) lines.add(LineaInfo(nombre.uppercase(), 13f, true, Color.BLACK))
        /**
         * The secondary name is added only for FEL documents.
         */
        if (esFel) EmisorTicket.nombreSecundario(fel, info)?.let {
            lines.add(LineaInfo(it.uppercase(), 9.5f, true, C_DK))
        }
        val nit = EmisorTicket.nit(fel, info)
            ?.takeIf { esFel || config?.mostrarNitEmpresa != false }
        val dir = EmisorTicket.direccion(fel, info)
            ?.takeIf { esFel || config?.mostrarDireccionEmpresa != false }
        if (!nit.isNullOrBlank()) lines.add(LineaInfo("NIT: $nit", 10f, true, Color.BLACK))
        if (!dir.isNullOrBlank()) lines.add(LineaInfo(dir, 9f, false, C_DK))
        val tel = info?.telefonoContacto
        /**
         * The phone comes only from info and is governed by its flag for every document type.
         */
        if (config?.mostrarTelefonoEmpresa != false) {
            if (!tel.isNullOrBlank()) lines.add(LineaInfo("Tel: $tel", 9f, false, C_DK))
        }
        /**
         * Custom header text is split on line breaks and blank lines are dropped, each becoming
         * one 8.5-pt line.
         */
        config?.textoEncabezado?.takeIf { it.isNotBlank() }?.lines()?.filter { it.isNotBlank() }
            ?.forEach { lines.add(LineaInfo(it, 8.5f, false, C_DK)) }
        if (esCotizacion)
            lines.add(LineaInfo("Documento no fiscal - cotizacion interna", 8.5f, false, C_DK))
        return lines
    }

    /**
     * Baseline step for a given font size: 13 and above gives 15, 10 and above gives 12, anything
     * smaller gives 11.
     */
    private fun pasoLinea(size: Float): Float = when {
        size >= 13f -> 15f
        size >= 10f -> 12f
        else        -> 11f
    }

    /**
     * Draws the first-page header: the logo or an initials box on the left, the issuer lines
     * beside it, and the document box at the right margin.
     */
    private fun dibujarHeader(
        cv: LienzoPdf, info: InfoDocumentoEmpresaResponse?, logo: BufferedImage?,
        fel: FelResponse?, esCotizacion: Boolean, config: ConfiguracionTicketResponse?,
        hdrH: Float, infoLines: List<LineaInfo>, numDoc: String,
    ) {
        // Must equal yHdrP1 in render, because hdrH was measured from that top.
        val yTop   = 34f
        val maxLogoW = 150f
        // The logo area leaves 5 pts above and below; with hdrH 61 it is 51 pts tall.
        val logoH  = hdrH - 10f
        val logoW: Float
        if (logo != null) {
            val bm = aGrises(logo)
            // Scales to fit within 150 pts wide and logoH tall, keeping the aspect ratio. A
            // 300x100 image with logoH 51 gets min(0.5, 0.51) = 0.5, so it is drawn at 150x50.
            val scale = minOf(maxLogoW / bm.width, logoH / bm.height)
            val dw = bm.width * scale; val dh = bm.height * scale
            val lx = X0 + 8f; val ly = yTop + (hdrH - dh) / 2f
            cv.imagen(bm, lx, ly, lx + dw, ly + dh)
            logoW = dw + 8f
        } else {
            // Without a logo, a square of side logoH holds up to two initials of the trade name,
            // or of "E" when none exists.
            val boxW = logoH
            val lx = X0 + 8f; val ly = yTop + (hdrH - logoH) / 2f
            cv.rectRedondeado(lx, ly, lx + boxW, ly + logoH, 6f, rgb(224, 224, 224))
            cv.texto(lx + boxW / 2f, ly + logoH / 2f + logoH * 0.12f,
                     iniciales(info?.nombreComercial ?: "E"), logoH * 0.34f, true, Alinear.CENTRO,
                     rgb(120, 120, 120))
            logoW = boxW + 8f
        }
        // Issuer text starts 14 pts after the logo plus its 8-pt gap.
        val ix = X0 + 8f + logoW + 14f
        val blkH = infoLines.sumOf { pasoLinea(it.size).toDouble() }.toFloat()
        // Centers the text block vertically; the 11 pts move from the block's top to the first
        // baseline.
        var iy = yTop + (hdrH - blkH) / 2f + 11f
        for (ln in infoLines) {
            cv.texto(ix, iy, ln.texto, ln.size, ln.bold, color = ln.color)
            iy += pasoLinea(ln.size)
        }
        val titulo = when {
            fel != null -> "DOCUMENTO TRIBUTARIO ELECTRONICO"
            esCotizacion -> "COTIZACION"
            else -> (config?.tituloTicket?.takeIf { it.isNotBlank() } ?: "NOTA DE VENTA").uppercase()
        }
        if (fel != null) {
            val pfW = 185f; val pfH = 42f; val pfX = X_END - pfW; val pfY = yTop
            cv.rectRelleno(pfX, pfY, pfX + pfW, pfY + 14f, C_HDR)
            cv.rectBorde(pfX, pfY, pfX + pfW, pfY + pfH, 0.7f)
            cv.linea(pfX, pfY + 14f, pfX + pfW, pfY + 14f, 0.7f)
            var tSz = 8.5f
            // The font shrinks in 0.5-pt steps until the title fits within 175 pts, stopping at
            // 5.5 pts even if it still overflows.
            while (fuentes.medir(titulo, tSz, true) > pfW - 10f && tSz > 5.5f) tSz -= 0.5f
            cv.texto(pfX + pfW / 2f, pfY + 9.5f, titulo, tSz, true, Alinear.CENTRO)
            cv.texto(pfX + 8f,       pfY + 25f, "SERIE",  8f)
            cv.texto(pfX + pfW - 8f, pfY + 25f, fel.serie ?: "-",  8f,
                     align = Alinear.DER, color = C_DATA)
            cv.linea(pfX, pfY + 28f, pfX + pfW, pfY + 28f, 0.7f)
            cv.texto(pfX + 8f,       pfY + 38f, "NUMERO", 8f)
            cv.texto(pfX + pfW - 8f, pfY + 38f, fel.numero ?: "-", 8f,
                     align = Alinear.DER, color = C_DATA)
        } else {
            // Plantilla B: caja de numero de documento con fondo sutil.
            val pfW = 150f; val pfH = 28f; val pfX = X_END - pfW; val pfY = yTop
            // The non-FEL box is 150x28, with the shaded upper half holding the title and the
            // lower half the document number.
            cv.rectRelleno(pfX, pfY, pfX + pfW, pfY + pfH / 2f, C_HDR)
            cv.rectBorde(pfX, pfY, pfX + pfW, pfY + pfH, 0.7f)
            cv.linea(pfX, pfY + pfH / 2f, pfX + pfW, pfY + pfH / 2f, 0.7f)
            // Baselines sit at a quarter and three quarters of the box plus 3 pts, that is 44 and
            // 58 with yTop 34.
            cv.texto(pfX + pfW / 2f, pfY + pfH * 0.25f + 3f, titulo, 9.5f, true, Alinear.CENTRO)
            cv.texto(pfX + pfW / 2f, pfY + pfH * 0.75f + 3f, numDoc,  10f, align = Alinear.CENTRO, color = C_DATA)
        }
    }

    /**
     * Draws the customer banner: customer data on the left 55 percent, and dates, payment and
     * staff on the right.
     */
    private fun dibujarReceptor(
        cv: LienzoPdf, venta: VentaDetalleResponse, fel: FelResponse?, yr: Float, recH: Float,
    ) {
        cv.rectBorde(X0, yr, X_END, yr + recH, 0.6f)
        // Divider at 34 + 544 * 0.55 = 333.2.
        val midX = X0 + CW * 0.55f
        cv.linea(midX, yr, midX, yr + recH, 0.5f, C_LN)

        val lpad = 6f
        // The customer name is taken from the FEL receptor, then the sale receptor, then the
        // customer record.
        val clienteBase  = fel?.receptorNombre ?: venta.receptorNombre ?: venta.nombreCliente
        val refRemitente = venta.nombreReferencia?.takeIf { it.isNotBlank() }
        // The reference name replaces the customer only on non-FEL documents whose customer
        // esConsumidorFinalTicket accepts.
        val mostrarRef   = fel == null && refRemitente != null && esConsumidorFinalTicket(clienteBase)
        val cliente      = (if (mostrarRef) refRemitente!! else clienteBase ?: "CONSUMIDOR FINAL").uppercase()
        val dir = fel?.receptorDireccion
            ?: venta.receptorDireccion ?: venta.clienteDireccion ?: venta.direccionEntrega ?: "\u2014"
        // Blank NITs are skipped; "C/F" is the final fallback.
        val nit = venta.receptorNit?.takeIf { it.isNotBlank() }
            ?: venta.clienteNit?.takeIf { it.isNotBlank() } ?: "C/F"

        // Rows are 12 pts apart starting 13 pts down, the spacing recH was sized for.
        var yk = yr + 13f
        kvInline(cv, X0 + lpad, yk, if (mostrarRef) "Referencia:" else "Cliente:", cliente); yk += 12f
        kvInline(cv, X0 + lpad, yk, "Direccion:", dir); yk += 12f
        kvInline(cv, X0 + lpad, yk, "NIT:", nit)

        yk = yr + 13f
        val anulada  = venta.estadoVenta == "ANULADA"
        // A payment-state label appears only when modalidadPago is not CONTADO and the payment has
        // a state.
        val estadoLbl = if (venta.modalidadPago != "CONTADO") venta.pago?.estadoPago?.let { estadoPagoLabel(it) } else null
        if (fel != null) {
            kvInline(cv, midX + lpad, yk, "Fecha de Emision:", fechaHora(fel.fechaEmision ?: venta.fechaVenta ?: venta.fechaCreacion)); yk += 12f
            kvInline(cv, midX + lpad, yk, "Fecha de Certificacion:", fechaHora(fel.fechaCertificacion)); yk += 12f
            // The due date is listed only for CREDITO sales that are neither voided nor fully
            // paid.
            if (venta.modalidadPago == "CREDITO" && !anulada && venta.pago?.estadoPago != "PAGADO") {
                venta.fechaVencimiento?.let { kvInline(cv, midX + lpad, yk, "Vence:", fechaSolo(it)); yk += 12f }
            }
            estadoLbl?.let { kvInline(cv, midX + lpad, yk, "Estado:", it) }
        } else {
            // A suggested payment form, when present, is shown instead of the payment mode.
            val medioSugerido = venta.formaPagoSugerida?.takeIf { it.isNotBlank() } ?: venta.modalidadPago
            kvInline(cv, midX + lpad, yk, "Medio de Pago:", medioSugerido); yk += 12f
            val vendedor = venta.creadoPorNombre?.trim()?.takeIf { it.isNotBlank() }
            val cajero   = venta.confirmadoPorNombre?.trim()?.takeIf { it.isNotBlank() }
            when {
                // Two distinct names give two rows, matching the extra 12 pts in recH; otherwise
                // one row, with a dash when no name exists.
                vendedor != null && cajero != null && !vendedor.equals(cajero, ignoreCase = true) -> {
                    kvInline(cv, midX + lpad, yk, "Vendedor:", nombreCorto(vendedor)); yk += 12f
                    kvInline(cv, midX + lpad, yk, "Cajero:", nombreCorto(cajero)); yk += 12f
                }
                cajero != null -> { kvInline(cv, midX + lpad, yk, "Cajero:", nombreCorto(cajero)); yk += 12f }
                vendedor != null -> { kvInline(cv, midX + lpad, yk, "Vendedor:", nombreCorto(vendedor)); yk += 12f }
                else -> { kvInline(cv, midX + lpad, yk, "Cajero:", "\u2014"); yk += 12f }
            }
            kvInline(cv, midX + lpad, yk, "Fecha:", fechaHora(venta.fechaVenta ?: venta.fechaCreacion)); yk += 12f
            estadoLbl?.let { kvInline(cv, midX + lpad, yk, "Estado:", it) }
        }
    }

    /**
     * Rows of the payment section under the totals. esMonto false prints the value without the "Q
     * " prefix; Sep is a 7-pt divider.
     */
    private sealed class PagoRow {
        data class Kv(val label: String, val valor: String, val esMonto: Boolean = true) : PagoRow()
        object Sep : PagoRow()
    }

    private fun pagoFilasCarta(venta: VentaDetalleResponse): List<PagoRow> {
        // Sales without payment data show no payment rows.
        val pago       = venta.pago ?: return emptyList()
        // Only the first non-deleted payment is considered, and only when it was paid in EFECTIVO.
        val abonoReal  = pago.abonos.firstOrNull { !it.eliminado }
        val abonoConEf = abonoReal?.takeIf { it.tipoPago == "EFECTIVO" }

        val rows = ArrayList<PagoRow>()

        // CONTADO shows received cash and change, or nothing when that payment is not cash.
        if (venta.modalidadPago == "CONTADO") {
            if (abonoConEf != null) {
                // Received cash falls back to the payment amount, and missing change shows as
                // 0.00.
                rows.add(PagoRow.Kv("Efectivo:", fmt.format(bd(abonoConEf.montoRecibido ?: abonoConEf.monto))))
                rows.add(PagoRow.Kv("Cambio:",   fmt.format(abonoConEf.cambio?.let { bd(it) } ?: BigDecimal.ZERO)))
            }
            return rows
        }

        // CREDITO
        rows.add(PagoRow.Kv("Abono:",             fmt.format(bd(pago.totalPagado))))
        // Any mode other than CONTADO is shown as credit, with total paid and pending balance.
        rows.add(PagoRow.Kv("Saldo pendiente:",   fmt.format(bd(pago.saldoPendiente))))

        // The last payment date is listed only while the sale is not voided and not fully paid.
        val ultimaFecha = venta.fechaVencimiento?.takeIf { venta.estadoVenta != "ANULADA" && pago.estadoPago != "PAGADO" }
        ultimaFecha?.let { rows.add(PagoRow.Kv("Ult. fecha de pago:", fechaSolo(it), esMonto = false)) }

        // The cash payment's own amount, received cash and change follow after a divider.
        if (abonoConEf != null) {
            rows.add(PagoRow.Sep)
            rows.add(PagoRow.Kv("Abono:",    fmt.format(bd(abonoConEf.monto))))
            rows.add(PagoRow.Kv("Efectivo:", fmt.format(bd(abonoConEf.montoRecibido ?: abonoConEf.monto))))
            rows.add(PagoRow.Kv("Cambio:",   fmt.format(abonoConEf.cambio?.let { bd(it) } ?: BigDecimal.ZERO)))
        }

        return rows
    }

    /**
     * Maps payment states to printed labels; unknown states are printed unchanged.
     */
    private fun estadoPagoLabel(e: String): String = when (e) {
        "PENDIENTE"   -> "PENDIENTE"
        "PARCIAL"     -> "PAGO PARCIAL"
        "PAGADO"      -> "PAGADA"
        "INCOBRABLE"  -> "INCOBRABLE"
        else          -> e
    }

    // Encabezado de tabla con fondo gris y borde delgado
    private fun dibujarEncabezadoTabla(cv: LienzoPdf, yth: Float) {
        // Gray header band with a thin border; its bottom line also serves as the top edge of the
        // item frame.
        cv.rectRelleno(X0, yth, X_END, yth + TBL_HDR_H, C_HDR)
        // Bordes delgados del encabezado
        cv.linea(X0, yth,           X_END, yth,            0.6f)
        cv.linea(X0, yth + TBL_HDR_H, X_END, yth + TBL_HDR_H, 0.6f)
        cv.linea(X0, yth, X0, yth + TBL_HDR_H, 0.6f)
        cv.linea(X_END, yth, X_END, yth + TBL_HDR_H, 0.6f)
        // Labels sit at 70 percent of the 18-pt band, 12.6 pts below its top.
        val yT = yth + TBL_HDR_H * 0.7f
        cv.texto(X_COD + 4f,   yT, "CODIGO",      8f, true)
        cv.texto(X_UM - 4f,    yT, "CANT.",        8f, true, Alinear.DER)
        cv.texto(X_UM  + 4f,   yT, "U.M.",         8f, true)
        cv.texto(X_DESC + 4f,  yT, "DESCRIPCION",  8f, true)
        cv.texto(X_DESCT - 4f, yT, "PRECIO Q",     8f, true, Alinear.DER)
        cv.texto(X_SUB - 4f,   yT, "DESC. Q",      8f, true, Alinear.DER)
        cv.texto(X_END - 4f,   yT, "SUBTOTAL Q",   8f, true, Alinear.DER)
    }

    /**
     * Draws one item row at y. Baselines start 11 pts down, and the name and component lines
     * advance exactly as FilaRender.alto was computed.
     */
    private fun dibujarFila(cv: LienzoPdf, f: FilaRender, zebra: Boolean, y: Float, desglosarRebaja: Boolean) {
        // Banda alternada (zebra)
        if (zebra) cv.rectRelleno(X0, y, X_END, y + f.alto, C_ZEB)
        val b = y + 11f
        val l = f.linea

        cv.texto(X_COD + 4f, b, l.codigoInterno ?: "\u2014", 8f, color = C_DATA)

        // The quantity prefers the presentation quantity over the base quantity, formatted by
        // CantidadTicket.fraccion.
        cv.texto(X_UM - 4f, b,
            CantidadTicket.fraccion(l.cantidadPresentacion ?: l.cantidad),
            8f, align = Alinear.DER, color = C_DATA)

        // The unit label is cut to 6 characters to fit its 40-pt column.
        cv.texto(X_UM + 4f, b,
            (l.presentacionNombre ?: l.unidadMedidaAbreviatura ?: "").take(6),
            8f, color = C_DATA)

        var ny = b
        for (nl in f.nombre) { cv.texto(X_DESC + 4f, ny, nl, 8f, color = C_DATA); ny += LH_NAME }
        for (l2 in f.desglose) {
            // Component lines are indented 8 pts more than the name, in a smaller gray font.
            cv.texto(X_DESC + 12f, ny, l2, 7f, color = rgb(90, 90, 90)); ny += LH_DESG
        }

        // Con desglosarRebaja: precio lista y rebaja calculada; si no, precio unitario y descuento de la linea.
        val precioLista  = l.precioLista
        // compareTo ignores scale, so a list price of 10.0 and a unit price of 10.00 count as
        // equal and no markdown is shown.
        val aplicarPrecio = desglosarRebaja && precioLista != null && precioLista.compareTo(l.precioUnitario) != 0
        val precioMostrar = if (aplicarPrecio) precioLista!! else l.precioUnitario
        val descMostrar   = if (aplicarPrecio) {
            // Shown discount = list price × quantity - subtotal. For example, 12.00 × 3 - 30.00 =
            // 6.00; the result is negative when the subtotal exceeds the list amount.
            precioMostrar.multiply(l.cantidadPresentacion ?: l.cantidad).subtract(l.subtotal)
        } else l.descuento ?: BigDecimal.ZERO
        cv.texto(X_DESCT - 4f, b, fmt.format(precioMostrar), 8f, align = Alinear.DER, color = C_DATA)
        cv.texto(X_SUB - 4f,   b, fmt.format(descMostrar),   8f, align = Alinear.DER, color = C_DATA)

        cv.texto(X_END - 4f, b, fmt.format(l.subtotal), 8f, true, Alinear.DER, C_DATA)
    }

    // Plantilla B: sin columnas internas --- borde exterior ligero
    private fun dibujarMarcoTabla(cv: LienzoPdf, yItems: Float, yFoot: Float) {
        // Only the sides and bottom are drawn; the header's bottom line closes the top.
        cv.linea(X0,    yItems, X0,    yFoot, 0.7f)
        cv.linea(X_END, yItems, X_END, yFoot, 0.7f)
        cv.linea(X0, yFoot, X_END, yFoot,     0.7f)
    }

    // Suma de (precio lista x cantidad - subtotal) de todas las lineas.
    private fun ahorroCotizacion(lineas: List<LineaTicket>): BigDecimal =
        lineas.fold(BigDecimal.ZERO) { acc, l ->
            val precioLista = l.precioLista ?: l.precioUnitario
            // Lines without a list price use their unit price, so they add only their own
            // line-level difference. For example, 10 × 2 - 18 = 2.
            val bruto = precioLista.multiply(l.cantidadPresentacion ?: l.cantidad)
            acc.add(bruto.subtract(l.subtotal))
        }

    /**
     * Draws the totals row: amount in words and notes in the left box, amounts and payment rows in
     * the right box.
     */
    private fun dibujarTotales(
        cv: LienzoPdf, venta: VentaDetalleResponse, yFoot: Float, fH: Float,
        pagoFilas: List<PagoRow>,
        desglosarRebaja: Boolean,
        lineasColapsadas: List<LineaTicket>,
    ) {
        // Left box 326.4 pts wide, so the right box spans from 360.4 to X_END.
        val boxIzqW = CW * 0.6f   // 326.4 pts
        val boxDerX = X0 + boxIzqW
        cv.rectBorde(X0,    yFoot, X0 + boxIzqW, yFoot + fH, 0.6f)
        cv.rectBorde(boxDerX, yFoot, X_END,       yFoot + fH, 0.6f)

        val total    = bd(venta.total)
        val totalImp = bd(venta.totalImpuesto)

        // The amount in words is truncated with an ellipsis to fit inside the left box.
        cv.texto(X0 + 6f, yFoot + 16f,
                 truncar("TOTAL EN LETRAS: " + MontoEnLetras.convertir(total), boxIzqW - 12f, 8f),
                 8f, color = C_DATA)

        // -- Notas: documento y serie/numero administrativos FEL --
        cv.texto(X0 + 6f, yFoot + 42f, "Notas:", 8f, true)
        val numDoc = venta.numeroDocumento ?: "#${venta.numeroInterno}"
        val felCert = venta.fel?.takeIf { it.estado == "CERTIFICADO" }
        // Administrative series and number are added only for a certified FEL; when both are
        // blank, only the document number is shown.
        val serieNumero: String? = if (felCert == null) null else run {
            val serieAdm  = felCert.serieAdmin?.takeIf { it.isNotBlank() }?.let { "Serie Adm: $it" }
            val numAdm    = felCert.numeroAdmin?.takeIf { it.isNotBlank() }?.let { "No. Adm: $it" }
            listOfNotNull(serieAdm, numAdm).joinToString("  ").takeIf { it.isNotBlank() }
        }
        val notasTexto = if (serieNumero != null) "Documento $numDoc   $serieNumero" else "Documento $numDoc"
        cv.texto(X0 + 44f, yFoot + 42f, truncar(notasTexto, boxIzqW - 50f, 8f), 8f, color = C_DATA)

        val esFel      = felCert != null
        val esPeq      = RotuloDteFel.esPequenoContribuyente(venta.fel?.tipoDte)
        // Base and tax rows appear only for a certified FEL for which
        // RotuloDteFel.esPequenoContribuyente returns false.
        val desglosaFiscal = esFel && !esPeq
        val base           = total.subtract(totalImp)
        // In markdown mode the figure is summed from the collapsed lines with ahorroCotizacion;
        // otherwise the sale's stored total discount is used.
        val descVal = if (desglosarRebaja) ahorroCotizacion(lineasColapsadas) else bd(venta.totalDescuento)
        // A negative markdown sum is labeled RECARGO and shown positive; for example, -5 prints as
        // RECARGO Q 5.00.
        val descLabel      = if (desglosarRebaja && descVal.signum() < 0) "RECARGO" else "DESCUENTOS"
        val descMostrar    = if (descVal.signum() < 0) descVal.negate() else descVal

        val pares = buildList<Pair<String, BigDecimal>> {
            if (desglosaFiscal) add("TOTAL BASE"  to base)
            add(descLabel to descMostrar)
            if (desglosaFiscal) add("IMPUESTOS" to totalImp)
            add("TOTAL" to total)
        }
        // The first baseline sits 13 pts down and each row takes 11 pts, so four rows end at 46
        // within the 54-pt box.
        var ty = yFoot + 13f
        pares.forEachIndexed { i, (lbl, valor) ->
            val esUltima = i == pares.lastIndex
            // The last row, TOTAL, is larger, bold and black.
            val sz    = if (esUltima) 10f else 8.5f
            cv.texto(boxDerX + 6f, ty, lbl, sz, true)
            cv.texto(X_END - 6f, ty, "Q ${fmt.format(valor)}", sz, esUltima, Alinear.DER,
                     if (esUltima) Color.BLACK else C_DATA)
            ty += 11f
        }

        // Payment rows continue below the totals with the same 11-pt and 7-pt steps used for
        // pagoAltura.
        for (row in pagoFilas) {
            when (row) {
                is PagoRow.Sep -> {
                    // The divider sits 3 pts above the current baseline before advancing.
                    cv.linea(boxDerX + 6f, ty - 3f, X_END - 6f, ty - 3f, 0.5f)
                    ty += 7f
                }
                is PagoRow.Kv -> {
                    cv.texto(boxDerX + 6f, ty, row.label, 8f, true)
                    cv.texto(X_END - 6f, ty,
                        if (row.esMonto) "Q ${row.valor}" else row.valor,
                        8f, align = Alinear.DER, color = C_DATA)
                    ty += 11f
                }
            }
        }
    }

    // -- Pie de venta: codigo de barras, datos del documento y firma --
    private fun dibujarPieVenta(
        cv: LienzoPdf, venta: VentaDetalleResponse, info: InfoDocumentoEmpresaResponse?,
        config: ConfiguracionTicketResponse?, esCotizacion: Boolean, yP: Float, bandH: Float,
    ) {
        // The signature line sits 16 pts above the bottom of the band.
        val yLine    = yP + bandH - 16f
        val firmaX0  = 438f
        // The info column runs from X_UM to 12 pts before the signature area: 438 - 134 - 12 = 292
        // pts.
        val c2x      = X_UM
        val c2w      = firmaX0 - c2x - 12f

        // The barcode appears only when the codec yields a code. The 300x96 image is scaled to 24
        // pts tall, which makes it 75 pts wide.
        VentaCodigoBarrasCodec.codificar(venta.id)?.let { cb ->
            codigoBarrasImagen(cb, 300, 96)?.let { bm ->
                val h = 24f
                val ww = bm.width * (h / bm.height)
                cv.imagen(bm, X0, yP + 4f, X0 + ww, yP + 4f + h)
            }
        }

        val numDoc = venta.numeroDocumento ?: "#${venta.numeroInterno}"
        // Quotes get fixed wording plus an optional validity date. Otherwise the configured legal
        // text is used, with blank text replaced by the default.
        val legal  = when {
            esCotizacion -> {
                val vig = venta.fechaVencimiento?.let { "Valida hasta el ${fechaSolo(it)}. " } ?: ""
                "Cotizacion, no constituye factura fiscal. ${vig}Sujeto a disponibilidad de existencias."
            }
            config != null -> config.textoLegalPie?.ifBlank { null } ?: "Documento valido como comprobante de venta."
            else -> "Documento valido como comprobante de venta."
        }
        val empresaNom   = info?.nombreComercial ?: config?.tituloTicket ?: ""
        // The cashier name falls back to the creator when blank, and a dash is shown when both are
        // missing.
        val cajero       = (venta.confirmadoPorNombre?.trim()?.ifBlank { null }
                           ?: venta.creadoPorNombre?.trim())
                           ?.takeIf { it.isNotBlank() }?.let { nombreCorto(it) } ?: "\u2014"
        val isoV         = venta.fechaVenta ?: venta.fechaCreacion

        // Every info string is word-wrapped to c2w and drawn 8 pts apart.
        val lineasInfo = ArrayList<String>().apply {
            addAll(wrapText("$empresaNom  -  $numDoc", c2w, 7f))
            addAll(wrapText("FECHA: ${fechaSolo(isoV)}  HORA: ${hora12(isoV)}  CAJERO: $cajero", c2w, 7f))
            addAll(wrapText(legal, c2w, 7f))
        }
        var iy = yP + 9f
        for (ln in lineasInfo) { cv.texto(c2x, iy, ln, 7f, color = C_DK); iy += 8f }

        cv.linea(firmaX0, yLine, X_END, yLine, 0.5f)
        cv.texto((firmaX0 + X_END) / 2f, yLine + 9f, "Nombre y Firma", 6.5f, align = Alinear.CENTRO, color = C_DK)
    }

    // -- Pie FEL: datos fiscales + QR en la misma banda --
    private fun dibujarPieFel(
        cv: LienzoPdf, venta: VentaDetalleResponse, fel: FelResponse,
        config: ConfiguracionTicketResponse?, yP: Float,
    ) {
        // A QR code is drawn 52 pts square at the left only when qrTexto is not blank.
        fel.qrTexto?.ifBlank { null }?.let { qr ->
            qrImagen(qr, 220)?.let { qrImg ->
                val size = 52f
                cv.imagen(qrImg, X0, yP, X0 + size, yP + size)
            }
        }
        val c2x = X0 + 66f
        // The text column runs from 100 to 458 pts, leaving the right side for the DTE label.
        val c2w = (X_END - 120f) - c2x

        cv.texto(c2x, yP + 8f, "DATOS DE CERTIFICACION (SAT)", 7.5f, true)
        var iy = yP + 18f
        // Certifier name and NIT are joined with a middle dot; the line is skipped when both are
        // missing.
        val certLine = listOfNotNull(
            fel.certificadorNombre?.takeIf { it.isNotBlank() }?.let { "Certificado por: $it" },
            fel.certificadorNit?.takeIf { it.isNotBlank() }?.let { "NIT: $it" },
        ).joinToString(" \u00b7 ")
        if (certLine.isNotBlank()) {
            for (ln in wrapText(certLine, c2w, 7f)) { cv.texto(c2x, iy, ln, 7f, color = C_DK); iy += 9f }
        }
        fel.uuidAutorizacion?.takeIf { it.isNotBlank() }?.let { uuid ->
            for (ln in wrapText("Numero de Autorizacion: $uuid", c2w, 7f)) {
                cv.texto(c2x, iy, ln, 7f, color = C_DK); iy += 9f
            }
        }
        fel.fechaCertificacion?.let { f ->
            cv.texto(c2x, iy, "Fecha de Certificacion: ${fechaHora(f)}", 7f, color = C_DK); iy += 9f
        }
        iy += 2f
        // Every phrase is uppercased, bolded and wrapped, 9 pts per line.
        fel.frases?.forEach { frase ->
            for (ln in wrapText(frase.uppercase(), c2w, 7f)) { cv.texto(c2x, iy, ln, 7f, true, color = C_DK); iy += 9f }
        }

        val rX = X_END - 6f
        var ry = yP + 10f
        // The label from RotuloDteFel is wrapped within 112 pts and right-aligned at the margin.
        for (ln in wrapText(RotuloDteFel.de(fel.tipoDte), 112f, 7.5f, bold = true)) {
            cv.texto(rX, ry, ln, 7.5f, true, Alinear.DER); ry += 9f
        }
        // Test-environment documents get two red warning lines under the label.
        if (fel.ambiente == "PRUEBAS") {
            cv.texto(rX, ry + 4f,  "DOCUMENTO DE PRUEBA", 7f, true, Alinear.DER, rgb(180, 0, 0))
            cv.texto(rX, ry + 13f, "SIN VALIDEZ FISCAL",  7f, true, Alinear.DER, rgb(180, 0, 0))
        }

        // The next items start below whichever is lowest: 70 pts into the band, the text column,
        // or the label column.
        var by = maxOf(yP + 70f, maxOf(iy + 2f, ry + 2f))
        val cx = (X0 + X_END) / 2f

        // Footer text is flattened to one line, with line breaks turned into double spaces, then
        // truncated and centered.
        config?.textoPie?.ifBlank { null }?.let { tp ->
            cv.texto(cx, by, truncar(tp.replace("\n", "  "), X_END - X0 - 20f, 7f),
                     7f, color = C_DK, align = Alinear.CENTRO); by += 11f
        }
        // A 360x70 barcode image scaled to 20 pts tall is centered on the page.
        if (config?.mostrarQrEnPie == true) {
            VentaCodigoBarrasCodec.codificar(venta.id)?.let { cb ->
                codigoBarrasImagen(cb, 360, 70)?.let { bm ->
                    val h = 20f; val w = bm.width * (h / bm.height)
                    cv.imagen(bm, cx - w / 2f, by, cx + w / 2f, by + h)
                }
            }
        }
    }

    // ================================================================
    // Marcas de agua, etiquetas y medicion de texto
    // ================================================================
    private fun dibujarMarcaAgua(cv: LienzoPdf) {
        // Rotated quote watermark centered on the page, drawn over the content.
        cv.textoGirado(
            (PW / 2f), (PH / 2f), -35f, 36,
            listOf(
                Triple("COTIZACION", 82f, 8f),
                Triple("DOCUMENTO NO VALIDO COMO FACTURA", 21f, 40f),
            ),
            rgb(140, 140, 150),
        )
    }

    /**
     * Red rotated void stamp centered on the page.
     */
    private fun dibujarSelloAnulada(cv: LienzoPdf) {
        cv.textoGirado(
            (PW / 2f), (PH / 2f), -35f, 46,
            listOf(Triple("ANULADA", 96f, 8f)),
            rgb(200, 0, 0),
        )
    }

    /**
     * The value starts right after the measured width of the bold label, with a leading space, so
     * both read as one run.
     */
    private fun kvInline(cv: LienzoPdf, x: Float, y: Float, lbl: String, valor: String?) {
        cv.texto(x, y, lbl, 8f, true)
        cv.texto(x + fuentes.medir(lbl, 8f, true), y, " $valor", 8.5f, color = C_DATA)
    }

    // ================================================================
    // Helpers
    // ================================================================
    private fun iniciales(nombre: String): String {
        // Splits on spaces and drops blanks. "tienda el sol" gives "TS", "acme" gives "AC", and a
        // blank name gives "?".
        val p = nombre.trim().split(" ").filter { it.isNotBlank() }
        return when {
            p.size >= 2 -> "${p.first().first()}${p.last().first()}".uppercase()
            p.size == 1 -> p.first().take(2).uppercase()
            else -> "?"
        }
    }

    /**
     * Cuts one character at a time until the text plus an ellipsis fits. If nothing fits, it
     * returns the first character without the ellipsis.
     */
    private fun truncar(texto: String, maxAncho: Float, size: Float): String {
        if (fuentes.medir(texto, size) <= maxAncho) return texto
        var r = texto
        while (r.isNotEmpty() && fuentes.medir("$r\u2026", size) > maxAncho) r = r.dropLast(1)
        return if (r.isEmpty()) texto.take(1) else "$r\u2026"
    }

    /**
     * Greedy word wrap on single spaces. A word wider than maxAncho stays whole on its own line,
     * and the result always has at least one line.
     */
    private fun wrapText(texto: String, maxAncho: Float, size: Float, bold: Boolean = false): List<String> {
        if (fuentes.medir(texto, size, bold) <= maxAncho) return listOf(texto)
        val lines = ArrayList<String>()
        var linea = ""
        for (w in texto.split(" ")) {
            val cand = if (linea.isEmpty()) w else "$linea $w"
            if (fuentes.medir(cand, size, bold) <= maxAncho) { linea = cand }
            else { if (linea.isNotEmpty()) lines.add(linea); linea = w }
        }
        if (linea.isNotEmpty()) lines.add(linea)
        return lines.ifEmpty { listOf(texto) }
    }

    /**
     * Missing dates print as a dash; the time is omitted when hora12 cannot read it.
     */
    private fun fechaHora(iso: String?): String {
        if (iso.isNullOrBlank()) return "\u2014"
        val f = fechaSolo(iso); val h = hora12(iso)
        return if (h.isBlank()) f else "$f $h"
    }

    /**
     * Reorders the year-month-day part before any 'T' into day/month/year. If there are fewer than
     * three parts, destructuring throws and the input is returned as is.
     */
    private fun fechaSolo(iso: String): String = try {
        val (y, m, d) = (if (iso.indexOf('T') >= 0) iso.substringBefore('T') else iso.take(10)).split("-")
        "$d/$m/$y"
    } catch (_: Exception) { iso }

    /**
     * Reads HH:mm after the 'T' and returns an empty string without one. For example, 00:15 gives
     * "12:15 AM", 12:30 gives "12:30 PM" and 13:05 gives "01:05 PM".
     */
    private fun hora12(iso: String?): String {
        return try {
            val t = iso!!.indexOf('T'); if (t < 0) return ""
            val parts = iso.substring(t + 1).take(5).split(":")
            val h = parts[0].toInt()
            val ampm = if (h < 12) "AM" else "PM"
            val h12 = when { h == 0 -> 12; h > 12 -> h - 12; else -> h }
            "${h12.toString().padStart(2, '0')}:${parts[1]} $ampm"
        } catch (_: Exception) { "" }
    }

    /**
     * A precomputed row. alto is the single height used both to split pages and to advance the
     * drawing, and nombre and desglose hold the already wrapped text lines.
     */
    private data class FilaRender(
        val linea: LineaTicket, val nombre: List<String>, val desglose: List<String>, val alto: Float,
    )
}
