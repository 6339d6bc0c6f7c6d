/*
 * Renders the customer-facing sale display in Compose: an idle billboard, the sale in progress
 * with its line list and total panel, the payment being collected, and a thank-you summary.
 * VistaCliente fills the window with the theme background. It hands vistaClienteContenido the
 * state, an image-URL function that turns null into an empty string, and the optional scroll link.
 * During a sale a MarcaLinea drives three things together: the list scrolls to the marked line,
 * that line's background is tinted, and the total panel features it. Amounts arrive as Long cents
 * and are turned into text by formatoMonto.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.sizeIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.PathMeasure
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.TransformOrigin
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import coil3.compose.SubcomposeAsyncImage
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.getItemActualizado
import com.gartadex.TiendaAppSaaS.core.designsystem.getItemNuevo
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.FasePantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.LineaPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.MonedaPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.PagoPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.TotalesPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import java.math.BigDecimal
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale
import kotlinx.coroutines.delay

/** Reescala un estilo tipográfico al factor actual (el tamaño viene del token, aquí se adapta). */
private fun TextStyle.tam(e: Escala, base: Int): TextStyle =
    copy(fontSize = e.sp(base), lineHeight = TextUnit.Unspecified)

/** Formatea un monto en centavos con el símbolo y los decimales propios de la moneda. */
fun formatoMonto(centavos: Long, moneda: MonedaPantalla): String {
    // Builds a DecimalFormat pattern with exactly moneda.decimales fraction digits. For example, 2
    // gives "#,##0.00", and 0 gives "#,##0" with no decimal point.
    val patron = if (moneda.decimales > 0) "#,##0." + "0".repeat(moneda.decimales) else "#,##0"
    // US symbols fix the grouping separator to a comma and the decimal separator to a period,
    // whatever the machine's default locale is.
    val formato = DecimalFormat(patron, DecimalFormatSymbols(Locale.US))
    // The Long is the unscaled value and decimales is the scale, so 123456 with 2 decimals becomes
    // 1234.56. Because the scale equals the pattern's fraction digits, nothing is rounded. The
    // absolute value is taken so the sign can be placed ahead of the symbol.
    val valor = BigDecimal.valueOf(centavos, moneda.decimales).abs()
    val signo = if (centavos < 0) "-" else ""
    // Worked example: -123456 cents with symbol "$" and 2 decimals gives "-" + "$" + "1,234.56",
    // which is "-$1,234.56".
    return signo + moneda.simbolo + formato.format(valor)
}

/** Cantidad y unidad de la línea, omitiendo las que falten. */
private fun textoCantidad(linea: LineaPantalla): String =
    listOfNotNull(linea.cantidad, linea.unidad).joinToString(" ")

/** Nombre legible del método de pago; los desconocidos se muestran capitalizados. */
private fun textoMetodo(metodo: String): String = when (metodo) {
    "TARJETA" -> "Tarjeta"
    "ABONADO" -> "Abono"
    "EFECTIVO" -> "Efectivo"
    "TRANSFERENCIA" -> "Transferencia"
    "CONTADO" -> "Efectivo"
    "CREDITO" -> "Cr\u00e9dito"
    else -> metodo.lowercase(Locale.ROOT).replaceFirstChar { it.uppercase(Locale.ROOT) }
}

/**
 * Pantalla que ve el cliente; ocupa todo el espacio disponible sobre el fondo del tema.
 */
@Composable
fun VistaCliente(
    estado: EstadoPantalla,
    urlDeImagen: (String) -> String?,
    modifier: Modifier = Modifier,
    desplazamiento: DesplazamientoCliente? = null,
    vistaPrevia: Boolean = false,
) {
    val cs = AppTheme.colorScheme

    // BoxWithConstraints makes the incoming size constraints available to the content composed
    // inside it, which fills the whole area over the theme background.
    BoxWithConstraints(modifier.fillMaxSize().background(cs.background)) {
        // The lambda adapts the nullable URL lookup to the non-null (String) -> String shape used
        // by the sale composables, turning a missing URL into an empty string.
        vistaClienteContenido(vistaPrevia, estado, { urlDeImagen(it) ?: "" }, desplazamiento)
    }
}

/**
 * Modifier extension that paints a top-to-bottom gradient from primaryContainer at 55% opacity
 * into the plain background. It is composable because it reads the theme colors. Reposo and
 * Completada use it as their backdrop.
 */
@Composable
private fun Modifier.fondoMarca(): Modifier {
    val cs = AppTheme.colorScheme
    val colores = listOf(cs.primaryContainer.copy(alpha = 0.55f), cs.background)
    return this.background(Brush.verticalGradient(colores))
}

/** Cartelera: solo nombre + mensaje de la tienda (sin barra lateral, sin carrusel). */
@Composable
internal fun Reposo(estado: EstadoPantalla, e: Escala) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Centers its content both ways over the gradient. If both the store name and the idle message
    // are blank, only the gradient shows.
    Column(
        modifier = Modifier.fillMaxSize().fondoMarca().padding(e.d(80)),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The name and the message are hidden independently. The gap below the name is emitted
        // only together with a non-blank message.
        if (estado.tienda.nombre.isNotBlank()) {
            AppText(
                text = estado.tienda.nombre,
                style = ty.displayLarge.tam(e, 84),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis,
            )
        }
        (estado.tienda.mensajeReposo?.takeIf { it.isNotBlank() })?.let { mensaje ->
            Spacer(Modifier.height(e.d(20)))
            AppText(
                text = mensaje,
                style = ty.headlineMedium.tam(e, 40),
                color = cs.onSurfaceVariant, textAlign = TextAlign.Center, maxLines = 2,
            )
        }
    }
}

/**
 * Sale layout with the header and scrolling line list on the left and the total panel on the
 * right. After padding and the e.d(32) gap, the row weights split the width 1.75 to 1. The list
 * side gets 1.75/2.75, about 64%, and the panel gets about 36%.
 */
@Composable
internal fun Venta(
    estado: EstadoPantalla,
    cobrando: Boolean,
    marca: MarcaLinea?,
    urlDeImagen: (String) -> String,
    e: Escala,
    desplazamiento: DesplazamientoCliente?,
    vistaPrevia: Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxSize().padding(e.d(40)),
        horizontalArrangement = Arrangement.spacedBy(e.d(32)),
    ) {
        Column(
            modifier = Modifier.weight(1.75f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(e.d(24)),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(e.d(20)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // This weighted column takes the width left after the "Su compra" label, so a long
                // store name is ellipsized instead of pushing the label out.
                Column(
                    modifier = Modifier.weight(1.0f),
                    verticalArrangement = Arrangement.spacedBy(e.d(2)),
                ) {
                    // Uses the plain-function form of tam declared at the end of the file, which
                    // returns the same style as ty.headlineMedium.tam(e, 36).
                    AppText(
                        estado.tienda.nombre,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = tam(ty.headlineMedium, e, 36),
                    )
                    // The cashier row is shown only when an operator name is present
                    estado.pos.operador?.takeIf { !it.isBlank() }?.let {
                        FilaPie("Cajero", it, cs.onSurfaceVariant, cs.onSurface, e)
                    }
                }
                AppText(
                    "Su compra",
                    color = cs.onSurfaceVariant,
                    style = tam(ty.headlineSmall, e, 32),
                )
            }
            // weight(1f) gives the list all the height left under the header row, so the
            // LazyColumn gets a bounded height to scroll in.
            ListaLineas(
                estado, marca, urlDeImagen, e, desplazamiento, vistaPrevia,
                Modifier.weight(1.0f).fillMaxWidth(),
            )
        }
        // cobrando and marca pass through unchanged; the panel uses them to pick its colors and
        // what its middle area shows.
        PanelTotal(
            estado, cobrando, marca, urlDeImagen, e,
            Modifier.weight(1.0f).fillMaxHeight(),
        )
    }
}

@Composable
private fun ListaLineas(estado: EstadoPantalla, marca: MarcaLinea?, urlDeImagen: (String) -> String, e: Escala, desplazamiento: DesplazamientoCliente?, vistaPrevia: Boolean, modifier: Modifier) {
    // The remembered list state survives recompositions. It is both driven by animateScrollToItem
    // and observed or driven for the shared scroll position.
    val lista = rememberLazyListState()
    val cantidadLineas = estado.lineas.size
    // Scroll to the marked line whenever the mark or the number of lines changes
    LaunchedEffect(marca, cantidadLineas) {
        // The effect restarts when marca or the line count changes, which cancels any scroll still
        // running and looks up the marked line again. Adding a line while the mark stays the same
        // still triggers a fresh scroll.
        val indice = estado.lineas.indexOfFirst { it.lineaId == marca?.lineaId }
        // indexOfFirst returns -1 when no line carries the marked id, and the list is then left
        // where it is.
        if (indice >= 0) {
            lista.animateScrollToItem(indice)
        }
    }
    // Without a DesplazamientoCliente the list scrolls on its own. With one, vistaPrevia chooses
    // which side of the link this list takes. Both effects are keyed only on the remembered list
    // state, so each lives as long as this list stays composed.
    if (desplazamiento != null) {
        if (vistaPrevia) {
            // Preview publishes its scroll position
            LaunchedEffect(lista) {
                // snapshotFlow emits when firstVisibleItemIndex changes and skips values equal to
                // the previous one, so scrolling within the same first item sends nothing. Each
                // emitted index goes to PosicionCollector.
                snapshotFlow { lista.firstVisibleItemIndex }.collect(PosicionCollector(lista, desplazamiento))
            }
        } else {
            // Client view follows the published scroll position
            LaunchedEffect(lista) {
                // Each value emitted by desplazamiento.indice is handed to IndiceCollector
                // together with this list state.
                desplazamiento.indice.collect(IndiceCollector(lista))
            }
        }
    }
    // Items are built by listaLineasContenido on this LazyListScope. The e.d(12) spacing between
    // rows is set here, not per item.
    LazyColumn(modifier, state = lista, verticalArrangement = Arrangement.spacedBy(e.d(12))) {
        listaLineasContenido(estado, marca, urlDeImagen, e, this)
    }
}

/**
 * Fila de un ítem de la pantalla del cliente.
 *
 * Cuando la línea está marcada, su fondo se anima a [getItemNuevo] si es
 * nueva o a [getItemActualizado] si fue actualizada. Sin marca vuelve a
 * `surface`, con una transición más lenta.
 */
@Composable
internal fun Linea(
    linea: LineaPantalla,
    moneda: MonedaPantalla,
    marca: MarcaLinea?,
    urlDeImagen: (String) -> String,
    e: Escala,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val colorMarca = when {
        marca == null -> cs.surface
        marca.nueva -> cs.getItemNuevo()
        else -> cs.getItemActualizado()
    }
    // The duration follows the new target. It is 200 ms when a tint is applied and 600 ms when
    // marca turns null and the row fades back to surface. animateColorAsState starts from the
    // current color if the mark changes mid-animation.
    val fondo by animateColorAsState(colorMarca,
        tween(if (marca != null) 200 else 600), label = "linea_marca",
    )

    AppSurface(
        modifier = Modifier.fillMaxWidth(),
        shape = AppTheme.shapes.large,
        color = fondo,
    ) {
        // lineaContenido draws the row body, receiving the theme values already read here.
        lineaContenido(e, linea, urlDeImagen, moneda, ty, cs)
    }
}

/**
 * Fixed-size square thumbnail. The clipped surfaceContainerHigh box sits behind the image and
 * around the fallback, and its size does not depend on whether an image loads.
 */
@Composable
private fun Miniatura(
    linea: LineaPantalla,
    urlDeImagen: (String) -> String,
    e: Escala,
) {
    val cs = AppTheme.colorScheme
    Box(
        modifier = Modifier
            .size(e.d(96))
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceContainerHigh),
        contentAlignment = Alignment.Center,
    ) {
        // url is null when the line has no image key. Otherwise it is urlDeImagen's result, which,
        // coming through VistaCliente, may be an empty string. The trailing lambda supplies the
        // initial-letter content from miniaturaImagen.
        AppImagenRemota(
            url = linea.imagen?.let(urlDeImagen),
            contentDescription = linea.nombre,
            variante = VarianteImagen.THUMB,
            modifier = Modifier.fillMaxSize(),
        ) { miniaturaImagen(linea, e, cs) }
    }
}

/**
 * Panel de totales.
 *
 * Mientras se cobra usa `primary` de fondo y `onPrimary` para el texto;
 * si no, `surface` y `onSurface`.
 */
@Composable
private fun PanelTotal(
    estado: EstadoPantalla,
    cobrando: Boolean,
    marca: MarcaLinea?,
    urlDeImagen: (String) -> String,
    e: Escala,
    modifier: Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // While charging, the secondary text color tenue is onPrimary at 80% opacity; otherwise it is
    // onSurfaceVariant.
    val fondo = if (cobrando) cs.primary else cs.surface
    val contenido = if (cobrando) cs.onPrimary else cs.onSurface
    val tenue = if (cobrando) cs.onPrimary.copy(alpha = 0.8f) else cs.onSurfaceVariant
    val totales = estado.totales

    AppSurface(
        modifier = modifier,
        shape = AppTheme.shapes.large,
        color = fondo,
        contentColor = contenido,
    ) {
        // panelTotalContenido only reorders these arguments into PanelTotalContent's parameter
        // order.
        panelTotalContenido(e, ty, tenue, totales, estado, contenido, cobrando, marca, urlDeImagen, cs)
    }
}

// Panel del cobro en curso: pago dividido, efectivo recibido, faltante o cambio,
// y el aviso para los demás métodos de pago.
@Composable
private fun CobroEnCurso(estado: EstadoPantalla, texto: Color, tenue: Color, e: Escala) {
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(e.d(20)),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        val moneda = estado.moneda
        val pago = estado.pago
        // With no payment yet, metodos is empty and recibido is null, which falls through to the
        // generic "Estamos cobrando su compra" notice.
        val metodos = pago?.metodos ?: emptyList()
        val recibido = pago?.recibido
        // Un solo método en el detalle indica pago en una sola forma; más de uno, pago dividido.
        val unico = metodos.singleOrNull()?.metodo
        // Branch order matters. A split payment wins even when recibido is set, so its received
        // cash is not shown. A single method reaches the method notice only when nothing has been
        // received.
        when {
            metodos.size > 1 -> {
                AppText(
                    "Pago dividido",
                    color = texto,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.headlineSmall.tam(e, 32),
                )
                // Example: TARJETA 5000 and EFECTIVO 3000 in a two-decimal "$" currency give the
                // rows "Tarjeta $50.00" and "Efectivo $30.00".
                metodos.forEach { part ->
                    FilaTotal(textoMetodo(part.metodo), formatoMonto(part.monto, moneda), tenue, texto, e)
                }
            }
            recibido != null -> {
                // En abonado se muestra primero el abono de hoy.
                if (unico == "ABONADO") {
                    // first() is safe here because unico is set only when there is exactly one
                    // method.
                    FilaTotal(
                        "Abono de hoy",
                        formatoMonto(metodos.first().monto, moneda),
                        tenue,
                        texto,
                        e,
                    )
                }
                FilaTotal("Efectivo recibido", formatoMonto(recibido, moneda), tenue, texto, e)
                // Solo en contado la diferencia entre el total y lo recibido es un faltante;
                // en abonado esa diferencia ya se mostró arriba como "Abono de hoy".
                val faltan = if (unico == "CONTADO") estado.totales.total - recibido else 0L
                // Worked case: under CONTADO, a total of 10000 with 8000 received gives faltan
                // 2000, shown as "Faltan" $20.00. At or above the total, or under any other
                // method, faltan is not positive. The change is shown instead, if the payment
                // carries one.
                if (faltan > 0) {
                    MontoGrande("Faltan", formatoMonto(faltan, moneda), tenue, texto, e)
                } else {
                    pago?.cambio?.let {
                        MontoGrande("Su cambio", formatoMonto(it, moneda), tenue, texto, e)
                    }
                }
            }
            // Reached with nothing received and exactly one method other than CONTADO. For
            // example, CREDITO gives "Pago con crédito", and lowercase() here uses the default
            // locale. The else case covers no methods or a lone CONTADO.
            unico != null && unico != "CONTADO" -> AvisoCobro(
                AppIcons.payments,
                "Pago con ${textoMetodo(unico).lowercase()}",
                texto,
                e,
            )
            else -> AvisoCobro(AppIcons.payments, "Estamos cobrando su compra", texto, e)
        }
    }
}

/**
 * Large centered amount with its caption above; the value stays on a single line across the full
 * width.
 */
@Composable
private fun MontoGrande(rotulo: String, valor: String, colorRotulo: Color, colorValor: Color, e: Escala) {
    val ty = AppTheme.typography
    Column(
        modifier = Modifier.fillMaxWidth().padding(top = e.d(8)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        AppText(rotulo, color = colorRotulo, style = ty.titleLarge.tam(e, 30))
        // StepBased autosize tries sizes from e.sp(88) down to a fixed 20.sp floor and keeps the
        // largest that fits one line, so a long amount shrinks instead of wrapping.
        AppText(
            valor, modifier = Modifier.fillMaxWidth(), color = colorValor,
            style = ty.displayLarge.tam(e, 88), maxLines = 1,
            autoSize = androidx.compose.foundation.text.TextAutoSize.StepBased(
                minFontSize = 20.sp, maxFontSize = e.sp(88)
            ),
            fontWeight = FontWeight.Bold, textAlign = TextAlign.Center
        )
    }
}

/**
 * Emits the icon and the text with no container of its own. They stack inside the caller's Column
 * and take its centering and e.d(20) spacing. The icon's content description is null.
 */
@Composable
private fun AvisoCobro(icono: ImageVector, texto: String, color: Color, e: Escala) {
    AppIcon(icono, null, modifier = Modifier.size(e.d(120)), tint = color)
    AppText(
        texto, color = color,
        style = AppTheme.typography.headlineMedium.tam(e, 40),
        fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 2
    )
}

/**
 * Features one line in the total panel while not charging: the marked line, or the last line as
 * fallback, with its image, name, quantity, unit price and subtotal.
 */
@Composable
private fun UltimoProducto(
    estado: EstadoPantalla,
    marca: MarcaLinea?,
    urlDeImagen: (String) -> String,
    e: Escala
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Línea marcada; si no está en la lista, cae a la última.
    val linea = estado.lineas.firstOrNull { it.lineaId == marca?.lineaId } ?: estado.lineas.lastOrNull()
    // An empty sale shows the scan prompt and returns before the Crossfade, so no card is drawn.
    if (linea == null) {
        AppText(
            "Escanee o agregue productos",
            color = cs.onSurfaceVariant,
            style = ty.headlineSmall.tam(e, 32),
            textAlign = TextAlign.Center
        )
        return
    }
    // This is true only when a mark exists and is not new; a null mark gives false.
    val actualizada = marca?.nueva == false
    // Crossfade runs its 250 ms fade whenever the (line, updated) pair differs from the previous
    // one. The destructured names shadow the outer ones. In the row's modifiers, the outer e.d(6)
    // padding acts as a margin, the background paints the rounded card, and the inner e.d(14)
    // padding insets the content.
    Crossfade(targetState = linea to actualizada, animationSpec = tween(250)) { (it, actualizada) ->
            Row(
                modifier = Modifier.fillMaxWidth().padding(e.d(6))
                    .background(cs.primaryContainer, RoundedCornerShape(e.d(16))).padding(e.d(14)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Fixed square image well on a surface background. ContentScale.Fit keeps the
                // whole product image visible inside it.
                Box(
                    modifier = Modifier.size(e.d(100)).clip(RoundedCornerShape(e.d(14)))
                        .background(cs.surface),
                    contentAlignment = Alignment.Center
                ) {
                    // Keyed on the image key, so urlDeImagen runs again only when the featured
                    // line's image changes, not on every recomposition.
                    val imagen = remember(it.imagen) { it.imagen?.let(urlDeImagen) }
                    // The model is null for lines without an image key, and contentDescription is
                    // null.
                    SubcomposeAsyncImage(
                        model = imagen,
                        contentDescription = null,
                        contentScale = ContentScale.Fit,
                        modifier = Modifier.fillMaxSize().padding(e.d(4))
                    )
                }
                Spacer(Modifier.width(e.d(14)))
                Column(modifier = Modifier.weight(1f)) {
                    AppText(
                        it.nombre, color = cs.onPrimaryContainer, style = ty.titleLarge.tam(e, 30),
                        fontWeight = FontWeight.SemiBold, maxLines = 2
                    )
                    // The quantity is shown raw after an "x", without the unit that textoCantidad
                    // adds elsewhere.
                    AppText(
                        "x${it.cantidad}",
                        color = cs.onPrimaryContainer,
                        style = ty.headlineSmall.tam(e, 32)
                    )
                }
                Spacer(Modifier.width(e.d(14)))
                // The right column shows the unit price above and the bolder subtotal below.
                Column(horizontalAlignment = Alignment.End) {
                    AppText(
                        formatoMonto(it.precioUnitario, estado.moneda), color = cs.onPrimaryContainer, style = ty.titleLarge.tam(e, 30)
                    )
                    AppText(
                        formatoMonto(it.subtotal, estado.moneda),
                        color = cs.onPrimaryContainer,
                        style = ty.headlineMedium.tam(e, 40),
                        fontWeight = FontWeight.Bold
                    )
                }
            }
        }
}

// Footer row: label followed by a value that fills the rest and is ellipsized.
@Composable
private fun FilaPie(
    rotulo: String,
    valor: String,
    colorRotulo: Color,
    colorValor: Color,
    e: Escala,
    modifier: Modifier = Modifier.fillMaxWidth(),
) {
    val ty = AppTheme.typography
    // The default modifier fills the width. A caller that passes its own modifier, as the footer's
    // weight(1f) does, replaces it entirely.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(e.d(12)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The unweighted label is measured first at its natural width. The weighted value then
        // gets only the remaining width and is ellipsized if too long.
        AppText(rotulo, style = ty.titleLarge.tam(e, 26), color = colorRotulo, maxLines = 1)
        AppText(
            valor,
            modifier = Modifier.weight(1f),
            style = ty.titleLarge.tam(e, 28),
            color = colorValor, fontWeight = FontWeight.SemiBold, maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

// Total row: label takes the remaining width, value sits at the end.
@Composable
private fun FilaTotal(rotulo: String, valor: String, colorRotulo: Color, colorValor: Color, e: Escala) {
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This reverses FilaPie: the unweighted value is measured first at its full natural width.
        // The weighted label fills what remains, which pushes the value to the end edge.
        AppText(
            rotulo,
            style = ty.titleLarge.tam(e, 30),
            color = colorRotulo,
            modifier = Modifier.weight(1f),
        )
        AppText(
            valor,
            style = ty.titleLarge.tam(e, 34),
            color = colorValor, fontWeight = FontWeight.SemiBold, maxLines = 1,
        )
    }
}

// Closing "thank you" screen: a centred column with the message, a short pause,
// and then a fade-in of the surface.
@Composable
internal fun Completada(estado: EstadoPantalla, e: Escala) {
    val cs = AppTheme.colorScheme; val ty = AppTheme.typography
    val pago = estado.pago

    // Hace aparecer el contenido suave tras una pequeña pausa
    val aparece = remember { Animatable(0f) }
    // Keyed on Unit, so the 300 ms pause and 400 ms fade-in run once each time this screen enters
    // composition.
    LaunchedEffect(Unit) {
        delay(300); aparece.animateTo(1f, tween(400))
    }

    Column(
        Modifier.fillMaxSize().fondoMarca().padding(e.d(60)),
        verticalArrangement = Arrangement.Center, horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // CheckAnimado runs its own animations in parallel with the delayed card fade-in below.
        CheckAnimado(e)
        Spacer(Modifier.height(e.d(32)))
        AppText("¡Gracias por su compra!", style = ty.displayLarge.tam(e, 76), color = cs.onSurface, fontWeight = FontWeight.Bold, textAlign = TextAlign.Center, maxLines = 2)
        Spacer(Modifier.height(e.d(12)))
        AppText("Vuelva pronto", style = ty.headlineMedium.tam(e, 36), color = cs.onSurfaceVariant)

        Spacer(Modifier.height(e.d(44)))
        AppSurface(
            modifier = Modifier
                .width(e.d(760))
                .graphicsLayer {
                    // Reading aparece.value inside the graphicsLayer block updates only the layer
                    // each frame, without recomposing the column. Opacity goes from 0 to 1 and
                    // scale from 0.96 to 1; at 0.5 the card is half opaque at scale 0.98.
                    alpha = aparece.value
                    scaleX = 0.96f + 0.04f * aparece.value
                    scaleY = 0.96f + 0.04f * aparece.value
                },
            shape = AppTheme.shapes.large,
            color = cs.surface
        ) { completadaContenido(e, estado, pago, ty, cs) }
    }
}

/** Fila de resumen: rótulo y valor; la fila destacada usa color de acento. */
@Composable
private fun FilaResumen(rotulo: String, valor: String, e: Escala, destacado: Boolean) {
    val cs = AppTheme.colorScheme
    val t = AppTheme.typography
    // Pulso (escala arriba y vuelta) tras aparecer la fila destacada.
    val pulso = remember { Animatable(1f) }
    // The pulse effect exists only while destacado is true. Its 900 ms wait is longer than the
    // summary card's 300 ms pause plus 400 ms fade-in.
    if (destacado) {
        LaunchedEffect(Unit) {
            delay(900)
            // Two sequential suspending calls scale up to 1.12 over 180 ms, then back to 1 over
            // 280 ms.
            pulso.animateTo(1.12f, tween(180))
            pulso.animateTo(1f, tween(280))
        }
    }
    // Each row is a weighted label followed by the value at its natural width. Highlighted rows
    // use base sizes 40 and 64; other rows use 32 and 40.
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        AppText(
            text = rotulo,
            modifier = Modifier.weight(1f),
            color = if (destacado) cs.onSurface else cs.onSurfaceVariant,
            fontWeight = if (destacado) FontWeight.SemiBold else FontWeight.Normal,
            // El valor manda en el tamaño: el rótulo va por debajo de él.
            style = t.titleLarge.tam(e, if (destacado) 40 else 32),
        )
        AppText(
            text = valor,
            modifier = Modifier.graphicsLayer {
                // The pivot is the text's center, so the pulse grows in both directions.
                // filaResumenCapa applies the same scale with a right-edge pivot instead.
                scaleX = pulso.value
                scaleY = pulso.value
                transformOrigin = TransformOrigin.Center
            },
            color = if (destacado) cs.successGreen else cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = t.headlineLarge.tam(e, if (destacado) 64 else 40),
            maxLines = 1,
        )
    }
}

/** Check verde animado: el círculo crece con rebote y después se traza la marca. */
@Composable
private fun CheckAnimado(e: Escala) {
    val cs = AppTheme.colorScheme
    val escala = remember { Animatable(0f) }
    val trazo = remember { Animatable(0f) }
    // The two effects run concurrently. The spring with damping ratio 0.5 overshoots past 1 and
    // settles, producing the bounce. The stroke waits 200 ms and then draws over 450 ms.
    LaunchedEffect(Unit) {
        escala.animateTo(1f, spring(dampingRatio = 0.5f, stiffness = 400f))
    }
    LaunchedEffect(Unit) {
        delay(200L)
        trazo.animateTo(1f, tween(durationMillis = 450, easing = FastOutSlowInEasing))
    }
    val fondo = cs.successGreenContainer
    val verde = cs.successGreen
    Canvas(
        Modifier
            .size(e.d(150))
            .graphicsLayer {
                // Scaling in the graphics layer shrinks or grows the circle and the check together
                // around the canvas center, without remeasuring.
                scaleX = escala.value
                scaleY = escala.value
            },
    ) {
        // The radius is half the smaller side, and the circle is centered by default.
        drawCircle(color = fondo, radius = size.minDimension / 2f)
        val cx = size.width / 2f
        val cy = size.height / 2f
        // The check's points are offsets from the center as fractions of the size. On a 150 px
        // square, cx and cy are 75, and the path runs (48, 78) to (69, 99) to (105, 54).
        val trazada = Path().apply {
            moveTo(cx - size.width * 0.18f, cy + size.height * 0.02f)
            lineTo(cx - size.width * 0.04f, cy + size.height * 0.16f)
            lineTo(cx + size.width * 0.20f, cy - size.height * 0.14f)
        }
        // Solo se dibuja la fracción del trazo que lleva la animación.
        val parcial = PathMeasure().run {
            // forceClosed false keeps the check open, so length covers only its two strokes.
            setPath(trazada, false)
            // getSegment copies the first length × trazo of the path into a new Path, starting
            // with a moveTo. At trazo 0 the segment has zero length; at 1 the whole check is
            // copied. The path and its measure are rebuilt on every draw.
            Path().also { getSegment(0f, length * trazo.value, it, true) }
        }
        // The stroke width is 8.5% of the canvas width, which is 12.75 px on a 150 px canvas, with
        // round caps and joins.
        drawPath(
            path = parcial,
            color = verde,
            style = Stroke(width = size.width * 0.085f, cap = StrokeCap.Round, join = StrokeJoin.Round),
        )
    }
}

// Content of one client-screen line, with its image, name, details, quantities and prices.
@Composable
private fun lineaContenido(
    e: Escala,
    linea: LineaPantalla,
    urlDeImagen: (String) -> String,
    moneda: MonedaPantalla,
    ty: Typography,
    cs: ColorScheme,
) {
    Row(
        modifier = Modifier.padding(e.d(16)),
        horizontalArrangement = Arrangement.spacedBy(e.d(20)),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Miniatura(linea, urlDeImagen, e)

        // The weighted middle column takes the width left after the thumbnail, the quantity column
        // and the fixed-width subtotal. Long names wrap to two lines and are then ellipsized.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(e.d(4))) {
            AppText(
                text = linea.nombre,
                style = ty.titleLarge.tam(e, 32),
                color = cs.onSurface,
                weight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Presentation and price label are joined with three spaces, skipping nulls. With both
            // null the result is empty and the row is omitted.
            val detalle = listOfNotNull(linea.presentacion, linea.etiquetaPrecio).joinToString("   ")
            if (detalle.isNotBlank()) {
                AppText(
                    text = detalle,
                    style = ty.bodyLarge.tam(e, 24),
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            // For example, components named A and B give "Incluye A, B", limited to three lines.
            if (linea.componentes.isNotEmpty()) {
                AppText(
                    text = "Incluye " + linea.componentes.joinToString(", ") { it.nombre },
                    style = ty.bodyMedium.tam(e, 22),
                    color = cs.onSurfaceVariant,
                    maxLines = 3,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }

        Column(horizontalAlignment = Alignment.End, verticalArrangement = Arrangement.spacedBy(e.d(2))) {
            // textoCantidad joins quantity and unit with a space and omits whichever is null, e.g.
            // "2 kg". With both null the text is empty.
            AppText(
                textoCantidad(linea),
                style = ty.titleLarge.tam(e, 30),
                color = cs.primary,
                weight = FontWeight.SemiBold,
                maxLines = 1,
            )
            Row(horizontalArrangement = Arrangement.spacedBy(e.d(10)), verticalAlignment = Alignment.CenterVertically) {
                // When a list price exists, it appears struck through before the unit price.
                linea.precioLista?.let {
                    AppText(
                        formatoMonto(it, moneda),
                        style = ty.bodyLarge.tam(e, 22).copy(textDecoration = TextDecoration.LineThrough),
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
                // Example: 2500 in a two-decimal "$" currency with unit "kg" reads "$25.00 / kg";
                // without a unit it reads "$25.00 c/u".
                AppText(
                    formatoMonto(linea.precioUnitario, moneda) + (linea.unidad?.let { " / $it" } ?: " c/u"),
                    style = ty.bodyLarge.tam(e, 24),
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }

        // The subtotal has a fixed width and end alignment, so subtotals in consecutive rows line
        // up on their right edge.
        AppText(
            text = formatoMonto(linea.subtotal, moneda),
            modifier = Modifier.width(e.d(210)),
            style = ty.headlineMedium.tam(e, 38),
            color = cs.onSurface,
            weight = FontWeight.Bold,
            textAlign = TextAlign.End,
            maxLines = 1,
        )
    }
}

// Draws the uppercase initial of a line's name inside a thumbnail, or "?" when the name is blank.
@Composable
private fun InicialMiniatura(linea: LineaPantalla, e: Escala, colorScheme: ColorScheme) {
    // Surrounding spaces are trimmed first, so "  manzana" gives "M". Uppercasing uses
    // Locale.ROOT.
    val inicial = linea.nombre.trim().firstOrNull()?.toString()?.uppercase(Locale.ROOT) ?: "?"
    AppText(inicial, style = AppTheme.typography.headlineMedium.tam(e, 40),
        color = colorScheme.onSurfaceVariant, fontWeight = FontWeight.Bold)
}

// PANEL DE TOTAL
// ---------------------------------------------------------------------------
/**
 * Contenido del panel de total: el monto a pagar, el último producto o el cobro
 * en curso, y el pie con cliente, ahorro y resumen.
 */
@Composable
private fun PanelTotalContent(
    estado: EstadoPantalla,
    marca: MarcaLinea?,
    urlDeImagen: (String) -> String,
    totales: TotalesPantalla,
    cobrando: Boolean,
    e: Escala,
    ty: Typography,
    cs: ColorScheme,
    texto: Color,
    tenue: Color,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(e.d(40)),
        verticalArrangement = Arrangement.spacedBy(e.d(32)),
    ) {
        // Total protagonista
        Column(verticalArrangement = Arrangement.spacedBy(e.d(8))) {
            // Only the amount below shrinks: StepBased autosize keeps it on one line, between a
            // fixed 28.sp floor and e.sp(120).
            AppText(
                text = "Total a pagar",
                color = tenue,
                style = ty.titleLarge.tam(e, 30),
            )
            // El total es protagonista: comprime si el monto es muy largo.
            AppText(
                text = formatoMonto(totales.total, estado.moneda),
                color = texto,
                style = ty.displayLarge.tam(e, 120),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(minFontSize = 28.sp, maxFontSize = e.sp(120)),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Último producto agregado o el cobro en curso (`cobrando`), centrados.
        // Usa el espacio restante para empujar el pie al final.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // While charging, the middle shows CobroEnCurso. Otherwise it shows UltimoProducto,
            // which handles an empty sale itself.
            if (cobrando) {
                CobroEnCurso(
                    estado = estado,
                    texto = texto,
                    tenue = tenue,
                    e = e,
                )
            } else {
                UltimoProducto(estado, marca, urlDeImagen, e)
            }
        }

        // Pie: cliente, ahorro opcional y resumen.
        Column(verticalArrangement = Arrangement.spacedBy(e.d(14))) {
            // The name is trimmed and hidden when blank, when missing, or when it equals "Cliente
            // general" in any letter case. For example, "  cliente GENERAL " shows no row.
            val clienteNombre = estado.pedido?.clienteNombre?.trim()
                ?.takeIf { it.isNotBlank() && !it.equals("Cliente general", ignoreCase = true) }
            if (clienteNombre != null) {
                FilaPie("Cliente", clienteNombre, tenue, texto, e)
            }
            // Savings appear only when positive. The value is green except while charging, when it
            // takes the panel's text color.
            if (totales.ahorro > 0) {
                FilaTotal(
                    "Ahorro", formatoMonto(totales.ahorro, estado.moneda),
                    tenue,
                    if (cobrando) texto else cs.successGreen,
                    e,
                )
            }
            // Both footer cells pass weight(1f), replacing FilaPie's default fillMaxWidth, so they
            // split the row equally after the e.d(24) gap.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(e.d(24)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // totalItems is used as text directly, while cantidadLineas is converted with
                // toString().
                FilaPie("Artículos", totales.totalItems,
                    tenue,
                    texto, e, Modifier.weight(1f))
                FilaPie("Productos distintos", totales.cantidadLineas.toString(),
                    tenue,
                    texto, e, Modifier.weight(1f))
            }
        }
    }
}

// Draws the first letter of a product's name in large type, or "?" when the name is blank.
@Composable
private fun InicialDelNombre(
    linea: LineaPantalla,
    tipografia: Typography,
    escala: Escala,
    colores: ColorScheme,
) {
    // Same initial as InicialMiniatura at a larger base size; here uppercase() takes no locale
    // argument.
    val letra = linea.nombre.trim().firstOrNull()?.toString()?.uppercase() ?: "?"
    AppText(
        texto = letra,
        style = tipografia.displayLarge.tam(escala, 120),
        color = colores.onSurfaceVariant,
        fontWeight = FontWeight.Bold,
    )
}

// Lays out the last product added or updated on the customer screen: its badge, image, name,
// presentation, quantity and subtotal. The pair holds the line and whether it was updated.
@Composable
private fun ContenidoUltimoProducto(
    e: Escala,
    cs: ColorScheme,
    ty: Typography,
    urlDeImagen: (String) -> String?,
    estado: EstadoPantalla,
    pair: Pair<LineaPantalla, Boolean>,
) {
    val actual = pair.first
    val esActualizada = pair.second
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(e.d(16), Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The updated flag picks both the badge text and its tint, choosing the updated-item color
        // or the new-item color just as Linea does for its row.
        val etiqueta = if (esActualizada) "Artículo actualizado" else "Último artículo agregado"
        val fondo = if (esActualizada) getItemActualizado(cs) else getItemNuevo(cs)

        AppText(
            text = etiqueta,
            modifier = Modifier
                .clip(AppTheme.badgeShape)
                .background(fondo)
                .padding(horizontal = e.d(20), vertical = e.d(6)),
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            style = ty.titleLarge.tam(e, 26),
        )

        // weight with fill = false lets the image shrink when the column is short but never grow
        // past e.d(340); aspectRatio keeps it square.
        Box(
            modifier = Modifier
                .weight(weight = 1f, fill = false)
                .sizeIn(maxWidth = e.d(340), maxHeight = e.d(340))
                .aspectRatio(1f)
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            // The respaldo content is the large initial drawn through PlaceholderUltimoProducto.
            AppImagenRemota(
                url = actual.imagen?.let(urlDeImagen),
                contentDescription = actual.nombre,
                modifier = Modifier.fillMaxSize(),
                respaldo = {
                    PlaceholderUltimoProducto(actual, ty, e, cs)
                },
            )
        }

        AppText(
            text = actual.nombre,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
            style = ty.headlineMedium.tam(e, 36),
        )

        actual.presentacion?.let { presentacion ->
            AppText(
                text = presentacion,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.titleLarge.tam(e, 26),
            )
        }

        Row(
            horizontalArrangement = Arrangement.spacedBy(e.d(24)),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Example: quantity "2", unit "kg" and unit price 2500 in a two-decimal "$" currency
            // read "2 kg × $25.00".
            AppText(
                text = "${textoCantidad(actual)} × ${formatoMonto(actual.precioUnitario, estado.moneda)}",
                color = cs.onSurfaceVariant,
                maxLines = 1,
                style = ty.titleLarge.tam(e, 30),
            )
            AppText(
                text = formatoMonto(actual.subtotal, estado.moneda),
                color = cs.primary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = ty.headlineMedium.tam(e, 40),
            )
        }
    }
}

// Helpers of the completed-sale view: the payment summary content, the animated
// graphics-layer blocks and the check mark drawing. Declared elsewhere in this file:
//   private fun TextStyle.tam(e: Escala, base: Int): TextStyle
//   fun formatoMonto(centavos: Long, moneda: MonedaPantalla): String
//   private fun textoMetodo(metodo: String): String
//   private fun FilaResumen(rotulo: String, valor: String, e: Escala, destacado: Boolean)

private fun completadaCapa(aparece: Animatable<Float, *>, capa: GraphicsLayerScope) {
    // Fades content in with aparece while sliding it up into place: at 0 it sits 24 dp lower, at
    // 0.5 it sits 12 dp lower, and at 1 it is in place. GraphicsLayerScope is a Density, so
    // with(capa) converts dp to pixels.
    capa.alpha = aparece.value
    capa.translationY = (1f - aparece.value) * with(capa) { 24.dp.toPx() }
}

@Composable
private fun completadaContenido(
    e: Escala,
    estado: EstadoPantalla,
    pago: PagoPantalla?,
    ty: Typography,
    cs: ColorScheme,
) {
    Column(
        modifier = Modifier.padding(e.d(40)),
        verticalArrangement = Arrangement.spacedBy(e.d(20)),
        horizontalAlignment = Alignment.Start,
    ) {
        // Total always comes first; the rows after it depend on what the payment recorded.
        FilaResumen("Total", formatoMonto(estado.totales.total, estado.moneda), e, false)
        pago?.recibido?.let {
            FilaResumen("Recibido", formatoMonto(it, estado.moneda), e, false)
        }
        // The change is only shown when an amount received was recorded.
        pago?.cambio.takeIf { pago?.recibido != null }?.let {
            FilaResumen("Su cambio", formatoMonto(it, estado.moneda), e, destacado = true)
        }
        // Method names are mapped and comma-joined, so TARJETA and EFECTIVO give "Pagó con
        // Tarjeta, Efectivo". With no payment or no methods the string is empty and the line is
        // skipped.
        val metodos = pago?.metodos.orEmpty()
            .joinToString(", ") { textoMetodo(it.metodo) }
        if (metodos.isNotBlank()) {
            AppText(
                text = "Pagó con $metodos",
                color = cs.onSurfaceVariant,
                style = ty.titleLarge.tam(e, 26),
            )
        }
        // The document line needs a non-blank documento.
        pago?.documento?.takeIf { it.isNotBlank() }?.let {
            AppText(
                text = "Documento $it",
                color = cs.onSurfaceVariant,
                style = ty.bodyLarge.tam(e, 24),
            )
        }
    }
}

/**
 * Applies the pulse scale to a graphics layer pivoting on the right edge at mid-height,
 * TransformOrigin(1f, 0.5f), so the value grows leftward from the end of the row.
 */
private fun filaResumenCapa(pulso: Animatable<Float, *>, capa: GraphicsLayerScope) {
    capa.scaleX = pulso.value
    capa.scaleY = pulso.value
    capa.transformOrigin = TransformOrigin(1f, 0.5f)
}

/**
 * Applies one uniform scale to both axes, matching what CheckAnimado does inline.
 */
private fun checkEscalaCapa(escala: Animatable<Float, *>, capa: GraphicsLayerScope) {
    capa.scaleX = escala.value
    capa.scaleY = escala.value
}

// Draws the background circle and the check mark up to the animated fraction of its length.
private fun checkTrazado(fondo: Color, trazo: Animatable<Float, *>, verde: Color, canvas: DrawScope) {
    // drawCircle with only a color uses the default radius, half the smaller side, at the canvas
    // center.
    canvas.drawCircle(fondo)
    // The points are absolute fractions of the canvas. On a 150 px square the check runs (42, 78)
    // to (66, 100.5) to (109.5, 55.5).
    val path = Path().apply {
        moveTo(canvas.size.width * 0.28f, canvas.size.height * 0.52f)
        lineTo(canvas.size.width * 0.44f, canvas.size.height * 0.67f)
        lineTo(canvas.size.width * 0.73f, canvas.size.height * 0.37f)
    }
    val medidor = PathMeasure().apply { setPath(path, false) }
    val parcial = Path()
    // Copies the first length × trazo of the path, beginning with a moveTo; trazo 0 yields a
    // zero-length segment.
    medidor.getSegment(0f, medidor.length * trazo.value, parcial, true)
    canvas.drawPath(
        path = parcial,
        color = verde,
        style = Stroke(
            width = canvas.size.width * 0.085f,
            cap = StrokeCap.Round,
            join = StrokeJoin.Round,
        ),
    )
}

// Formas con las que el resto del archivo llama a las piezas de arriba.
@JvmName("tamEstilo")
private fun tam(estilo: TextStyle, e: Escala, base: Int): TextStyle = estilo.tam(e, base)

/**
 * Adapter giving Miniatura's trailing lambda the initial-letter content of InicialMiniatura.
 */
@Composable
private fun miniaturaImagen(linea: LineaPantalla, e: Escala, cs: ColorScheme) = InicialMiniatura(linea, e, cs)

/**
 * Adapter from the name ContenidoUltimoProducto calls to InicialDelNombre, with the same
 * arguments.
 */
@Composable
private fun PlaceholderUltimoProducto(linea: LineaPantalla, ty: Typography, e: Escala, cs: ColorScheme) =
    InicialDelNombre(linea, ty, e, cs)

/**
 * Reorders the arguments PanelTotal passes into PanelTotalContent's parameter order; no value is
 * changed.
 */
@Composable
private fun panelTotalContenido(
    e: Escala, ty: Typography, tenue: Color, totales: TotalesPantalla, estado: EstadoPantalla, texto: Color,
    cobrando: Boolean, marca: MarcaLinea?, urlDeImagen: (String) -> String, cs: ColorScheme,
) = PanelTotalContent(estado, marca, urlDeImagen, totales, cobrando, e, ty, cs, texto, tenue)

/**
 * Shorter overload in which charging comes from fase == COBRANDO. It passes no mark, uses the
 * image key unchanged as its URL, and fixes Escala(1f).
 */
@Composable
private fun PanelTotal(estado: EstadoPantalla, modifier: Modifier) =
    PanelTotal(estado, estado.fase == FasePantalla.COBRANDO, null, { it }, Escala(1f), modifier)
