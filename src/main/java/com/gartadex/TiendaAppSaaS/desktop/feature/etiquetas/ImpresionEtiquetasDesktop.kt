package com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas

import androidx.compose.ui.graphics.toComposeImageBitmap
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.escribirPdf
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.render.EtiquetaPdfGenerator
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.render.EtiquetaRenderer
import com.gartadex.TiendaAppSaaS.desktop.impresion.EtiquetadoraDesktop
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.OrientacionEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EstiloGuiaCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetadoraInfo
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.ImpresionEtiquetas
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout
import com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components.RenderizadorEtiqueta
import java.awt.Desktop
import java.nio.file.Files
import java.nio.file.Path
import java.util.concurrent.CancellationException
import javax.print.PrintServiceLookup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Impresión de etiquetas en escritorio. La etiqueta se despacha por dos caminos:
 *
 *  - **PDF** (hoja): se escribe en [carpeta] y se abre en el visor del sistema,
 *    desde donde se imprime.
 *  - **Etiquetadora** (rollo): se renderiza una imagen y se envía a la impresora
 *    configurada en [EtiquetadoraDesktop].
 */
class ImpresionEtiquetasDesktop(
    private val etiquetadora: EtiquetadoraDesktop,
    private val carpeta: Path,
) : ImpresionEtiquetas {
    /** Estado de la impresora (tamaño efectivo de etiqueta), o en qué está mal. */
    override suspend fun consultarEtiquetadora(): Result<EtiquetadoraInfo> =
        withContext(Dispatchers.IO) {
            runCatching {
                val g = etiquetadora.etiquetadora.value
                    ?: error("No hay una impresora de etiquetas configurada.")
                // Null flavor and attributes list every installed service. The queue must match a
                // service name exactly.
                if (PrintServiceLookup.lookupPrintServices(null, null).none { it.name == g.cola }) {
                    error(
                        "No se encontró la etiquetadora «${g.cola}» en Windows. " +
                            "Revisa que el driver esté instalado.",
                    )
                }
                // This is the inverse of the swap in imprimirEtiquetadora, so the size is reported
                // in label terms. A stored vertical 30 x 50 mm reports 50 wide and 30 high.
                val vertical = g.orientacionEtiqueta == OrientacionEtiqueta.VERTICAL
                EtiquetadoraInfo(
                    g.nombre,
                    if (vertical) g.altoMm else g.anchoMm,
                    if (vertical) g.anchoMm else g.altoMm,
                )
            }
        }

    /**
     * Genera el PDF de etiquetas y lo abre en el visor del sistema, desde donde
     * se imprime (la app no opera la impresora).
     */
    override suspend fun imprimirHoja(
        contenido: EtiquetaContenido,
        diseno: PlantillaLayout,
        tamanoEtiqueta: TamanoEtiqueta,
        tamanoHoja: TamanoHoja,
        cantidad: Int,
        guiasCorte: Boolean,
        estiloGuia: EstiloGuiaCorte,
        presentacionId: Long,
    ): Result<Unit> {
        // Generation failures return directly, before any folder is created or file written.
        val bytes = EtiquetaPdfGenerator
            .generar(contenido, diseno, tamanoEtiqueta, tamanoHoja, cantidad, guiasCorte, estiloGuia)
            .getOrElse { return Result.failure(it) }
        return withContext(Dispatchers.IO) {
            try {
                Files.createDirectories(carpeta)
                // One file per presentation, so printing the same presentation again overwrites
                // its earlier PDF.
                val pdf = carpeta.resolve("etiqueta_pres_$presentacionId.pdf")
                pdf.escribirPdf(bytes, "No se pudo generar el PDF de etiquetas.")
                Desktop.getDesktop().open(pdf.toFile()) // se imprime desde el visor del sistema
                Result.success(Unit)
            } catch (e: CancellationException) {
                // Rethrown so coroutine cancellation propagates instead of being turned into a
                // failed Result by the general catch below.
                throw e
            } catch (e: Exception) {
                // Keeps the cause and falls back to a fixed message when the exception has none.
                Result.failure(Exception(e.message ?: "No se pudo abrir el PDF.", e))
            }
        }
    }

    /**
     * Renderiza la imagen del [diseno] y la envía a la etiquetadora configurada.
     * Si la medida de la etiqueta difiere de la configuración guardada, ésta se
     * actualiza tras imprimir con éxito.
     */
    override suspend fun imprimirEtiquetadora(
        contenido: EtiquetaContenido,
        diseno: PlantillaLayout,
        tamanoEtiqueta: TamanoEtiqueta,
        cantidad: Int,
    ): Result<Unit> {
        val g = etiquetadora.etiquetadora.value
            ?: return Result.failure(Exception("No hay una impresora de etiquetas configurada."))
        // En orientación vertical se intercambian ancho y alto de la etiqueta.
        val vertical = g.orientacionEtiqueta == OrientacionEtiqueta.VERTICAL
        // The stored size is kept in printer terms. A vertical printer given a 50 x 30 mm label is
        // stored as ancho 30, alto 50.
        val gAjustada = g.copy(
            anchoMm = if (vertical) tamanoEtiqueta.altoMm else tamanoEtiqueta.anchoMm,
            altoMm = if (vertical) tamanoEtiqueta.anchoMm else tamanoEtiqueta.altoMm,
        )
        val bmp = withContext(Dispatchers.Default) {
            EtiquetaRenderer.renderLayout(contenido, diseno, tamanoEtiqueta, 203)
        }
        return etiquetadora.imprimirImagen(gAjustada, bmp, cantidad).onSuccess {
            // The new size is saved only after a successful print, and only when it differs, so a
            // failed print leaves the stored configuration untouched.
            if (gAjustada != g) etiquetadora.guardar(gAjustada)
        }
    }
}

// Renderiza la etiqueta con AWT y la convierte en ImageBitmap de Compose
val RenderizadorEtiquetaDesktop: RenderizadorEtiqueta = RenderizadorEtiqueta { contenido, layout, anchoPx, altoPx ->
    EtiquetaRenderer.renderLayoutPx(contenido, layout, anchoPx, altoPx).toComposeImageBitmap()
}
