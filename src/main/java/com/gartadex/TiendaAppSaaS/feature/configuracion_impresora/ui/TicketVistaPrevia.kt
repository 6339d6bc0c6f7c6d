/*
 * Draws a receipt preview as a sheet of thermal paper. TicketVistaPrevia measures how wide a row
 * of preview.columnas monospaced characters is at 11 sp and compares it with the space left after
 * the paper's side padding. From that it derives a shrink factor, never below 0.5. It hands the
 * scaled text style and the measured paper width to PapelTicket. PapelTicket walks
 * preview.elementos in order, drawing text lines, images sized by their dot ratio, paper feeds
 * (optionally illustrated by EspacioSello), cut markers and drawer-pulse markers.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.rememberTextMeasurer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppDashedDivider

// Colores del papel térmico y de su tinta.
private val PAPEL = Color(0xFFFDFDFB)
/**
 * Every ink colour in the preview is this value, either as is or as an alpha copy ranging from
 * 0.22 to 0.5 for faded markers.
 */
private val TINTA = Color(0xFF1A1A1A)

/**
 * Papel térmico dibujado (monoespacial, estilo recibo). Con un
 * [medidor][androidx.compose.ui.text.rememberTextMeasurer] mide a qué ancho caben
 * las [columnas][VistaPreviaTicket.columnas] reales al tamaño base y, si desbordan,
 * **encoge todo el papel proporcionalmente** (hasta la mitad como mínimo) en vez
 * de cortar las primeras columnas.
 */
@Composable
fun TicketVistaPrevia(
    preview: VistaPreviaTicket,
    modifier: Modifier = Modifier,
) {
    // BoxWithConstraints exposes maxWidth, so the fit factor is recomputed whenever the container
    // width changes.
    BoxWithConstraints(modifier = modifier, contentAlignment = Alignment.TopCenter) {
        val medidor = rememberTextMeasurer()
        val densidad = LocalDensity.current

        // Reference size before fitting. Each text element later multiplies the fitted size by its
        // own scale.
        val tamañoBase = 11.sp
        val base = TextStyle(
            color = TINTA,
            fontSize = tamañoBase,
            fontFamily = FontFamily.Monospace,
            lineHeight = 14.sp,
        )

        // Ancho disponible para las columnas: el del contenedor menos el padding
        // lateral del papel (2 × 14 dp).
        val disponible = maxWidth - 28.dp
        val columnas = preview.columnas
        // A string of zeros stands in for a full row, because every glyph in a monospaced font has
        // the same advance. The result is remembered per measurer and column count, so a width
        // change alone does not re-measure.
        val anchoCol = remember(medidor, columnas) {
            with(densidad) {
                medidor.measure("0".repeat(columnas), style = base)
                    .size.width.toDp()
            }
        }
        // Example: with 300 dp available and a 400 dp row, factor = 0.75. With an 800 dp row the
        // ratio 0.375 is raised to 0.5, so the text stays wider than the space. With zero columns
        // the row measures 0 and the factor stays 1.
        val factor = if (anchoCol > disponible) (disponible / anchoCol).coerceAtLeast(0.50f) else 1f
        val baseReal = base.copy(
            fontSize = base.fontSize * factor,
            lineHeight = base.lineHeight * factor,
        )

        // El papel envuelve justo las columnas (con un píxel de respiro);
        // lo centra el padre.
        val anchoPapel = remember(medidor, columnas, factor) {
            // The row is measured again at the fitted size instead of multiplying anchoCol by
            // factor, so the width follows the real rounded text size. The extra pixel leaves room
            // for the whole row of columnas characters.
            with(densidad) {
                (medidor.measure("0".repeat(columnas), style = baseReal)
                    .size.width + 1).toDp()
            }
        }

        // The paper width is passed explicitly because PapelTicket fixes its Column to it rather
        // than filling the parent.
        PapelTicket(preview, baseReal, anchoPapel)
    }
}

/**
 * Renders every element of preview.elementos in list order, top to bottom, inside one padded paper
 * Column whose text uses the already-fitted base style.
 */
@Composable
private fun PapelTicket(
    preview: VistaPreviaTicket,
    base: TextStyle,
    anchoPapel: androidx.compose.ui.unit.Dp,
) {
    // Background is applied before padding, so the paper colour covers the 14 dp margins. Width
    // comes after padding, so it sizes only the content, which matches the 28 dp subtracted when
    // fitting.
    Column(
        modifier = Modifier
            .background(PAPEL, AppTheme.shapes.small)
            .padding(horizontal = 14.dp, vertical = 16.dp)
            .width(anchoPapel),
    ) {
        preview.elementos.forEach { el ->
            when (el) {
                is ElementoTicket.Texto -> {
                    // Width and height scales are collapsed into one uniform size using the larger
                    // of the two. For example, escalaAncho 2 with escalaAlto 1 gives 22 sp times
                    // the fit factor.
                    val escala = maxOf(el.escalaAncho, el.escalaAlto)
                    // Empty text is swapped for a space so that a blank line still occupies a full
                    // line height.
                    BasicText(
                        text = el.texto.ifEmpty { " " },
                        modifier = Modifier.fillMaxWidth(),
                        style = base.copy(
                            fontSize = base.fontSize * escala,
                            fontWeight = if (el.negrita) FontWeight.Bold else FontWeight.Normal,
                            textAlign = when (el.alineacion) {
                                // Ticket alignment maps onto text alignment within the full paper
                                // width.
                                AlineacionTicket.IZQUIERDA -> TextAlign.Start
                                AlineacionTicket.CENTRO -> TextAlign.Center
                                AlineacionTicket.DERECHA -> TextAlign.End
                            },
                            lineHeight = base.lineHeight * escala,
                        ),
                    )
                }

                is ElementoTicket.Imagen -> {
                    // La imagen se muestra proporcional al papel (sus puntos frente a
                    // los del papel), alineada según la regla.
                    val align = when (el.alineacion) {
                        AlineacionTicket.IZQUIERDA -> Alignment.CenterStart
                        AlineacionTicket.CENTRO -> Alignment.Center
                        AlineacionTicket.DERECHA -> Alignment.CenterEnd
                    }
                    // The Box fills the paper width so that contentAlignment can place a narrower
                    // image at the start, centre or end.
                    Box(modifier = Modifier.fillMaxWidth(), contentAlignment = align) {
                        // The image width is the paper width times the element's dots over the
                        // preview's dots: 192 of 384 dots gives half the paper. FillWidth derives
                        // the height from the aspect ratio, and FilterQuality.None keeps the dots
                        // sharp.
                        Image(
                            bitmap = el.imagen,
                            contentDescription = null,
                            modifier = Modifier.width(anchoPapel * (el.anchoPuntos.toFloat() / preview.anchoPuntos)),
                            contentScale = ContentScale.FillWidth,
                            filterQuality = FilterQuality.None,
                        )
                    }
                }

                is ElementoTicket.Avance -> {
                    // Uses the fitted line height, so feeds shrink along with the text. For
                    // example, 14 sp at factor 1 over 3 lines gives 42 dp.
                    val altoLinea = base.lineHeight
                    val alto = with(LocalDensity.current) { altoLinea.toDp() * el.lineas }
                    if (el.sello) {
                        // Avance con sello: se ilustra el hueco con sus líneas y un
                        // sello estampado encima.
                        EspacioSello(lineas = el.lineas, alto = alto)
                    } else {
                        Spacer(Modifier.height(alto))
                    }
                }

                // Corte and PulsoCajon are singletons, matched by equality rather than by an
                // is-check.
                ElementoTicket.Corte -> Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = Dimens.SpaceMedium),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    // Each dashed half has weight 1, so both halves split the width left over
                    // beside the label equally.
                    AppDashedDivider(
                        modifier = Modifier.weight(1f),
                        color = TINTA.copy(alpha = 0.4f),
                    )
                    AppText(
                        "corte",
                        color = TINTA.copy(alpha = 0.5f),
                        style = AppTheme.typography.labelSmall,
                    )
                    AppDashedDivider(
                        modifier = Modifier.weight(1f),
                        color = TINTA.copy(alpha = 0.4f),
                    )
                }

                // This row does not fill the width, so the icon and label sit at the start of the
                // paper.
                ElementoTicket.PulsoCajon -> Row(
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppIcon(
                        imageVector = AppIcons.PointOfSale,
                        contentDescription = null,
                        modifier = Modifier.size(12.dp),
                        tint = TINTA.copy(alpha = 0.5f),
                    )
                    AppText(
                        "abre el cajón",
                        color = TINTA.copy(alpha = 0.5f),
                        style = AppTheme.typography.labelSmall,
                    )
                }
            }
        }
    }
}

/**
 * Ilustración del espacio de sello: una marca por cada una de las [lineas]
 * del avance, repartidas en el [alto], y un sello circular girado encima.
 * Todo centrado y recortado al alto del espacio.
 */
@Composable
private fun EspacioSello(
    lineas: Int,
    alto: androidx.compose.ui.unit.Dp,
) {
    // The faintest tint, so the numbered feed lines read as background behind the stamp.
    val tenue = TINTA.copy(alpha = 0.22f)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(alto)
            .clipToBounds(),
        contentAlignment = Alignment.Center,
    ) {
        // Las líneas, repartidas parejo en el alto, detrás del sello.
        Column(
            modifier = Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.SpaceEvenly,
        ) {
            // SpaceEvenly spreads the lines over the feed height. If 7 sp lines no longer fit in
            // alto, the parent's clipToBounds cuts off the overflow.
            repeat(lineas) { i ->
                BasicText(
                    text = "- - - línea ${i + 1} - - -",
                    modifier = Modifier.fillMaxWidth(),
                    style = TextStyle(
                        color = tenue,
                        fontSize = androidx.compose.ui.unit.TextUnit(
                            7f,
                            androidx.compose.ui.unit.TextUnitType.Sp,
                        ),
                        fontFamily = FontFamily.Monospace,
                        textAlign = TextAlign.Center,
                    ),
                )
            }
        }

        // El sello estampado al frente, girado.
        val tamañoSello = minOf(alto, 44.dp)
        // For feeds shorter than 44 dp, tamañoSello follows the feed height, so the stamp never
        // exceeds the clipped area.
        val tintaSello = TINTA.copy(alpha = 0.35f)
        Box(
            modifier = Modifier
                .size(tamañoSello)
                .rotate(-30f),
            contentAlignment = Alignment.Center,
        ) {
            // matchParentSize makes the Canvas take the stamp Box's size without influencing it.
            // The rings are inset by 1 dp and 4 dp, so at 44 dp their radii are 21 and 18 dp.
            Canvas(modifier = Modifier.matchParentSize()) {
                drawCircle(
                    color = tintaSello,
                    radius = size.minDimension / 2f - 1.dp.toPx(),
                    style = Stroke(width = 1.5.dp.toPx()),
                )
                drawCircle(
                    color = tintaSello,
                    radius = size.minDimension / 2f - 4.dp.toPx(),
                    style = Stroke(width = 0.8.dp.toPx()),
                )
            }
            // The letter size is 0.42 of the stamp's dp value, read as sp: a 44 dp stamp gives
            // about 18.5 sp. It is centred and rotated with the rings.
            BasicText(
                text = "S",
                style = TextStyle(
                    color = tintaSello,
                    fontSize = (tamañoSello.value * 0.42f).sp,
                    fontWeight = FontWeight.Bold,
                ),
            )
        }
    }
}
