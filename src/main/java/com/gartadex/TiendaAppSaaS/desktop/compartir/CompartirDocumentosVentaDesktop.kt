/*
 * Builds shareable letter-size and ticket documents for a sale on the desktop, as PDF files plus
 * PNG renderings, and performs the share actions on them. `preparar` resolves the sale, company
 * data, ticket configuration and logo, then calls `generarPar` once per layout. `generarPar`
 * writes the PDF and calls `rasterizar` to produce the images. Every file lands in a temporary
 * cache that is pruned of day-old files on each call. The remembered format is read from and
 * written to a small properties file, and picks which file is shown first.
 */
package com.gartadex.TiendaAppSaaS.desktop.compartir

import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.CompartirDocumentosVenta
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.compartir.TipoDocumentoCompartido
import com.gartadex.TiendaAppSaaS.desktop.compartir.pdf.PdfVentaPlantillaBRenderer
import com.gartadex.TiendaAppSaaS.desktop.compartir.pdf.PdfVentaTicketRenderer
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import com.gartadex.TiendaAppSaaS.desktop.impresion.LogoEmpresa
import com.gartadex.TiendaAppSaaS.desktop.impresion.prepararVentaFel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.domain.FelRepository
import com.gartadex.TiendaAppSaaS.feature.ventas.model.ContenidoDocumentoVenta
import java.awt.Desktop
import java.awt.Toolkit
import java.io.File
import java.util.Locale
import java.util.concurrent.CancellationException
import java.util.logging.Logger
import javax.imageio.ImageIO
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.pdfbox.Loader
import org.apache.pdfbox.rendering.ImageType
import org.apache.pdfbox.rendering.PDFRenderer

/**
 * Implementación desktop de [CompartirDocumentosVenta]: genera los PDF con
 * [PdfVentaPlantillaBRenderer] y [PdfVentaTicketRenderer] y los rasteriza con pdfbox
 * para tener también la imagen. Permite guardar como, copiar al portapapeles,
 * abrir y mostrar en carpeta.
 */
class CompartirDocumentosVentaDesktop(
    private val configuracionTicket: ConfiguracionTicketRepository,
    private val infoDocumento: InfoDocumentoEmpresaRepository,
    private val felRepository: FelRepository,
) : CompartirDocumentosVenta {

    /**
     * Settings file in the desktop settings directory; in this class it holds only the remembered
     * share format under CLAVE_FORMATO.
     */
    private val preferencias = DesktopSettingsFile(
        desktopSettingsDirectory().resolve("compartir.properties")
    )
    /**
     * Cache root under the system temp directory; PDFs go under pdfs/<layout> and images under
     * imagenes/<layout>.
     */
    private val carpetaBase = File(System.getProperty("java.io.tmpdir"), "MiTienda/compartir")

    override suspend fun preparar(
        venta: VentaDetalleResponse,
        comoCotizacion: Boolean,
        contenido: ContenidoDocumentoVenta,
    ): Result<DocumentoCompartible> = try {
        // Quotations use the sale as received; any other sale first passes through
        // prepararVentaFel with the FEL repository and the chosen content.
        val v = if (comoCotizacion) venta else prepararVentaFel(felRepository, venta, contenido)
        // Datos de la empresa para la plantilla; si fallan se sigue sin ellos.
        val infoEmpresa = leerSinFallar { infoDocumento.obtener() }
        // Configuración del ticket; sin ella no se genera el formato ticket.
        val config = leerSinFallar { configuracionTicket.obtener() }
        // Logo de la empresa: se carga una vez y se reutiliza en ambos PDF.
        val logo = LogoEmpresa.cargar(infoEmpresa?.urlLogo)
        val formato = "TICKET"
        // Any read error becomes null before the value reaches FormatoCompartir.desde, so a broken
        // settings file never blocks sharing.
        val recordado = runCatching { preferencias.read().getStringOrNull(CLAVE_FORMATO) }
            .getOrNull()
            .let { FormatoCompartir.desde(it) }

        // Cache cleanup, PDF rendering, rasterizing and file writes run on the IO dispatcher, and
        // the Result built inside becomes the value of the try.
        withContext(Dispatchers.IO) {
            limpiarCacheVieja()
            // A quotation wins over FEL state; a certified FEL gives "Factura"; otherwise the
            // configured ticket title is used when not blank.
            val tipoDoc = when {
                comoCotizacion -> "Cotizacion"
                v.fel?.estado == "CERTIFICADO" -> "Factura"
                else -> config?.tituloTicket?.takeIf { it.isNotBlank() } ?: "Nota de venta"
            }
            // Example: no document number and internal number 42 gives "000042", so the base name
            // becomes "Nota de venta 000042".
            val numero = v.numeroDocumento ?: v.numeroInterno.toString().padStart(6, '0')
            val nombreBase = limpiarNombreArchivo("$tipoDoc $numero")

            val archivos = mutableMapOf<FormatoCompartir, ArchivoCompartible>()
            // Formato carta.
            generarPar(
                bytes = PdfVentaPlantillaBRenderer.render(v, infoEmpresa, config, logo, comoCotizacion),
                nombreBase = nombreBase, subcarpeta = "carta", anchoObjetivo = ANCHO_CARTA,
                destino = archivos,
                formatoPdf = FormatoCompartir.CARTA_PDF, formatoPng = FormatoCompartir.CARTA_PNG,
            )
            // Formato ticket, solo si hay configuración.
            if (config != null) generarPar(
                bytes = PdfVentaTicketRenderer.render(v, config, infoEmpresa, logo, comoCotizacion),
                nombreBase = nombreBase, subcarpeta = "ticket", anchoObjetivo = ANCHO_TICKET,
                destino = archivos,
                formatoPdf = FormatoCompartir.TICKET_PDF, formatoPng = FormatoCompartir.TICKET_PNG,
            )

            // Fallback priority puts images before PDFs. Because generarPar registers CARTA_PDF
            // before attempting any image, that entry is always present here, so orden.first
            // cannot run out of candidates.
            val orden = if (formato == "PROFESIONAL") listOf(
                FormatoCompartir.CARTA_PNG, FormatoCompartir.TICKET_PNG,
                FormatoCompartir.CARTA_PDF, FormatoCompartir.TICKET_PDF,
            ) else listOf(
                FormatoCompartir.TICKET_PNG, FormatoCompartir.CARTA_PNG,
                FormatoCompartir.TICKET_PDF, FormatoCompartir.CARTA_PDF,
            )
            // Si el formato recordado no se generó, se usa el primero disponible según el orden.
            val inicial = recordado?.takeIf { it in archivos } ?: orden.first { it in archivos }

            Result.success(
                DocumentoCompartible(
                    archivos = archivos,
                    formatoInicial = inicial,
                    clienteNombre = v.nombreCliente,
                    clienteTelefono = v.clienteTelefono,
                    numeroDocumento = v.numeroDocumento ?: "#${v.numeroInterno}",
                    nombreEmpresa = infoEmpresa?.nombreComercial,
                    telefonoEmpresa = infoEmpresa?.telefonoContacto,
                    tipoDocumento = when {
                        // Mirrors the tipoDoc decision above, so the enum type and the file title
                        // stay consistent.
                        comoCotizacion -> TipoDocumentoCompartido.COTIZACION
                        v.fel?.estado == "CERTIFICADO" -> TipoDocumentoCompartido.FACTURA
                        else -> TipoDocumentoCompartido.COMPROBANTE
                    },
                )
            )
        }
    } catch (ce: CancellationException) {
        // Cancellation is rethrown so the coroutine is cancelled rather than reported as a failed
        // Result.
        throw ce
    } catch (e: Exception) {
        Logger.getLogger(javaClass.name).warning("No se pudo generar el comprobante: ${e.message}")
        // The original exception is kept as the cause, with a fixed message when it has none.
        Result.failure(Exception(e.message ?: "No se pudo generar el comprobante", e))
    }

    /** Genera PDF + PNG (rasterizado) de un ancho y los registra en [destino] bajo los formatos dados. */
    private fun generarPar(
        bytes: ByteArray,
        nombreBase: String,
        subcarpeta: String,
        anchoObjetivo: Int,
        destino: MutableMap<FormatoCompartir, ArchivoCompartible>,
        formatoPdf: FormatoCompartir,
        formatoPng: FormatoCompartir,
    ) {
        // A regenerated document with the same base name overwrites the earlier file in the same
        // subfolder.
        val dirPdf = File(carpetaBase, "pdfs/$subcarpeta").apply { mkdirs() }
        val pdf = File(dirPdf, "$nombreBase.pdf").apply { writeBytes(bytes) }
        // The PDF is registered before rasterizing, so the PDF format exists even when the image
        // step fails.
        destino[formatoPdf] = ArchivoCompartible(listOf(pdf.absolutePath), "application/pdf", pdf.name)
        // La imagen es opcional: si falla la rasterización, el documento queda solo en PDF.
        runCatching {
            val pag = rasterizar(pdf, File(carpetaBase, "imagenes/$subcarpeta"), nombreBase, anchoObjetivo)
            // A single page shows its file name; several pages show a label such as "X.png (3
            // páginas)" while rutas lists every page.
            if (pag.isNotEmpty()) destino[formatoPng] = ArchivoCompartible(
                rutas = pag.map { it.absolutePath },
                mime = "image/png",
                nombre = if (pag.size > 1) "$nombreBase.png (${pag.size} páginas)" else pag.first().name,
            )
        }.onFailure {
            Logger.getLogger(javaClass.name).warning("No se pudo generar la imagen: ${it.message}")
        }
    }

    /** Rasteriza el PDF a PNGs a [anchoObjetivo] px de ancho; el alto se acota a [ALTO_MAXIMO]. */
    private fun rasterizar(pdf: File, dirImg: File, nombreBase: String, anchoObjetivo: Int): List<File> {
        dirImg.mkdirs()
        // use closes the PDDocument even if rendering a page throws.
        return Loader.loadPDF(pdf).use { doc ->
            val renderer = PDFRenderer(doc)
            val paginas = doc.numberOfPages
            (0 until paginas).map { i ->
                val pag = doc.getPage(i)
                val ancho = pag.mediaBox.width
                // Scale is target pixels over page points. Example: a page 200 wide and 2400 tall
                // at 1080 px gives 5.4, so the height would be 12960. That exceeds 12000, so the
                // scale becomes 5 and the image is 1000 px wide.
                val escala = (anchoObjetivo / ancho).let { s ->
                    if (pag.mediaBox.height * s > ALTO_MAXIMO) ALTO_MAXIMO / pag.mediaBox.height else s
                }
                val img = renderer.renderImage(i, escala, ImageType.RGB)
                // Multi-page PDFs get suffixes _1, _2 and so on, while a one-page PDF keeps the
                // plain base name.
                File(dirImg, "$nombreBase" + (if (paginas > 1) "_${i + 1}" else "") + ".png")
                    .also { ImageIO.write(img, "png", it) }
            }
        }
    }

    /** Borra los archivos de la caché de compartir con más de un día. */
    private fun limpiarCacheVieja() {
        // 24 * 60 * 60_000 = 86,400,000 ms, which is one day; the value fits in an Int before
        // being subtracted from the Long.
        val limite = System.currentTimeMillis() - 24 * 60 * 60_000
        // Only files are deleted; the walk also visits directories, and those are left in place.
        carpetaBase.walkTopDown()
            .filter { it.isFile && it.lastModified() < limite }
            .forEach { it.delete() }
    }

    private fun limpiarNombreArchivo(nombre: String): String {
        // Strips backslash, slash, colon, asterisk, question mark, quote, angle brackets, pipe and
        // control characters. Example: "Factura A/12" becomes "Factura A12".
        val limpio = nombre.replace(Regex("[\\\\/:*?\"<>|\\x00-\\x1F]"), "").trim()
        // If everything was stripped, "documento" is used so the file still has a name.
        return limpio.ifBlank { "documento" }
    }

    /** Ejecuta [bloque]; si falla (salvo por cancelación) devuelve null. */
    private suspend fun <T> leerSinFallar(bloque: suspend () -> T): T? =
        try { bloque() } catch (ce: CancellationException) { throw ce } catch (e: Exception) { null }

    /**
     * Write failures are swallowed, so forgetting the preference never interrupts sharing.
     */
    override fun recordarFormato(formato: FormatoCompartir) {
        runCatching { preferencias.write(CLAVE_FORMATO, formato.name) }
    }

    /**
     * True only when setContents returned without throwing.
     */
    override fun copiarAlPortapapeles(archivo: ArchivoCompartible): Boolean = runCatching {
        Toolkit.getDefaultToolkit().systemClipboard
            .setContents(ArchivosTransferibles(archivo), null)
    }.isSuccess

    /**
     * Only the first path is opened, so a multi-page image opens just its first page.
     */
    override fun abrir(archivo: ArchivoCompartible): Boolean = runCatching {
        Desktop.getDesktop().open(File(archivo.rutas.first()))
    }.isSuccess

    /**
     * A missing os.name or an empty rutas list throws inside runCatching and yields false.
     */
    override fun mostrarEnCarpeta(archivo: ArchivoCompartible): Boolean = runCatching {
        val f = File(archivo.rutas.first())
        val os = System.getProperty("os.name").lowercase(Locale.ROOT)
        when {
            // On macOS "open -R" reveals the file selected in Finder; start() does not wait, so
            // success means only that the process launched.
            os.contains("mac")   -> ProcessBuilder("open", "-R", f.absolutePath).start()
            // Explorer receives "/select," and the path as separate arguments so the file is
            // highlighted in its folder.
            os.startsWith("windows") -> ProcessBuilder("explorer.exe", "/select,", f.absolutePath).start()
            else -> Desktop.getDesktop().open(f.parentFile)
        }
    }.isSuccess

    override suspend fun guardarComo(archivo: ArchivoCompartible): Result<Boolean> = try {
        // Any MIME type other than image/png is saved with the PDF file type.
        val tipo = if (archivo.mime == "image/png") TipoArchivo.PNG else TipoArchivo.PDF
        var guardado = false
        // Each page is offered in turn. Example: three pages, the first saved and the second
        // cancelled gives true, and the third is never offered.
        for (ruta in archivo.rutas) {
            val f = File(ruta)
            val bytes = withContext(Dispatchers.IO) { f.readBytes() }
            // Si el usuario cancela en alguno, se detiene; cuenta como guardado si ya se guardó alguno.
            if (guardarArchivoComo(f.name, bytes, tipo, "No se pudo guardar el comprobante")) guardado = true
            else break
        }
        // false only when the first dialog was cancelled or there were no paths.
        Result.success(guardado)
    } catch (ce: CancellationException) {
        // Cancellation propagates; any other error, such as a failed read, becomes a failed
        // Result.
        throw ce
    } catch (e: Exception) {
        Result.failure(e)
    }

    private companion object {
        /**
         * Key under which recordarFormato stores the enum name that preparar reads back.
         */
        const val CLAVE_FORMATO = "formatoCompartir"

        /** Ancho en píxeles de la imagen en formato carta. */
        const val ANCHO_CARTA = 2000
        /** Ancho en píxeles de la imagen en formato ticket. */
        const val ANCHO_TICKET = 1080
        /** Alto máximo en píxeles de cada imagen rasterizada. */
        const val ALTO_MAXIMO = 12_000f
    }
}
