package com.gartadex.TiendaAppSaaS.desktop.impresion

import com.gartadex.TiendaAppSaaS.core.impresion.ImpresoraException
import com.gartadex.TiendaAppSaaS.desktop.core.session.DesktopSettingsFile
import com.gartadex.TiendaAppSaaS.desktop.core.session.desktopSettingsDirectory
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.OrientacionEtiqueta
import java.awt.BasicStroke
import java.awt.Color
import java.awt.Graphics2D
import java.awt.RenderingHints
import java.awt.geom.AffineTransform
import java.awt.geom.Line2D
import java.awt.geom.Rectangle2D
import java.awt.image.BufferedImage
import java.awt.print.PageFormat
import java.awt.print.Paper
import java.awt.print.Printable
import java.awt.print.PrinterException
import java.awt.print.PrinterJob
import java.nio.file.Path
import java.util.logging.Logger
import javax.print.attribute.HashPrintRequestAttributeSet
import javax.print.attribute.standard.JobName
import javax.print.attribute.standard.MediaPrintableArea
import javax.print.PrintServiceLookup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext
import kotlinx.serialization.json.Json

/**
 * Configuración de la etiquetadora del POS de escritorio y su impresión por la
 * cola de Windows.
 *
 * La etiqueta se dibuja sobre el `Graphics2D` de un `java.awt.PrinterJob` y se
 * lleva al driver instalado.
 *
 * La configuración se guarda en `impresora.properties`, bajo la clave [CLAVE],
 * serializada entera en JSON.
 */
class EtiquetadoraDesktop(path: Path = desktopSettingsDirectory().resolve("impresora.properties")) {

    private val file = DesktopSettingsFile(path)
    private val json = Json { ignoreUnknownKeys = true }

    /**
     * The file is read only once, here. Later edits to the file from outside are not seen.
     */
    private val _etiquetadora = MutableStateFlow(leer())
    val etiquetadora: StateFlow<EtiquetadoraGuardada?> = _etiquetadora.asStateFlow()

    private fun leer(): EtiquetadoraGuardada? = try {
        file.read().getStringOrNull(CLAVE)
            ?.takeIf { it.isNotBlank() }
            ?.let { json.decodeFromString(EtiquetadoraGuardada.serializer(), it) }
    } catch (_: Exception) {
        // Un valor ilegible se trata como etiquetadora sin configurar.
        null
    }

    /** Guarda [etiquetadora], o borra la configuración si se pasa `null`. */
    fun guardar(etiquetadora: EtiquetadoraGuardada?) {
        try {
            // A null value is stored as an empty string, which leer reads back as not configured.
            file.write(CLAVE, etiquetadora?.let { json.encodeToString(EtiquetadoraGuardada.serializer(), it) }.orEmpty())
        } catch (_: Exception) {
            Logger.getLogger(javaClass.name).warning("No se pudo guardar la etiquetadora")
        }
        // The in-memory value changes even when the write fails, so this session uses the new
        // configuration.
        _etiquetadora.value = etiquetadora
    }

    /** Imprime una etiqueta de prueba: una copia con el marco del área imprimible y
     *  una cruz al centro, para validar medio y orientación. */
    suspend fun imprimirPrueba(config: EtiquetadoraGuardada): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            imprimir(config, copias = 1) { g, ancho, alto ->
                g.stroke = BasicStroke(mmAPuntos(0.4).toFloat())
                val margen = mmAPuntos(0.5)
                // The 0.4 mm stroke is centred on the path and spreads 0.2 mm each side. A 0.5 mm
                // inset (about 1.42 pt) keeps the whole frame on the medium.
                g.draw(Rectangle2D.Double(margen, margen, ancho - 2 * margen, alto - 2 * margen))
                g.draw(Line2D.Double(ancho / 2, 0.0, ancho / 2, alto))
                g.draw(Line2D.Double(0.0, alto / 2, ancho, alto / 2))
            }
        }
    }

    /**
     * Imprime una imagen de etiqueta sobre el medio configurado. La imagen se
     * escala a todo el área de impresión.
     */
    suspend fun imprimirImagen(
        config: EtiquetadoraGuardada,
        imagen: BufferedImage,
        copias: Int,
    ): Result<Unit> = withContext(Dispatchers.IO) {
        runCatching {
            // A value of zero or below still prints one copy.
            imprimir(config, copias = copias.coerceAtLeast(1)) { g, ancho, alto ->
                g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR)
                // Each axis is scaled separately, so the image is stretched to fill the label and
                // its aspect ratio is not kept. Nearest-neighbour keeps the image pixels
                // hard-edged.
                g.drawImage(imagen, AffineTransform.getScaleInstance(ancho / imagen.width, alto / imagen.height), null)
            }
        }
    }

    /**
     * Envía [dibujar] al driver de la etiquetadora [config], tantas veces como
     * pida [copias].
     *
     * Al llamar a [dibujar] el `Graphics2D` ya está en puntos, desplazado según el
     * desfase configurado y rotado según la orientación de la etiqueta (vertical =
     * de lado, con ancho y alto intercambiados).
     */
    private fun imprimir(
        config: EtiquetadoraGuardada,
        copias: Int,
        dibujar: (g: Graphics2D, ancho: Double, alto: Double) -> Unit,
    ) {
        val servicio = PrintServiceLookup.lookupPrintServices(null, null)
            .firstOrNull { it.name == config.cola }
            // Una cola que ya no existe falla aquí, no en silencio.
            ?: throw ImpresoraException(
                "No se encontró la etiquetadora «${config.cola}» en Windows. Revisa que el driver esté instalado.",
            )

        // For example, a 50 mm label is 50 / 25.4 × 72 ≈ 141.73 pt.
        val anchoPt = mmAPuntos(config.anchoMm)
        val altoPt = mmAPuntos(config.altoMm)
        val paper = Paper().apply {
            setSize(anchoPt, altoPt)
            // Área imprimible igual a todo el medio, sin márgenes.
            setImageableArea(0.0, 0.0, anchoPt, altoPt)
        }
        val formato = PageFormat().apply {
            setPaper(paper)
            // PORTRAIT is kept so that only the rotation above turns the label and the page format
            // adds none.
            orientation = PageFormat.PORTRAIT
        }
        val printable = Printable { contextoGraphics, _, pagina ->
            if (pagina >= copias) return@Printable Printable.NO_SUCH_PAGE

            val g = contextoGraphics as Graphics2D
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON)
            g.color = Color.BLACK
            // The offset is applied before any rotation, so desfaseXmm and desfaseYmm always move
            // the label along the paper's own axes, whatever the orientation.
            g.translate(mmAPuntos(config.desfaseXmm), mmAPuntos(config.desfaseYmm))
            if (config.orientacionEtiqueta == OrientacionEtiqueta.VERTICAL) {
                // Gira 90° sobre el borde derecho: se dibuja con ancho y alto intercambiados.
                g.translate(anchoPt, 0.0)
                g.rotate(Math.PI / 2)
                // After the translate and rotate, a drawing point (x, y) lands at (anchoPt - y,
                // x). The drawing's origin sits at the paper's top-right corner, and x runs down
                // the medium.
                dibujar(g, altoPt, anchoPt)
            } else {
                dibujar(g, anchoPt, altoPt)
            }
            Printable.PAGE_EXISTS
        }

        try {
            val trabajo = PrinterJob.getPrinterJob()
            trabajo.printService = servicio
            trabajo.setPrintable(printable, formato)
            trabajo.jobName = "MiTienda etiqueta"
            // Nombre del trabajo y tamaño del medio también como atributos de la petición.
            val atributos = HashPrintRequestAttributeSet().apply {
                add(JobName("MiTienda etiqueta", null))
                add(
                    MediaPrintableArea(
                        0f, 0f, config.anchoMm.toFloat(), config.altoMm.toFloat(),
                        MediaPrintableArea.MM,
                    ),
                )
            }
            trabajo.print(atributos)
        } catch (e: PrinterException) {
            // Only PrinterException is rewrapped; other exceptions reach the caller's runCatching
            // unchanged.
            throw ImpresoraException(
                "Windows no pudo enviar la etiqueta a «${config.cola}»: ${e.message ?: "error de impresión"}",
                "Windows",
                e,
            )
        }
    }

    /** 1/72 pulgada es un punto de Java2D; el resto es aritmética de pulgadas. */
    private fun mmAPuntos(mm: Double): Double = mm / 25.4 * 72.0

    private companion object {
        const val CLAVE = "etiquetadora"
    }
}
