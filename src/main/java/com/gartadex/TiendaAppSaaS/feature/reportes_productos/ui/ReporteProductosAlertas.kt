package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.CheckCircle
import androidx.compose.material.icons.outlined.TrendingDown
import androidx.compose.material.icons.outlined.Warning
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.material3.ripple
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.ColorPainter
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.getDangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.getWarningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.EventoCostoRegalia
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PreciosSinAjustar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotar
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.SinRotarItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoItem
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDateTime


@Composable
private fun CargandoDetalle() {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // Always four placeholders, whatever the number of rows that will load.
        repeat(4) {
            ShimmerBlock(Dimens.controlHeight)
        }
    }
}

@Composable
private fun Explicacion(texto: String) {
    AppText(
        text = texto,
        style = AppTheme.typography.bodySmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

@Composable
private fun VacioDetalle(texto: String) {
    AppText(
        text = texto,
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 20.dp),
        style = AppTheme.typography.bodyMedium,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Shows shown versus total rows, for example 20 of 135 renders "20 de 135". The text is fixed
 * Spanish.
 */
@Composable
private fun Conteo(mostrados: Int, total: Long) {
    AppText(
        text = "$mostrados de $total",
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

/** Lista acotada en altura. */
@Composable
private fun ListaDetalle(content: LazyListScope.() -> Unit) {
    // The maximum height gives the lazy list finite height constraints, so it can sit inside a
    // vertically scrolling parent. Longer lists scroll within this cap.
    LazyColumn(
        modifier = Modifier
            .fillMaxWidth()
            .heightIn(max = Dimens.reportDetailListMaxHeight),
        content = content,
    )
}

// ─── Precios por ajustar ──────────────

@Composable
private fun PreciosSinAjustarDetalle(data: PreciosSinAjustar, pdf: BotonPdf) {
    // Plain remember, not rememberSaveable, so the selection returns to PORCENTAJE whenever this
    // leaves composition or the activity is recreated.
    var modo by remember { mutableStateOf(ModoAlza.PORCENTAJE) }

    Explicacion(
        "El precio del proveedor subió (sin contar unidades regaladas) y " +
            "estas presentaciones no cambiaron de precio después. El precio " +
            "sugerido conserva el margen que tenían, redondeado hacia arriba " +
            "a Q0.50. Ordenados por mayor alza.",
    )

    // With no items only the empty message shows; the toggle and PDF button are not rendered.
    if (data.items.isEmpty()) {
        VacioDetalle("Nada por ajustar: los precios están al día.")
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Conteo(data.items.size, data.total)
            Spacer(Modifier.weight(1f))
            AppText(
                "Ver alza en",
                style = AppTheme.typography.labelMedium,
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
            AppSegmentedTabs(
                tabs = ModoAlza.entries,
                selected = modo,
                labelOf = { it.label() },
                onSelected = { modo = it },
            )
        }
        DescargarPdfBoton(pdf)
        ListaDetalle {
            preciosSinAjustarDetalleList(data, modo, this)
        }
    }
}

/**
 * Exhaustive when, so adding a ModoAlza entry fails to compile until it gets a label here.
 */
private fun ModoAlza.label(): String = when (this) {
    ModoAlza.NUMERO -> "Número"
    ModoAlza.PORCENTAJE -> "Porcentaje"
}

private fun preciosSinAjustarDetalleList(
    data: PreciosSinAjustar,
    modo: ModoAlza,
    scope: LazyListScope,
) {
    // Rows are keyed by presentacionId so they keep their identity when the toggle recomposes the
    // list; Compose's lazy lists throw if two items share the same key.
    scope.items(data.items, key = { it.presentacionId }) { item ->
        FilaRepartir(
            nombre = item.displayName(
                color = item.color,
                talla = item.talla,
                fallbackTodos = "Producto",
            ),
            sub = item.sku,
            sub2 = "compra ${fmtQ(item.costoAnterior)} → ${fmtQ(item.costoActual)}",
            trailing1 = when (modo) {
                // Only this trailing text depends on the mode; the cost change and suggested price
                // always show.
                ModoAlza.NUMERO -> "+${fmtQ(item.aumento)}"
                ModoAlza.PORCENTAJE -> "+${fmtPct(item.porcentaje)}"
            },
            trailing1Color = AppTheme.colorScheme.secondary,
            trailing2 = "sugerido ${fmtQ(item.precioSugerido)}",
            bullet = AppTheme.colorScheme.secondary,
        )
    }
}

/**
 * This draws one alert row for a product whose cost rose, showing the rise in the given mode.
 */
@Composable
private fun PrecioSinAjustarFila(item: PrecioSinAjustarItem, modo: ModoAlza) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The flag revisarCompra switches the accent for the whole row. Flagged rows use the warning
    // accent, matching the banner below. Other rows use the danger red for the price rise.
    val color = if (item.revisarCompra) cs.warningAccent else cs.dangerRed

    Column(
        modifier             = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement  = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment  = Alignment.Start,
    ) {
        // ── Fila principal: foto + datos + alza ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment  = Alignment.Top,
        ) {
            FotoProductoAlerta(item.nombre, item.urlThumbnail)

            // The weight takes the space left after the photo, so a long name ellipsizes instead
            // of pushing the layout wider.
            Column(
                modifier            = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalAlignment = Alignment.Start,
            ) {
                Column(
                    modifier            = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppText(
                        text       = item.nombre,
                        style      = ty.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                        color      = cs.onSurface,
                        maxLines   = 1,
                        overflow   = TextOverflow.Ellipsis,
                    )
                    item.categoriaNombre?.let {
                        AppText(
                            text  = it,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                }
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                    verticalAlignment     = Alignment.Bottom,
                ) {
                    DatoCosto("Costo anterior", item.costoAnterior.formatCurrencyWithSymbol(), destacado = false)
                    DatoCosto("Costo actual",   item.costoActual.formatCurrencyWithSymbol(),   destacado = true)
                    // The last-purchase column is omitted entirely when there is no date, and the
                    // cost columns keep their spacing.
                    item.fechaUltimaCompra?.let { DatoCosto("Última compra", it.corta(),       destacado = false) }

                    // The weighted spacer takes the leftover width, which pushes the rise column
                    // to the right edge.
                    Spacer(Modifier.weight(1f))

                    val alza = when (modo) {
                        // The percentage mode renders variacionCostoPct with one decimal place, so
                        // 20 appears as "+20.0%".
                        ModoAlza.PORCENTAJE -> "+${item.variacionCostoPct.toFixed(1)}%"
                        // The money mode shows the per-unit difference, not the new cost. For
                        // example, a cost going from 12.50 to 15.00 shows "+" and the formatted
                        // 2.50, followed by " c/u".
                        ModoAlza.MONEDA     -> "+${(item.costoActual - item.costoAnterior).formatCurrencyWithSymbol()} c/u"
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                        AppText(
                            text  = "alza del costo",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                        AppText(
                            text       = alza,
                            style      = ty.titleMedium.merge(TNUM),
                            fontWeight = FontWeight.Bold,
                            color      = color,
                        )
                    }
                }
            }
        }

        // The presentations table is only rendered when the item has at least one presentation.
        if (item.presentaciones.isNotEmpty()) {
            TablaPresentaciones(item, modo)
        }

        // The banner only appears for flagged rows, which are the same rows drawn with the warning
        // accent.
        if (item.revisarCompra) {
            Row(
                modifier              = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.medium)
                    .background(cs.warningContainer)
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment     = Alignment.CenterVertically,
            ) {
                // The icon has no content description because the text beside it carries the
                // message.
                AppIcon(
                    imageVector        = AppIcons.warning,
                    contentDescription = null,
                    modifier           = Modifier.size(Dimens.smallIconSize),
                    tint               = cs.warningAccent,
                )
                AppText(
                    text  = "Alza inusual: revisa el costo y la presentación de las dos últimas compras antes de cambiar el precio.",
                    style = ty.bodySmall,
                    color = cs.onSurface,
                )
            }
        }
    }
}

/** Lado de la foto de producto en las alertas. */
private val FOTO_ALERTA_LADO = 48.dp

/** Foto del producto en una alerta, con un contenido alternativo construido a
 *  partir del nombre. */
@Composable
private fun FotoProductoAlerta(nombre: String, url: String) {
    val cs = AppTheme.colorScheme
    // If the image is unavailable, the fallback shows the initials of the first two
    // space-separated words, e.g. "café con leche" gives "CC". Repeated spaces yield empty words,
    // so "a  b" gives only "A", and an empty name shows nothing.
    com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota(
        url = url,
        altDescripcion = nombre,
        modifier = Modifier
            .size(FOTO_ALERTA_LADO)
            .clip(AppTheme.shapes.medium)
            .background(cs.secondaryContainer),
        variante = com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen.THUMB,
        fallback = {
            AppText(
                text = nombre.split(" ").take(2).map { it.take(1) }.joinToString("").uppercase(),
                style = AppTheme.typography.labelMedium,
                color = cs.onSecondaryContainer,
                maxLines = 1,
                modifier = Modifier.fillMaxWidth().padding(top = 14.dp),
            )
        },
    )
}

/**
 * A cost datum with its label stacked above its value. When destacado is true, only the value
 * turns SemiBold.
 */
@Composable
private fun DatoCosto(etiqueta: String, valor: String, destacado: Boolean = false) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(1.dp)) {
        AppText(
            text = etiqueta,
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
        // TNUM is merged over bodyMedium, so its set fields override the base style.
        AppText(
            text = valor,
            style = AppTheme.typography.bodyMedium.merge(TNUM),
            color = cs.onSurface,
            fontWeight = if (destacado) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/**
 * A null amount renders as an em dash instead of reaching the formatter.
 */
private fun Decimal?.moneda(): String = this?.let { formatCurrencyWithSymbol(it) } ?: "—"

@Composable
private fun RowScope.CeldaNumero(
    texto: String,
    peso: Float,
    color: androidx.compose.ui.graphics.Color,
    negrita: Boolean = false,
) {
    // Weight splits the row width among cells in proportion to peso; end alignment on a single
    // line keeps figures right-aligned within their column.
    AppText(
        text = texto,
        modifier = Modifier.weight(peso),
        color = color,
        fontWeight = if (negrita) FontWeight.Bold else FontWeight.Normal,
        textAlign = TextAlign.End,
        maxLines = 1,
        style = AppTheme.typography.bodyMedium.merge(TNUM),
    )
}

@Composable
private fun SinRotarDetalle(data: SinRotar, pdf: BotonPdf) { // Cuerpo: explicación + filas (o vacío) + Descargar.
    Explicacion(
        "Estos productos están en tu tienda, pero no tuvieron ninguna venta en la selección " +
            "y tampoco los agregaron a una venta (que entraría como venta pendiente). Por " +
            "eso no mostramos días de cobertura: sin salidas no hay promedio de venta diaria " +
            "y no tendría sentido. El % indica qué parte de tus productos están en este caso."
    )
    if (data.items.isEmpty()) {
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))
        VacioDetalle(
            "Todos tus productos tuvieron al menos una venta en la selección" + if (data.incluyePorAgregar) ", incluidos los que se agregaron a una venta." else ".",
        )
        // Igual se puede descargar el PDF.
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))
        pdf.Actions()
        return
    }
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    Conteo(data.items.size, data.total)
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    ListaDetalle {
        items(data.items, key = { "r-${it.productoId}" }) { item ->
            SinRotarFila(item)
        }
    }
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    pdf.Actions()
}

// Row for one product that has not rotated: its thumbnail, name, category,
// stalled value and current stock.
@Composable
private fun SinRotarFila(item: SinRotarItem) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        ProductoMiniatura(
            item.nombre,
            item.urlThumbnail,
            false
        )

        // Weight 1 gives this column whatever width is left after the thumbnail and the value
        // column, so the value and stock stay at their natural width and are never squeezed by a
        // long name.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            // One line with an ellipsis keeps every row the same height however long the name is.
            AppText(item.nombre, style = ty.bodyMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // With no category the line is left out entirely rather than shown blank.
            item.categoriaNombre?.let {
                AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
        }

        Column(horizontalAlignment = Alignment.End) {
            AppText(
                formatCurrencyWithSymbol(item.valorParado),
                style = ty.bodyMedium.merge(TNUM),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold
            )
            AppText("stock ${formatCantidad(item.stockActual)}", style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
    }
}

// --- SECCIÓN: VENTAS BAJO COSTO ---

@Composable
private fun VentasBajoCostoDetalle(data: VentasBajoCosto, pdf: BotonPdf) {
    val cs = AppTheme.colorScheme
    // Holds the keys of expanded rows. It survives recomposition but not recreation, since it uses
    // remember.
    val abiertos = remember { mutableStateOf(setOf<String>()) }
    // Each item goes into exactly one of dudosos or reales, split by esCostoDudoso.
    val dudosos = data.items.filter { it.esCostoDudoso }
    val reales  = data.items.filterNot { it.esCostoDudoso }

    Explicacion(
        "Ventas donde el costo guardado superó lo cobrado. El costo se guarda al confirmar " +
            "la venta: corregir el catálogo después no cambia estas ventas."
    )

    // The explanation above still shows for an empty period. This return skips the summary cards,
    // the PDF button and the list.
    if (data.items.isEmpty()) {
        VacioDetalle("Ninguna venta bajo costo en el período.")
        return
    }

    // IntrinsicSize.Min sizes the row to its taller card, and fillMaxHeight on each Resumen
    // stretches the shorter one to match, so both cards have equal height.
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Costo dudoso",
            plural(data.dudosoProductos, "producto", "productos"),
            data.dudosoPerdidaQ.formatCurrencyWithSymbol(),
            getWarningAccent(cs),
            valorEnColor = false
        )
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Bajo costo",
            plural(data.bajoCostoProductos, "producto", "productos"),
            data.bajoCostoPerdidaQ.formatCurrencyWithSymbol(),
            getDangerRed(cs),
            valorEnColor = false
        )
    }

    DescargarPdfBoton(pdf)

    ListaDetalle { ventasBajoCostoListaDetalle(dudosos, reales, abiertos, this) }
}

/**
 * Only n == 1 takes the singular: plural(1, …) gives "1 producto", plural(0, …) gives "0
 * productos".
 */
private fun plural(n: Int, uno: String, varios: String) =
    "$n " + (if (n == 1) uno else varios)

/**
 * Tarjeta de resumen: rótulo, valor destacado y una línea secundaria. [valorEnColor] decide
 * si el color de acento va en el valor o en la línea secundaria.
 */
@Composable
private fun Resumen(
    modifier: Modifier,
    rotulo: String,
    valor: String,
    sub: String,
    color: Color,
    valorEnColor: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Clip comes before background so the 8%-alpha tint fills only the rounded shape. Padding is
    // applied last so the content sits inside the tint.
    Column(
        modifier = modifier
            .clip(AppTheme.shapes.large)
            .background(color.copy(alpha = 0.08f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        AppText(
            text = rotulo,
            color = cs.onSurfaceVariant,
            style = ty.labelSmall,
        )
        // When valorEnColor is false the value falls back to onSurface, so only one of the two
        // lines carries the accent.
        AppText(
            text = valor,
            color = if (valorEnColor) color else cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = ty.titleSmall.merge(TNUM),
        )
        // The inverse of the value's coloring. When the accent is not on the value, it moves here
        // with a heavier weight and the larger labelMedium style. One line and an ellipsis keep
        // long text from wrapping.
        AppText(
            text = sub,
            color = if (valorEnColor) cs.onSurfaceVariant else color,
            fontWeight = if (valorEnColor) FontWeight.Normal else FontWeight.SemiBold,
            style = (if (valorEnColor) ty.labelSmall else ty.labelMedium).merge(TNUM),
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Encabezado de una sección del reporte: título en negrita y, debajo, una línea de
 * explicación en gris.
 */
@Composable
private fun EncabezadoGrupo(titulo: String, explicacion: String) {
    // The larger top padding separates this section from the one above and keeps the heading close
    // to its own content.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = Dimens.spaceLarge, bottom = Dimens.spaceSmall),
        verticalArrangement = Arrangement.spacedBy(2.dp),
    ) {
        AppText(
            text = titulo,
            fontWeight = FontWeight.SemiBold,
            color = AppTheme.colorScheme.onSurface,
            style = AppTheme.typography.labelLarge,
        )
        AppText(
            text = explicacion,
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
    }
}

/**
 * Estructural: reporta números ya calculados. Solo renderiza y decide el porqué;
 * cuadra (todo venta) por construcción con 0 negativos.
 */

/** Banner resumen (fracciones vendidas exactas + conteos); sin pérdida (va en
 *  cada línea). */
@Composable
private fun BannerResumen(d: DetalleProductoDto) {
    val cs = AppTheme.colorScheme
    EstadoScreenCard(
        modifier = Modifier.fillMaxWidth(),
        color = cs.surfaceVariant,
        border = BorderStroke(1.dp, cs.outline.copy(alpha = 0.4f)),
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // FlowRow wraps the badges onto more centred rows when the width runs out, instead of
            // clipping them.
            FlowRow(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                StatBadge("${d.vendidoEnteros} enteros")
                // The estimated whole count is marked with ≈ because it is a rounded figure, not
                // an exact count.
                StatBadge("${d.vendidoFraccEstim} fracc. (≈${d.vendidoFraccon2435Entero} soles)")
                StatBadge("${d.vendidoValor} vendidos en total")
            }
            // Returns go on a separate bold line under the badges instead of in a badge.
            AppText(
                "${d.devueltoEntero} devueltos en total",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant, textAlign = TextAlign.Center,
                fontWeight = FontWeight.Bold
            )
        }
    }
}

@Composable
private fun StatBadge(text: String) {
    val cs = AppTheme.colorScheme
    // The border uses the same shape as the clip so its outline matches the clipped background.
    Box(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(cs.surface.copy(alpha = 0.6f))
            .border(1.dp, cs.outline.copy(alpha = 0.5f), AppTheme.shapes.small)
            .padding(horizontal = 10.dp, vertical = 4.dp),
    ) {
        AppText(
            text,
            style = AppTheme.typography.bodySmall,
            fontWeight = androidx.compose.ui.text.font.FontWeight.Bold,
            color = cs.onSurface.copy(alpha = 0.8f),
        )
    }
}

/** Al recibir, a veces el proveedor da el enteró y en otras solo fraccionado
 *  entonces se multiplica con un capador "valor en stock" o con la "cpc" del
 *  cuaderno (precio de lista). En este caso se recibió por fracciones, multiplicamos por factor entrega
 *  (2435, no 470 pedido) y restamos los devueltos. por esto me salen
 *  diferencias. ni uno ni otro: el exacto del físico es `vendidoFraccon2435Entero`
 *  (vendidoValor ÷ factorVenta), ajeno a este cálculo. Sí cuadra cuando se
 *  compró por enteros. Se omite si falta costo de compra (sin base) o la
 *  presentación tiene factor de venta = 1 (ahí = vendidoValor). [queda por la
 *  imprecisión de redondeo: se enseña con un ≈]
 *
 *  "20 sobres (≈4.000 soles) de real de $costo c/u" sale del mismo cálculo.
 *  Se omite si falta dato o el número sale raro (revertido sin compra atrás). */
@Composable
private fun BannerCostoFantasma(d: DetalleProductoDto) {
    // Each guard draws nothing, not even the card. The first returns only when both the whole
    // count and the estimated whole count are zero or below, so either one being positive is
    // enough to go on.
    if (d.vendidoEntero <= Decimal.ZERO && d.vendidoFraccon2435Entero <= Decimal.ZERO) return
    // With no positive estimated value there is no cost base to estimate from, so the banner would
    // have nothing to report.
    if (d.valorEstimado <= Decimal.ZERO) return
    if (!d.verEnteroConEstimados) return

    val cs = AppTheme.colorScheme

    EstadoScreenCard(
        modifier = Modifier.fillMaxWidth(),
        color = cs.surfaceVariant,
        border = BorderStroke(1.dp, cs.outline.copy(alpha = 0.4f)),
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.CenterHorizontally) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.Center,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The pair is printed as text, so "(5-1)" shows 5 sold and 1 returned side by
                // side. No subtraction is done here.
                AppText(
                    "ENTERO (${d.vendidoEntero}-${d.devueltoEntero}) ENTERO ESTIMADO (${d.vendidoFraccon2435Entero})", style = AppTheme.typography.labelMedium,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface.copy(alpha = 0.8f),
                )
            }
            AppText(
                "Se estima el valor según el precio de costo colocado",
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
                textAlign = TextAlign.Center,
            )
        }
    }
}

/** Unidades en stock, isopor a +N si tiene tamaño. Nada si queda 0. */
private fun unidadesStock(total: Decimal, area: Decimal?): String =
    if (total <= Decimal.ZERO) ""
    else if (area != null && area > Decimal.ZERO) "Al armar quedarían: $total (+$area)" else "Al armar quedarían: $total"

@Composable
private fun LineaVenta(
    fecha: LocalDateTime?,
    numero: Long,
    cantidad: Decimal,
    presentacion: String?,
    factor: Decimal,
    cobrado: Decimal,
    costo: Decimal?,
    perdida: Decimal?,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Clip comes before background so the tint follows the rounded shape. Padding comes last so
    // the content sits inside the tinted area.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives this column the remaining width, so the amount on the right keeps its
        // natural width at the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // fecha y número de la venta; debajo, cantidad vendida y su factor
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top) {
                // A missing date prints a dash so the row keeps both labels.
                AppText(
                    fecha?.let { corta(it) } ?: "—",
                    style = ty.labelSmall.merge(TNUM), color = cs.onSurfaceVariant,
                )
                AppText(
                    "Venta #$numero",
                    style = ty.labelSmall.merge(TNUM), color = cs.onSurfaceVariant,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top) {

                // trim removes the trailing space left when presentacion is null, so "3 " becomes
                // "3".
                AppText(
                    "${formatCantidad(cantidad)} ${presentacion ?: ""}".trim(),
                    style = ty.labelMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold,

                )
                AppText(
                    "×${formatCantidad(factor)}",
                    style = ty.labelMedium.merge(TNUM), color = cs.warningAccent,
                )
            }
            // cobrado y costo, por separado; solo si hay costo
            if (costo != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                    verticalAlignment = Alignment.Top) {
                    AppText(
                        "Cobrado ${cobrado.formatCurrencyWithSymbol()}",
                        style = ty.labelSmall.merge(TNUM),
                        color = cs.onSurfaceVariant,
                    )
                    AppText(
                        "Costo ${costo.formatCurrencyWithSymbol()}",
                        style = ty.labelSmall.merge(TNUM),
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
        // The right column always holds exactly one amount: the loss in red when perdida is given,
        // otherwise the charged amount. With a null costo and a non-null perdida, cobrado is never
        // shown.
        if (perdida != null) {
            AppText(
                perdida.formatCurrencyWithSymbol(),
                style = ty.labelMedium.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = cs.dangerRed,

            )
        } else {
            AppText(
                cobrado.formatCurrencyWithSymbol(),
                style = ty.labelMedium.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
            )
        }
    }
}

@Composable
private fun Etiqueta(
    texto: String,
    color: Color,
) {
    AppText(
        texto,
        Modifier.clip(AppTheme.shapes.medium)
            .background(color.copy(alpha = 0.12f))
            .padding(horizontal = 6.dp, vertical = 2.dp),
        color,
        FontWeight.SemiBold,
        style = AppTheme.typography.labelSmall,
    )
}

@Composable
private fun CostoSospechosoDetalle(
    data: CostoReferenciaSospechoso,
    pdf: BotonPdf,
    puedeCorregir: Boolean = false,
    onCorregir: (CostoReferenciaSospechosoItem) -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    // Expanded-row keys live in one set remembered across recompositions and shared by the whole
    // list; an empty set means every row starts collapsed.
    val abiertos = remember { mutableStateOf(setOf<String>()) }
    Explicacion(
        "Bonificaciones de compra (cruzada o grupal) que dejaron el costo de referencia a " +
            "más de 30 % del costo real. Las ventas que se costearon con ese costo muestran " +
            "una utilidad que no es real.",
    )
    // With no items, the function returns before the summaries and the PDF button, so only the
    // explanation and the empty message are shown.
    if (data.items.isEmpty()) {
        VacioDetalle("Ningún costo sospechoso en el período.")
        return
    }
    // IntrinsicSize.Min gives the row the height of the taller summary, and fillMaxHeight on each
    // card stretches the other to match, so both cards stay level.
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Utilidad inflada",
            formatCurrencyWithSymbol(data.utilidadInfladaQ),
            plural(data.valuacionLejanaProductos, "producto", "productos"),
            getDangerRed(cs),
        )
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Errores anteriores",
            data.arrastrados.toString(),
            "siguen afectando el período",
            getWarningAccent(cs),
        )
    }
    DescargarPdfBoton(pdf)
    ListaDetalle { costoSospechosoDetalleLista(data, puedeCorregir, onCorregir, abiertos, it) }
}

@Composable
private fun CostoSospechosoFila(
    item: CostoReferenciaSospechosoItem,
    abierto: Boolean,
    puedeCorregir: Boolean,
    onCorregir: () -> Unit,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only rows with a distant valuation can be expanded.
    FilaDesplegable(
        abierto && item.esValuacionLejana,
        "compras",
        if (item.esValuacionLejana) onClick else null,
        { costoSospechosoFilaCabecera(item, ty, cs, this) },
        { costoSospechosoFilaDetalle(item, puedeCorregir, onCorregir, ty, cs, this) },
    )
}

/** Línea con el detalle de un evento de costo de regalía. */
@Composable
private fun EventoRegaliaLinea(ev: EventoCostoRegalia) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        // Cabecera: fecha · compra · proveedor.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // A null fecha shows "-" so the header keeps its three-column layout.
            AppText(ev.fecha?.corta() ?: "-", style = ty.labelSmall.merge(TNUM), color = cs.onSurfaceVariant)
            // Falls back to compraId when numeroCompra is null, so the header always shows some
            // purchase reference.
            AppText(
                "Compra #${ev.numeroCompra ?: ev.compraId}",
                style = ty.labelSmall.merge(TNUM),
                color = cs.onSurfaceVariant,
            )
            // The supplier appears only when proveedorNombre is non-null, and is kept to one
            // ellipsized line so a long name doesn't make the header taller.
            ev.proveedorNombre?.let {
                AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // Detalle de la regalía recibida.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // esCruzada alone picks the label; there is no third kind of bonus.
            val tipo = if (ev.esCruzada) "Bonificación cruzada" else "Bonificación grupal"
            // orEmpty turns a null presentacion into an empty string, which would leave a trailing
            // space after the quantity; trim removes it.
            AppText("$tipo: ${formatCantidad(ev.cantidad)} ${ev.presentacion.orEmpty()}".trim(),
                style = ty.labelMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            // The factor uses the same formatting as the quantity.
            AppText("×${formatCantidad(ev.factor)}", style = ty.labelMedium.merge(TNUM),
                color = cs.warningAccent)
        }
        AppText(
            "Valuada en ${formatCurrencyWithSymbol(ev.valorLinea)} " +
                "(${formatCurrencyWithSymbol(ev.costoUnitario)} c/u)",
            style = ty.labelSmall.merge(TNUM),
            color = cs.onSurfaceVariant,
        )
        // Dónde se dejó el costo contra el correcto.
        AppText(
            "Dejó ${formatCurrencyWithSymbol(ev.costoEscrito)} por unidad " +
                "contra ${formatCurrencyWithSymbol(ev.costoCorrecto)} real " +
                "(${ev.variacionPct.toFixed(0)}%)",
            style = ty.labelSmall.merge(TNUM),
            color = cs.dangerRed,
        )
    }
}

@Composable
private fun VentasSinCostoDetalle(data: VentasSinCosto, pdf: BotonPdf) {
    val cs = AppTheme.colorScheme
    // Holds the String keys of the expanded rows. remember has no key here, so the open rows stay
    // open when data changes.
    val abiertos = remember { mutableStateOf(emptySet<String>()) }
    Explicacion("Ventas cobradas con costo 0: toda su venta aparece como ganancia. El costo se guarda al confirmar la venta, así que asignarlo después no cambia estas ventas, pero evita las siguientes.")
    // With no items, only the explanation and the empty message show. The summary cards, the PDF
    // button and the list are all skipped.
    if (data.items.isEmpty()) {
        VacioDetalle("Todas las ventas del período tienen costo.")
        return
    }
    // IntrinsicSize.Min together with each card's fillMaxHeight gives both cards the height of the
    // taller one.
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        Resumen(modifier = Modifier.weight(1f).fillMaxHeight(), rotulo = "Cobrado sin costo", valor = formatCurrencyWithSymbol(data.cobradoQ), sub = plural(data.lineas, "venta", "ventas"), color = cs.warningAccent)
        // The red colour appears only when some product still has no cost. At zero the card uses
        // the neutral colour.
        Resumen(modifier = Modifier.weight(1f).fillMaxHeight(), rotulo = "Siguen sin costo", valor = data.productosAunSinCosto.toString(), sub = "costo estimado ${formatCurrencyWithSymbol(data.costoEstimadoQ)}", color = if (data.productosAunSinCosto > 0) cs.dangerRed else cs.onSurfaceVariant)
    }
    DescargarPdfBoton(pdf)
    // Keyed on data so the builder lambda is rebuilt only when the report changes. It captures the
    // MutableState itself rather than its value, so opening or closing a row does not need a new
    // lambda.
    val contenido = remember(data) { { lista: LazyListScope -> ventasSinCostoDetalleContenido(data, abiertos, lista) } }
    ListaDetalle(contenido)
}

@Composable
internal fun VentaSinCostoFila(prod: VentaSinCostoProducto, abierto: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    FilaDesplegable(abierto, "ventas", onClick, { ventaSinCostoFilaFila(prod, ty, cs) }) {
        ventaSinCostoFilaDetalle(prod)
    }
}

@Composable
private fun RowScope.ventaSinCostoFilaFila(prod: VentaSinCostoProducto, ty: Typography, cs: ColorScheme) {
    // The name is limited to one ellipsized line so a long name cannot push the numeric columns
    // out of place.
    Text(text = prod.nombre, style = ty.bodyMedium, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis, color = cs.onSurface, modifier = Modifier.weight(3f).padding(end = Dimens.spaceSmall))
    Text(text = prod.qVendido.toString(), style = ty.bodyMedium, textAlign = TextAlign.End, maxLines = 1, modifier = Modifier.weight(1.4f).padding(end = Dimens.spaceSmall))
    Text(text = formatCurrencyWithSymbol(prod.montoSinCosto), style = ty.bodyMedium, textAlign = TextAlign.End, maxLines = 1, modifier = Modifier.weight(1.6f).padding(end = Dimens.spaceSmall))
    // Column weights are 3 : 1.4 : 1.6 : 0.6, out of 6.6 in total.
    Box(modifier = Modifier.weight(0.6f), contentAlignment = Alignment.CenterEnd) { BadgeUbicacion(estaActivo = prod.estaActivo) }
}

@Composable
private fun ColumnScope.ventaSinCostoFilaDetalle(prod: VentaSinCostoProducto) {
    DetalleLinea("Últimas ventas", "${prod.qVendido} en ${prod.lineas} ${plural(prod.lineas, "venta", "ventas")} · Se guarda 0 de costo en estas líneas. El costo importa desde la siguiente venta.")
}

@Preview(name = "Alerta ventas bajo costo", widthDp = 800, heightDp = 900)
@Composable
private fun AlertaBajoCostoPreview() {
    TiendaAppSaaSTheme {
        // costoStr 46.50 is above precioStr 34.00, so this preview shows a sale below cost.
        AsignarCostoContenido("Tangerinas", "café (8)", "Orgánico", "CAFE ORG 1LB", isLoading = false, reingresoEmitido = false, precioStr = "34.00", costoStr = "46.50", cantidadStr = "0", motivo = MotivoAsignacion.CORREGIR_PRECIO, productos = listOf(ProductoOption(1, "Tangerinas", "TANG-01", null, null, null, null, 34.0, 3, margenActual = 27.0, costoActual = 46.5)), productoSeleccionadoId = 1, errorMessage = null, makeToast = { _, _ -> }, onPrecioChange = {}, onCostoChange = {}, onCantidadChange = {}, onMotivoChange = {}, onBuscarProducto = {}, onProductoSeleccionado = {}, onLimpiarBusqueda = {}, onConfirm = {}, onCopiarMensajeError = {}, onDismiss = {})
    }
}

@Preview(name = "Alerta costo sospechoso oscuro", widthDp = 800, heightDp = 900)
@Composable
private fun AlertaCostoSospechosoPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        // The dark-theme variant with cost 12.00 above price 10.00 and no reason selected.
        AsignarCostoContenido("Zajorín", "abarrotes (4)", "Albañilería", "ZAJORIN VITALIBRO 250 GR", isLoading = false, reingresoEmitido = false, precioStr = "10.00", costoStr = "12.00", cantidadStr = "0", motivo = null, productos = listOf(ProductoOption(1, "Zajorín", "ZAJORIN-01", null, null, null, null, 10.0, 4, margenActual = 17.0, costoActual = 12.0)), productoSeleccionadoId = 1, errorMessage = null, makeToast = { _, _ -> }, onPrecioChange = {}, onCostoChange = {}, onCantidadChange = {}, onMotivoChange = {}, onBuscarProducto = {}, onProductoSeleccionado = {}, onLimpiarBusqueda = {}, onConfirm = {}, onCopiarMensajeError = {}, onDismiss = {})
    }
}

private fun LazyListScope.ventasBajoCostoDetalleGrupo(
    abiertos: MutableState<Set<String>>,
    prefijo: String,
    lista: List<VentaBajoCostoProducto>,
    titulo: String,
    explicacion: String
) {
    // An empty group renders no header.
    if (lista.isEmpty()) return
    item(key = "h-$prefijo") {
        Text(
            text = titulo,
            style = MaterialTheme.typography.labelLarge
        )
        Text(
            text = explicacion,
            style = MaterialTheme.typography.bodySmall
        )
    }
    items(
        count = lista.size,
        key = { i -> "$prefijo-${lista[i].productoId}" }
    ) { i ->
        val prod = lista[i]
        val key = "$prefijo-${prod.productoId}"
        val isOpen = key in abiertos.value
        // Toggles this row's open state against the current set of open keys
        val toggleAbierto = remember(key) {
            {
                // Reads abiertos.value at click time instead of isOpen, because remember(key)
                // keeps this row's first lambda.
                abiertos.value = if (key in abiertos.value) abiertos.value - key else abiertos.value + key
            }
        }
        BajoCostoFila(prod, isOpen, toggleAbierto)
        AppDivider()
    }
}

@Composable
private fun CorregirCostoDialog(
    state: CorregirCostoDialogState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // While the correction is submitting, tapping outside does not close the dialog.
    ResponsiveDialog(
        onDismissRequest = onDismiss,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                "Corregir costo de referencia",
                color = cs.onSurface,
                style = AppTheme.typography.titleLarge,
            )
            // A null costoActual reads as "sin costo" instead of a formatted amount. costoNuevo is
            // never null here.
            AppText(
                text = "${state.nombre} pasará de " +
                    "${state.costoActual?.let { formatCurrencyWithSymbol(it) } ?: "sin costo"} a " +
                    "${formatCurrencyWithSymbol(state.costoNuevo)} por unidad. " +
                    "Las ventas ya hechas no cambian; el costo nuevo aplica desde ahora.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
            )
            // Nothing is shown unless an error message is present.
            state.error?.let { msg ->
                AppText(
                    text = msg,
                    style = AppTheme.typography.bodySmall,
                    color = cs.error,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // Cancel is locked for the same span as confirm, so the dialog stays open until
                // the request settles.
                AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) {
                    AppText("Cancelar")
                }
                // Disabled while submitting so a second tap cannot send the correction twice.
                AppButton(
                    onClick = onConfirmar,
                    enabled = !state.isSubmitting,
                    content = {
                        if (state.isSubmitting) {
                            AppCircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                color = cs.onPrimary,
                                strokeWidth = Dimens.progressStroke,
                            )
                        } else {
                            AppText("Corregir")
                        }
                    },
                )
            }
        }
    }
}

@Composable
private fun DescargarPdfBoton(pdf: BotonPdf) {
    // Disabled while any export is running (exportandoPdf non-null), so only one PDF is generated
    // at a time, even when it was started from another button.
    AppTonalButton(
        onClick = pdf.onClick,
        enabled = pdf.enabled && pdf.exportandoPdf == null,
    ) {
        AppIcon(AppIcons.pictureAsPdf, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceMedium))
        // exportandoPdf holds the alerta being exported. Only the button whose alerta matches
        // shows the progress label. The others keep "Descargar PDF" while disabled.
        AppText(if (pdf.exportandoPdf == pdf.alerta) "Generando PDF" else "Descargar PDF")
    }
}

/** Tabla de presentaciones con el precio que queda según el [modo] de alza. */
@Composable
private fun TablaPresentaciones(item: PrecioSinAjustarItem, modo: ModoAlza) {
    // There is exactly one value column besides the name. Ambos shows the compounded price. Pesos
    // and Porcentaje both show precioSinAjuste under the pesos heading.
    val mostrarPctSugerido = modo == ModoAlza.Ambos
    val mostrarSugerencia = modo != ModoAlza.Ambos

    Column {
        Row {
            // Every cell uses weight 1f in the header and the rows alike, so the columns stay
            // aligned at equal widths.
            CeldaNumero("Presentación", 1f, MaterialTheme.colorScheme.onSurfaceVariant, negrita = true)
            if (mostrarPctSugerido) {
                CeldaNumero("+$ALZA_RECOMENDADA % compuesto", 1f, MaterialTheme.colorScheme.primary, negrita = true)
            }
            if (mostrarSugerencia) {
                CeldaNumero(recomendadoComoPesos(item.precioVenta), 1f, MaterialTheme.colorScheme.primary, negrita = true)
            }
        }
        item.presentaciones.forEach { fila ->
            Row {
                // A presentation with no nombre is shown as the general one.
                CeldaNumero(fila.nombre?.let { nombreUnidad(it) } ?: "General", 1f, MaterialTheme.colorScheme.onSurfaceVariant)
                if (mostrarPctSugerido) {
                    CeldaNumero(fila.precioAPorcentaje().formateado(), 1f, MaterialTheme.colorScheme.onSurface)
                }
                if (mostrarSugerencia) {
                    CeldaNumero(fila.precioSinAjuste.formateado(), 1f, MaterialTheme.colorScheme.onSurface)
                }
            }
        }
    }
}

/** Aviso de cuántas ventas quedaron sin mostrar. */
@Composable
private fun VentasRestantes(lineas: Int, mostradas: Int) {
    // Nothing is shown when every line is already shown. For example, lineas 5 and mostradas 3
    // gives "Otras 2 ventas…", and mostradas 0 gives "Ninguna de estas ventas se muestra".
    val restantes = lineas - mostradas
    if (restantes <= 0) return
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    val tabla =
        if (mostradas == 0) "Ninguna de estas ventas se muestra"
        else if (restantes == 1) "Otra venta tiene el mismo problema y no se muestra"
        else "Otras $restantes ventas tienen el mismo problema y no se muestran"
    AppText(
        text = "$tabla.",
        style = MaterialTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Fila desplegable "Ver más / Ver menos" con animación.
 * El ítem es clicable completo; cabecera y detalle son contenido del dueño.
 */
@Composable
private fun FilaDesplegable(
    abierto: Boolean,
    descripcion: String,
    onClick: () -> Unit,
    cabecera: @Composable ColumnScope.() -> Unit,
    detalle: @Composable ColumnScope.() -> Unit,
) {
    val accion = if (abierto) "Ver menos" else "Ver más"
    Column(
        modifier =
            Modifier
                .fillMaxWidth()
                .clickable(
                    role = Role.Button,
                    onClickLabel = accion,
                    onClick = onClick,
                    interactionSource = null,
                    indication = ripple(color = AppTheme.colorScheme.primary),
                )
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall)
                .semantics(mergeDescendants = true) { contentDescription = if (abierto) "Ocultar $descripcion" else "Ver $descripcion" },
    ) {
        cabecera()
        Spacer(Modifier.height(Dimens.spaceTiny))
        AppText(
            text = accion,
            style = MaterialTheme.typography.labelSmall,
            fontWeight = FontWeight.Medium,
            color = AppTheme.colorScheme.primary,
        )
        // The detail is composed only while open or while its exit animation runs.
        AnimatedVisibility(
            visible = abierto,
            enter = fadeIn() + expandVertically(),
            exit = fadeOut() + shrinkVertically(),
        ) {
            Column(
                modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                content = detalle,
            )
        }
    }
}

// ═══════════════════════════════════════════════════════════════════════════
// PRODUCTOS VENDIDOS BAJO COSTO
// ═══════════════════════════════════════════════════════════════════════════

@Composable
private fun BajoCostoBody(
    data: ProductosVendidosBajoCostoData,
    onOpenProducto: (String) -> Unit,
) {
    // The report's own currency wins, and the global parameter is used only when the report
    // carries none. This affects only the header total.
    val moneda = data.moneda ?: Parametros.moneda
    // Holds the productoId of the single open row, or null when all rows are closed. Tapping the
    // open row closes it, and tapping another row moves the expansion there, so at most one detail
    // is visible.
    var expandida by remember { mutableStateOf<String?>(null) }

    ProductsReportHeader(
        icon = Icons.Outlined.TrendingDown,
        iconTint = MaterialTheme.colorScheme.dangerRed,
        title = "Productos vendidos bajo costo",
        subtitleParts = listOf("${data.rows.size} productos con pérdida"),
        totalLabel = "Pérdida total",
        totalValue = formatCurrencyWithSymbol(data.totalPerdidaQ, moneda),
    )

    // The header is drawn even for an empty result. Returning here also skips the trailing spacer.
    if (data.rows.isEmpty()) {
        ReportEmptyState(
            icon = Icons.Outlined.TrendingDown,
            title = "Sin ventas bajo costo en el rango",
            message = "Ningún producto se vendió por debajo de su costo. Todo lo vendido cubrió su costo.",
            accent = BrandSuccess,
        )
        return
    }

    ReportTableCard(modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp)) {
        data.rows.forEachIndexed { i, prod ->
            val abierto = prod.productoId == expandida
            BajoCostoFila(
                prod = prod,
                abierto = abierto,
                onClick = {
                    expandida = if (abierto) null else prod.productoId
                },
            )
            // A divider goes between rows only, never after the last one.
            if (i < data.rows.size - 1) ReportDivider()
        }
    }
    Spacer(Modifier.height(20.dp))
}

@Composable
private fun BajoCostoFila(
    prod: VentaBajoCostoProducto,
    abierto: Boolean,
    onClick: () -> Unit,
) {
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    FilaDesplegable(
        abierto = abierto,
        onClick = onClick,
        fila = {
            ProductoMiniatura(
                nombre = prod.nombre,
                urlThumbnail = prod.urlThumbnail,
            )
            Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
                AppText(
                    text = prod.nombre,
                    style = typography.bodyMedium,
                    color = colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Row(
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                    verticalAlignment = Alignment.Top,
                ) {
                    AppText(
                        plural(prod.lineas, "venta", "ventas"),
                        style = typography.labelSmall,
                        color = colorScheme.onSurfaceVariant,
                    )
                    AppText(
                        "Cobrado ${formatCurrencyWithSymbol(prod.cobradoQ)}",
                        style = typography.labelSmall.merge(TNUM),
                        color = colorScheme.onSurfaceVariant,
                    )
                    AppText(
                        "Costo ${formatCurrencyWithSymbol(prod.costoQ)}",
                        style = typography.labelSmall.merge(TNUM),
                        color = colorScheme.onSurfaceVariant,
                    )
                }
            }
            AppText(
                formatCurrencyWithSymbol(prod.perdidaQ),
                style = typography.bodyMedium.merge(TNUM),
                color = colorScheme.dangerRed,
                fontWeight = FontWeight.Bold,
            )
        },
    ) {
        // A sale without numeroVenta is labelled with its ventaId instead.
        prod.detalle.forEach { l ->
            LineaVenta(
                fecha = l.fecha,
                numero = l.numeroVenta ?: l.ventaId,
                cantidad = l.cantidadPresentacion,
                presentacion = l.presentacion,
                factor = l.factor,
                cobrado = l.cobradoQ,
                costo = l.costoQ,
                perdida = l.perdidaQ,
            )
        }
        // Detalle may hold fewer lines than the product's total sales. With lineas = 12 and 5
        // detail lines, the footer reads "+ 7 ventas más con este producto…".
        VentasRestantes(lineas = prod.lineas, mostradas = prod.detalle.size)
    }
}

// ═══════════════════════════════════════════════════════════════════════════
// COSTO DE REFERENCIA SOSPECHOSO
// ═══════════════════════════════════════════════════════════════════════════

@Composable
private fun CostoSospechosoBody(
    data: CostoReferenciaSospechoso,
    pdf: BotonPdf,
    puedeCorregir: Boolean,
    onCorregir: (CostoReferenciaSospechosoItem) -> Unit,
) {
    CostoSospechosoDetalle(data, pdf, puedeCorregir, onCorregir)
}

@Composable
private fun CostoSospechosoFila(item: CostoReferenciaSospechosoItem, onClick: () -> Unit) {
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    // Rows always use the global currency parameter. No per-report currency is read here.
    val moneda = Parametros.moneda

    ReportRow(onClick = onClick, verticalAlignment = Alignment.Top) {
        ProductoMiniatura(
            nombre = item.nombre,
            urlThumbnail = item.urlThumbnail,
        )
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
            AppText(item.nombre, style = typography.bodyMedium, color = colorScheme.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            // The presentation name is used only when it is non-blank. The barcode falls back from
            // the presentation code to the product code and then to "—".
            AppText(
                item.presNombre?.takeIf { it.isNotBlank() }?.let { "$it · CB ${item.presCodigo ?: item.codigo ?: "—"}" }
                    ?: "Sin presentación principal",
                style = typography.labelSmall,
                color = colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            AppText(
                "Costo ref ${formatMoneyCompact(item.costoRefQ)} < sugerido ${formatMoneyCompact(item.sugeridoQ)}",
                style = typography.bodySmall.merge(TNUM),
                color = colorScheme.dangerRed,
                fontWeight = FontWeight.SemiBold,
            )
        }
        // The minus sign is prepended as text to the formatted difference.
        AppText(
            "-${formatCurrencyWithSymbol(item.diferenciaQ, moneda)}",
            style = typography.bodyMedium.merge(TNUM),
            color = colorScheme.dangerRed,
            fontWeight = FontWeight.Bold,
        )
    }
}

// Row content for one suspicious reference cost item.
@Composable
private fun RowScope.CostoSospechosoFila(
    item: CostoReferenciaSospechosoItem,
    ty: Typography,
    cs: ColorScheme
) {
    ProductoMiniatura(nombre = item.nombre, urlThumbnail = item.urlThumbnail)
    // Weight 1f gives this column the leftover width, so the right-hand column is not squeezed.
    Column(
        modifier = Modifier.weight(1f),
        verticalArrangement = Arrangement.spacedBy(3.dp)
    ) {
        AppText(
            item.nombre,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = ty.bodyMedium
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalAlignment = Alignment.Top
        ) {
            if (item.arrastrado) {
                // A carried item with no origin date gets the bare label, without "desde".
                val texto = when (val origen = item.fechaOrigen) {
                    null -> "Arrastrado"
                    else -> "Arrastrado desde ${origen.corta()}"
                }
                Etiqueta(texto, cs.primary)
            }
            if (item.yaCorregido) Etiqueta("Ya corregido", cs.tertiary)
            // This tag and the regalía text below both hang on esValuacionLejana, so an item shows
            // either the cost comparison or the "Solo regalías" tag with its explanation, never
            // both.
            if (!item.esValuacionLejana) Etiqueta("Solo regalías", cs.warningAccent)
        }
        if (item.esValuacionLejana) {
            // A missing cost prints "-" so the line keeps its shape.
            AppText(
                "Costo usado ${item.costoUsado?.formatCurrencyWithSymbol() ?: "-"}, " +
                    "real ${item.costoCorrecto?.formatCurrencyWithSymbol() ?: "-"}",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.merge(TNUM)
            )
        } else {
            AppText(
                "Nunca se compró pagando: su costo es el valor que se le dio a la regalía.",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
        }
    }
    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
        val impacto = item.utilidadInfladaQ
        // Only a strictly positive impact gets a "+" and the danger colour. Zero gets neither, yet
        // its label below still reads "utilidad inflada" because that check uses >= 0.
        if (impacto != null) {
            AppText(
                "${if (impacto.signum() > 0) "+" else ""}${impacto.formatCurrencyWithSymbol()}",
                color = if (impacto.signum() > 0) cs.dangerRed else cs.onSurfaceVariant,
                fontWeight = FontWeight.Bold,
                style = ty.bodyMedium.merge(TNUM)
            )
            AppText(
                if (impacto.signum() >= 0) "utilidad inflada" else "utilidad de menos",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
        } else {
            // With no impact amount, the right column shows the units sold instead of money.
            AppText(
                "${formatCantidad(item.unidadesAfectadas)} uds",
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                style = ty.bodyMedium.merge(TNUM)
            )
            AppText("vendidas", color = cs.onSurfaceVariant, style = ty.labelSmall)
        }
    }
}

// Expanded content of a suspicious cost row: source of the correct cost, the gift events,
// and a button to apply the correction when allowed and not yet applied.
@Composable
private fun ColumnScope.CostoSospechosoFilaDesplegable(
    item: CostoReferenciaSospechosoItem,
    puedeCorregir: Boolean,
    onCorregir: () -> Unit,
    ty: Typography,
    cs: ColorScheme,
) {
    // The source line is omitted when no source is known.
    item.fuenteCostoCorrecto?.let { fuente ->
        AppText(
            "Costo real tomado de ${fuente.texto}.",
            color = cs.onSurfaceVariant,
            style = ty.labelSmall,
        )
    }
    item.eventos.forEach { ev ->
        EventoRegaliaLinea(ev)
    }
    // Read into a local so the null check below smart-casts it to a non-null value for formatting.
    val correcto = item.costoCorrecto
    // The button appears only when correcting is allowed, the item is not yet corrected and a
    // correct cost exists.
    if (puedeCorregir && !item.yaCorregido && correcto != null) {
        AppTonalButton(
            onClick = onCorregir,
            modifier = Modifier.fillMaxWidth(),
        ) {
            AppText("Corregir costo a ${formatCurrencyWithSymbol(correcto)}")
        }
    }
}

// List items of the sales-without-cost detail, keyed by product id.
private fun LazyListScope.VentasSinCostoItems(
    data: VentasSinCosto,
    abiertos: MutableState<Map<String, Boolean>>,
) {
    // Lazy list keys must be unique across the whole list, so the "s-" prefix keeps these apart
    // from any other item keyed by the same product id.
    items(
        data.items,
        key = { "s-" + it.productoId },
    ) { item ->
        VentasSinCostoItemContent(item, abiertos)
    }
}

/** Fila de un producto vendido sin costo: miniatura, nombre, ventas y unidades, estado del costo y total cobrado. */
@Composable
private fun RowScope.VentaSinCostoFilaRow(prod: VentaSinCostoProducto, ty: Typography, cs: ColorScheme) {
    ProductoMiniatura(prod.nombre, prod.urlThumbnail)
    // The weight lets the middle column take the leftover width, which pushes the charged total to
    // the row's end.
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
        // The name is cut to one line so a long name can't make the row taller.
        AppText(
            prod.nombre,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = ty.bodyMedium
        )
        Row(
            horizontalArrangement = Arrangement.spacedBy(10.dp),
            verticalAlignment = Alignment.Top
        ) {
            AppText(
                plural(prod.lineas, "venta", "ventas"),
                color = cs.onSurfaceVariant,
                style = ty.labelSmall
            )
            AppText(
                "${formatCantidad(prod.unidadesBase)} uds",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.merge(TNUM)
            )
        }
        if (prod.aunSinCosto) {
            Etiqueta("Sigue sin costo", cs.dangerRed)
        } else {
            // A missing current cost is shown as "-", while the estimate is always shown.
            AppText(
                "Costo hoy ${
                    prod.costoReferenciaActual?.let {
                        formatCurrencyWithSymbol(it)
                    } ?: "-"
                }, estimado ${formatCurrencyWithSymbol(prod.costoEstimadoQ)}",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.merge(TNUM)
            )
        }
    }
    AppText(
        text = formatCurrencyWithSymbol(prod.cobradoQ),
        color = cs.onSurface,
        fontWeight = FontWeight.Bold,
        style = ty.bodyMedium.merge(TNUM),
    )
}

/** Detalle desplegable: las ventas cobradas sin costo, con cuántas quedaron sin mostrar. */
@Composable
private fun ColumnScope.VentaSinCostoFilaDetalle(prod: VentaSinCostoProducto) {
    // A sale without a number is identified by its id instead.
    prod.detalle.forEach { ult ->
        LineaVenta(
            ult.fecha,
            ult.numeroVenta ?: ult.ventaId,
            ult.cantidadPresentacion,
            ult.presentacion,
            ult.factor,
            ult.cobradoQ,
            null,
            null
        )
    }
    // Gets the total sale count and the number listed. With 12 sales and 5 in detail, 7 are left
    // unshown.
    VentasRestantes(prod.lineas, prod.detalle.size)
}

/** Encabezado de un grupo de alertas con su explicación. */
@Composable
private fun LazyItemScope.VentasBajoCostoDetalleGrupo(
    titulo: String,
    explicacion: String
) {
    EncabezadoGrupo(titulo, explicacion)
}

/** Clave de la fila de un producto dentro de su grupo. */
private fun ventasBajoCostoDetalleKey(prefijo: String, prod: VentaBajoCostoProducto): Any =
    "$prefijo-${prod.productoId}"
