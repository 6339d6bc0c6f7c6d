/*
 * Renders on-screen previews of a label: one label scaled to fit its container, and a full printed
 * sheet with copies of the label laid out in a grid. Both previews compute a pixel width and pass
 * it to rememberEtiquetaImagen to get a bitmap. EtiquetaPreview shows that bitmap as a single
 * Image. HojaPreview hands it to HojaCanvas, which stamps it repeatedly at positions scaled from
 * millimetre sizes to canvas pixels, using the column, row, per-sheet and page counts from
 * EtiquetaLayoutCalculadora. A blank renderer and sample content at the end feed the IDE previews.
 */
package com.gartadex.TiendaAppSaaS.feature.etiquetas.ui.components

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.EtiquetaColors
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EstiloGuiaCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaContenido
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaGuiasCorte
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaLayoutCalculadora
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoEtiqueta
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.TamanoHoja
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.editor.PlantillaLayout
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.CamposEtiqueta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

import kotlin.math.roundToInt

/**
 * Shows one label inside a padded, rounded panel, sized so the whole label fits both the available
 * space and the anchoMaximo cap.
 */
@Composable
fun EtiquetaPreview(
    renderizador: RenderizadorEtiqueta,
    contenido: EtiquetaContenido,
    layout: PlantillaLayout,
    modifier: Modifier = Modifier,
    anchoMaximo: Dp = 320.dp,
) {
    val colores = AppTheme.colorScheme
    val codigo = contenido.codigoBarras.trim()
    // The clamp keeps the ratio positive, because the aspectRatio modifier below rejects ratios of
    // zero or less; any ratio under 0.2 is raised to 0.2.
    val aspecto = layout.tamano.aspecto.coerceAtLeast(0.2f)
    BoxWithConstraints(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colores.surfaceVariant)
            .padding(Dimens.spaceLarge),
        contentAlignment = Alignment.Center,
    ) {
        // Takes the smallest of three widths, so the label fits horizontally, respects the cap and
        // fits vertically. For example, with maxWidth 360dp, the 320dp cap, maxHeight 100dp and
        // aspect 2, the width is 200dp and the box is 200 by 100dp. When height is unbounded, as
        // in a scrolling parent, the third term falls back to maxWidth so it never limits.
        val ancho = minOf(
            maxWidth,
            anchoMaximo,
            if (constraints.hasBoundedHeight) maxHeight * aspecto else maxWidth,
        )
        // The bitmap is requested at the displayed pixel width, so ContentScale.Fit draws it close
        // to 1:1 rather than stretching a smaller image.
        val anchoPx = with(LocalDensity.current) { ancho.roundToPx() }
        val imagen = rememberEtiquetaImagen(renderizador, contenido, layout, anchoPx)
        Box(
            modifier = Modifier
                .width(ancho)
                .aspectRatio(aspecto)
                .clip(AppTheme.shapes.medium)
                .background(EtiquetaColors.papel),
        ) {
            // Until a bitmap is available, only the paper-coloured background is shown.
            if (imagen != null) {
                Image(
                    bitmap = imagen,
                    contentDescription = if (codigo.isBlank()) {
                        "Vista previa de la etiqueta"
                    } else {
                        "Vista previa de la etiqueta del código $codigo"
                    },
                    modifier = Modifier.fillMaxSize(),
                    contentScale = ContentScale.Fit,
                )
            }
        }
    }
}

/**
 * Shows a scaled sheet with as many label copies as fit on the first page, plus a caption with the
 * per-sheet and page counts.
 */
@Composable
fun HojaPreview(
    renderizador: RenderizadorEtiqueta,
    contenido: EtiquetaContenido,
    diseno: PlantillaLayout,
    tamanoEtiqueta: TamanoEtiqueta,
    tamanoHoja: TamanoHoja,
    cantidad: Int,
    guiasCorte: Boolean,
    estiloGuia: EstiloGuiaCorte,
    modifier: Modifier = Modifier,
) {
    val colores = AppTheme.colorScheme
    // The grid calculation reruns only when the sheet size, label size or quantity changes, not on
    // every recomposition.
    val layout = remember(tamanoHoja, tamanoEtiqueta, cantidad) {
        EtiquetaLayoutCalculadora.calcular(tamanoHoja, tamanoEtiqueta, cantidad)
    }
    Column(
        modifier = modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colores.surfaceVariant)
            .padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppText(
            "Vista previa de la hoja (${tamanoHoja.etiqueta})",
            color = colores.onSurfaceVariant,
            style = AppTheme.typography.labelMedium,
        )
        BoxWithConstraints(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .fillMaxWidth(),
        ) {
            val anchoHoja = maxWidth
            // Gives the label's on-screen width as its share of the sheet width. For example, a 50
            // mm label on a 200 mm sheet drawn 300dp wide gets 75dp, converted here to pixels.
            val anchoEtiquetaPx = with(LocalDensity.current) {
                (anchoHoja * (tamanoEtiqueta.anchoMm / tamanoHoja.anchoMm).toFloat()).roundToPx()
            }
            val imagen = rememberEtiquetaImagen(
                renderizador,
                contenido,
                diseno,
                (anchoEtiquetaPx * 2).coerceAtLeast(1),
            )
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio((tamanoHoja.anchoMm / tamanoHoja.altoMm).toFloat())
                    .clip(AppTheme.shapes.small)
                    .background(EtiquetaColors.papel),
                contentAlignment = Alignment.Center,
            ) {
                // A per-sheet count of zero or less means the label does not fit, so a message
                // replaces the grid.
                if (layout.porHoja <= 0) {
                    AppText(
                        "La etiqueta no cabe en esta hoja",
                        color = EtiquetaColors.textoSinEspacio,
                        style = AppTheme.typography.bodySmall,
                        textAlign = TextAlign.Center,
                    )
                } else if (imagen != null) {
                    HojaCanvas(
                        label = imagen,
                        tamanoEtiqueta = tamanoEtiqueta,
                        tamanoHoja = tamanoHoja,
                        cantidad = cantidad,
                        guiasCorte = guiasCorte,
                        estiloGuia = estiloGuia,
                        columnas = layout.columnas,
                        filas = layout.filas,
                        porHoja = layout.porHoja,
                    )
                }
            }
        }
        // Only the first page is previewed, so the caption always says page 1.
        AppText(
            "${layout.porHoja} por hoja, página 1 de ${layout.paginas}",
            color = colores.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
    }
}

/**
 * Draws the label bitmap in row-major order on a canvas whose size already has the sheet's aspect
 * ratio, adding dashed cut guides when asked.
 */
@Composable
private fun HojaCanvas(
    label: ImageBitmap,
    tamanoEtiqueta: TamanoEtiqueta,
    tamanoHoja: TamanoHoja,
    cantidad: Int,
    guiasCorte: Boolean,
    estiloGuia: EstiloGuiaCorte,
    columnas: Int,
    filas: Int,
    porHoja: Int,
) {
    // Remembered so the same 7-pixel-on, 5-pixel-off dash pattern is reused across redraws instead
    // of being rebuilt each frame.
    val discontinua = remember {
        PathEffect.dashPathEffect(floatArrayOf(7f, 5f), 0f)
    }
    Canvas(modifier = Modifier.fillMaxSize()) {
        // Pixels per millimetre horizontally. Vertical values below use their own height-based
        // factor, so each axis maps millimetres to its own canvas dimension.
        val escala = size.width / tamanoHoja.anchoMm.toFloat()
        val anchoEtiqueta = tamanoEtiqueta.anchoMm.toFloat() * escala
        val altoEtiqueta = tamanoEtiqueta.altoMm.toFloat() * (size.height / tamanoHoja.altoMm.toFloat())
        val margenX = tamanoHoja.margenMm.toFloat() * escala
        val margenY = tamanoHoja.margenMm.toFloat() * (size.height / tamanoHoja.altoMm.toFloat())
        // The gap between labels comes from the calculator, so the preview spacing matches the
        // layout it computed.
        val espacio = EtiquetaLayoutCalculadora.espacioMm().toFloat() * escala
        val espacioY = EtiquetaLayoutCalculadora.espacioMm().toFloat() *
            (size.height / tamanoHoja.altoMm.toFloat())

        // At most one sheet's worth is drawn. For example, 30 requested with 24 per sheet draws
        // 24, while 5 requested draws only 5 and leaves the rest of the grid empty.
        var restantes = minOf(cantidad, porHoja)
        // The labelled break leaves both loops as soon as the remaining count reaches zero, so a
        // partial last row stops mid-row.
        loop@ for (fila in 0 until filas) {
            for (columna in 0 until columnas) {
                if (restantes <= 0) break@loop
                // Positions step by label size plus gap. For example, a 10px margin, 80px label
                // and 4px gap put column 2 at 10 + 2 × 84 = 178px.
                val izquierda = margenX + columna * (anchoEtiqueta + espacio)
                val superior = margenY + fila * (altoEtiqueta + espacioY)
                // The destination size is rounded and kept at least one pixel, so a very small
                // scale still draws something.
                drawImage(
                    image = label,
                    dstOffset = IntOffset(izquierda.roundToInt(), superior.roundToInt()),
                    dstSize = IntSize(anchoEtiqueta.roundToInt().coerceAtLeast(1), altoEtiqueta.roundToInt().coerceAtLeast(1)),
                )
                // The box style outlines each drawn label individually, so outlines appear only
                // around labels actually placed.
                if (guiasCorte && estiloGuia == EstiloGuiaCorte.RECUADRO) {
                    drawRect(
                        color = EtiquetaColors.guiaCorte,
                        topLeft = Offset(izquierda, superior),
                        size = Size(anchoEtiqueta, altoEtiqueta),
                        style = Stroke(width = 1f, pathEffect = discontinua),
                    )
                }
                restantes--
            }
        }
        // The line style is drawn once after the grid, for the same number of labels as were drawn
        // above.
        if (guiasCorte && estiloGuia == EstiloGuiaCorte.LINEAS) {
            // Segments are computed from the origin and shifted by the sheet margins when drawn.
            EtiquetaGuiasCorte.lineas(
                0f, anchoEtiqueta, altoEtiqueta, espacio, columnas,
                minOf(cantidad, porHoja),
            ).forEach { segmento ->
                drawLine(
                    color = EtiquetaColors.guiaCorte,
                    start = Offset(margenX + segmento.x1, margenY + segmento.y1),
                    end = Offset(margenX + segmento.x2, margenY + segmento.y2),
                    strokeWidth = 1f,
                    pathEffect = discontinua,
                )
            }
        }
    }
}

/**
 * Ignores its first two arguments and returns a blank bitmap of the requested size, so previews
 * can lay out without real label drawing.
 */
val RenderizadorVacio = RenderizadorEtiqueta { _, _, ancho, alto ->
    ImageBitmap(ancho, alto)
}

/**
 * Fixed sample content shared by both IDE previews below.
 */
val SAMPLE_CONTENIDO = EtiquetaContenido(
    "7501234000017",
    "Coca-Cola 600ml",
    "Q18.50",
    "Promo",
    "Unidad",
    "und",
)

/**
 * Single-label preview in the default theme, using the default template for the DOS_POR_UNO size.
 */
@Preview
@Composable
private fun EtiquetaPreviewPreview() {
    TiendaAppSaaSTheme {
        EtiquetaPreview(
            renderizador = RenderizadorVacio,
            contenido = SAMPLE_CONTENIDO,
            layout = PlantillaLayout.porDefecto(CamposEtiqueta(), TamanoEtiqueta.DOS_POR_UNO),
        )
    }
}

/**
 * Sheet preview in the dark theme: 30 DOS_POR_UNO labels on a CARTA sheet with box-style cut
 * guides, so the canvas, guides and page caption all render.
 */
@Preview
@Composable
private fun HojaPreviewPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        HojaPreview(
            renderizador = RenderizadorVacio,
            contenido = SAMPLE_CONTENIDO,
            diseno = PlantillaLayout.porDefecto(CamposEtiqueta(), TamanoEtiqueta.DOS_POR_UNO),
            tamanoEtiqueta = TamanoEtiqueta.DOS_POR_UNO,
            tamanoHoja = TamanoHoja.CARTA,
            cantidad = 30,
            guiasCorte = true,
            estiloGuia = EstiloGuiaCorte.RECUADRO,
        )
    }
}
