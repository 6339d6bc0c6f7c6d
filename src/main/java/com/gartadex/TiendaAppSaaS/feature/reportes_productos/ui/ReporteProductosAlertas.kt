/*
 * Renders the detail dialog for product-report alerts. AlertaDetalleDialog reads the open alert
 * type from ReporteProductosUiState, and AlertaDetalleDialogContent shows one of five section
 * bodies for it: an error view with retry, a shimmer placeholder while that section's data is
 * null, or the body itself. Each body opens with an explanation, then shows summary cards or a
 * count, a PDF button driven by one shared BotonPdf, and a height-bounded LazyColumn of rows.
 * Expandable rows go through FilaDesplegable. Their open state is a set of prefixed string keys in
 * a MutableState that the section body remembers. A cost correction starts at a row button and
 * goes through actions.abrirCorregirCosto, and CorregirCostoDialog is composed beside the main
 * dialog while state.corregirCosto is non-null.
 */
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
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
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
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaBajoCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentaSinCostoProducto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasBajoCosto
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.VentasSinCosto
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTonalButton
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDate
import kotlinx.datetime.LocalDateTime


/**
 * Placeholder that AlertaDetalleDialogContent shows while a section's data is still null: four
 * shimmer blocks of control height, stacked with medium spacing.
 */
@Composable
private fun CargandoDetalle() {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        repeat(4) {
            ShimmerBlock(Dimens.controlHeight)
        }
    }
}

/**
 * Small grey text that opens each of the five section bodies with a plain-language description of
 * what the alert counts.
 */
@Composable
private fun Explicacion(texto: String) {
    AppText(
        text = texto,
        style = AppTheme.typography.bodySmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Full-width message that a section shows in place of its list when it has no items.
 */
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
 * Shows the number of listed rows against the total the report counted, so 20 rows of a total of
 * 35 read "20 de 35". The shown count is a list size (Int), while the total comes from the data as
 * a Long.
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
    // The max height lets this LazyColumn sit inside the dialog's verticalScroll column. Compose
    // rejects a lazy list measured with an unbounded height in its own scroll direction, and
    // heightIn(max) gives it a finite bound, so it scrolls by itself past that size.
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
    // The mode uses remember, not rememberSaveable, so it starts at PORCENTAJE each time this body
    // enters composition. The header's alza figure and every presentation table row read the same
    // value.
    var modo by remember { mutableStateOf(ModoAlza.PORCENTAJE) }

    Explicacion(
        "El precio del proveedor subió (sin contar unidades regaladas) y " +
            "estas presentaciones no cambiaron de precio después. El precio " +
            "sugerido conserva el margen que tenían, redondeado hacia arriba " +
            "a Q0.50. Ordenados por mayor alza.",
    )

    // With no items, the count, mode tabs, PDF button and list are all skipped, so an empty result
    // here offers no PDF download.
    if (data.items.isEmpty()) {
        VacioDetalle("Nada por ajustar: los precios están al día.")
    } else {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Conteo(data.items.size, data.total)
            // The weighted spacer takes the free width and pushes the label and tabs to the right
            // end of the row.
            Spacer(Modifier.weight(1f))
            AppText(
                "Ver alza en",
                style = AppTheme.typography.labelMedium,
                color = AppTheme.colorScheme.onSurfaceVariant,
            )
            // The tabs come straight from ModoAlza.entries. A new enum value would appear here,
            // and the when expressions on modo in PrecioSinAjustarFila and TablaPresentaciones
            // would need a branch for it to compile.
            AppSegmentedTabs(
                tabs = ModoAlza.entries,
                selected = modo,
                label = { it.label },
                onSelected = { modo = it },
            )
        }
        // The PDF button sits outside the lazy list, above it, so it does not scroll away with the
        // rows.
        DescargarPdfBoton(pdf)
        ListaDetalle {
            // The rows are filled by a plain function that receives this LazyListScope together
            // with the current mode, so a tab change recomposes the rows with the new mode.
            preciosSinAjustarDetalleList(data, modo, this)
        }
    }
}

// Una fila por producto, con su alza en el modo elegido.
private fun preciosSinAjustarDetalleList(data: PreciosSinAjustar, modo: ModoAlza, scope: LazyListScope) {
    // Keys are the product id with a "p-" prefix. LazyColumn rejects duplicate keys, so each
    // productoId may appear only once in data.items.
    scope.items(data.items, key = { "p-${it.productoId}" }) { item ->
        PrecioSinAjustarFila(item, modo)
        // The divider belongs to the same lazy item as its row, so every row is followed by one,
        // including the last.
        AppDivider()
    }
}


@Composable
private fun PrecioSinAjustarFila(item: PrecioSinAjustarItem, modo: ModoAlza) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // This accent is shared by the large alza figure and by TablaPresentaciones' alza column. It
    // is warningAccent when the purchase should be reviewed and dangerRed otherwise.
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
            // The thumbnail, with an initials fallback, stays top-aligned beside the multi-line
            // data column.
            FotoProductoAlerta(item.nombre, item.urlThumbnail)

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
                    // The category line is left out when the product has no category name.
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
                    // The last-purchase figure appears only when a date exists, formatted as
                    // dd/MM/aaaa by the LocalDateTime.corta extension.
                    item.fechaUltimaCompra?.let { DatoCosto("Última compra", it.corta(),       destacado = false) }

                    // The weighted spacer pushes the alza column to the right edge after the cost
                    // figures.
                    Spacer(Modifier.weight(1f))

                    // PORCENTAJE shows the item's cost variation with a leading plus. MONEDA shows
                    // the per-unit difference, so a cost going from 10.00 to 12.50 shows "+" and
                    // the formatted 2.50, followed by "c/u".
                    val alza = when (modo) {
                        ModoAlza.PORCENTAJE -> "+${item.variacionCostoPct.toFixed(1)}%"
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

        // The presentation table is added only when the item has presentations.
        if (item.presentaciones.isNotEmpty()) {
            TablaPresentaciones(item, modo)
        }

        // revisarCompra marks a rise that needs checking. It switches the accent to the warning
        // color and adds this banner asking the user to check the last two purchases before
        // repricing.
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
private fun FotoProductoAlerta(nombre: String, url: String?) {
    val cs = AppTheme.colorScheme
    // The fallback builds initials. The name is split on single spaces, and the first letters of
    // the first two pieces are joined and uppercased, so "agua pura natural" gives "AP". A
    // one-word name gives one letter. Consecutive spaces produce empty pieces that add nothing,
    // and an empty name gives an empty string.
    com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota(
        url = url,
        contentDescription = nombre,
        modifier = Modifier
            .size(FOTO_ALERTA_LADO)
            .clip(AppTheme.shapes.medium)
            .background(cs.secondaryContainer),
        variante = com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen.THUMB,
        respaldo = {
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
 * A label-over-value pair for cost figures. destacado only changes the value's weight to SemiBold.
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
        AppText(
            text = valor,
            style = AppTheme.typography.bodyMedium.merge(TNUM),
            color = cs.onSurface,
            fontWeight = if (destacado) FontWeight.SemiBold else FontWeight.Normal,
        )
    }
}

/**
 * Formats a nullable amount and returns an em dash for null. TablaPresentaciones uses it for the
 * gain figures in MONEDA mode.
 */
private fun Decimal?.moneda(): String = this?.let { formatCurrencyWithSymbol(it) } ?: "—"

/**
 * A right-aligned, single-line numeric cell for TablaPresentaciones. Because it extends RowScope,
 * it can take its width share through weight(peso), matching the header cell with the same index.
 */
@Composable
private fun RowScope.CeldaNumero(
    texto: String,
    peso: Float,
    color: androidx.compose.ui.graphics.Color,
    negrita: Boolean = false,
) {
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
    // The empty case returns early after the message and the PDF button, skipping the count and
    // the list.
    if (data.items.isEmpty()) {
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))
        VacioDetalle(
            "Todos tus productos tuvieron al menos una venta en la selección.",
        )
        // Igual se puede descargar el PDF.
        Spacer(modifier = Modifier.height(Dimens.spaceSmall))
        DescargarPdfBoton(pdf)
        return
    }
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    Conteo(data.items.size, data.total)
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    ListaDetalle {
        // Row keys are "r-" plus productoId, so a product must appear only once in the list.
        items(data.items, key = { "r-${it.productoId}" }) { item ->
            SinRotarFila(item)
        }
    }
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    DescargarPdfBoton(pdf)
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

        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp)
        ) {
            AppText(item.nombre, style = ty.bodyMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis)
            item.categoriaNombre?.let {
                AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
        }

        // The right column puts the stalled value in bold on top and the current stock below it,
        // both end-aligned.
        Column(horizontalAlignment = Alignment.End) {
            AppText(
                formatCurrencyWithSymbol(item.valorParado),
                style = ty.bodyMedium.merge(TNUM),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold
            )
            // The stock figure goes through formatCantidad and is prefixed with the word "stock".
            AppText("stock ${item.stockActual.formatCantidad()}", style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
    }
}

// --- SECCIÓN: VENTAS BAJO COSTO ---

@Composable
private fun VentasBajoCostoDetalle(data: VentasBajoCosto, pdf: BotonPdf) {
    val cs = AppTheme.colorScheme
    // Open rows are tracked as keys such as "d-<id>" or "r-<id>". Because this is remember, not
    // rememberSaveable, expanded rows reset once this body leaves composition.
    val abiertos = remember { mutableStateOf(setOf<String>()) }
    // Filtering on esCostoDudoso splits the items into two disjoint groups that together hold
    // every item. Both lists are recomputed on each recomposition.
    val dudosos = data.items.filter { it.esCostoDudoso }
    val reales  = data.items.filterNot { it.esCostoDudoso }

    Explicacion(
        "Ventas donde el costo guardado superó lo cobrado. El costo se guarda al confirmar " +
            "la venta: corregir el catálogo después no cambia estas ventas."
    )

    // The empty check comes after the explanation and returns before the summary cards, PDF button
    // and list.
    if (data.items.isEmpty()) {
        VacioDetalle("Ninguna venta bajo costo en el período.")
        return
    }

    // IntrinsicSize.Min height, combined with fillMaxHeight on each card, makes both cards as tall
    // as the taller one, so a line that wraps on one side does not leave the other card shorter.
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // With valorEnColor = false, the product count goes in the bold value slot and the lost
        // amount gets the accent color below it. Three dubious products that lost 45.00 show "3
        // productos" above the formatted 45.00 in warning color.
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

    // The helper gets this LazyListScope and the shared open-keys state. Dubious-cost rows are
    // emitted before real-loss rows.
    ListaDetalle { ventasBajoCostoListaDetalle(dudosos, reales, abiertos, this) }
}

// Los dos grupos de la alerta: primero los de costo dudoso, luego la pérdida real.
private fun ventasBajoCostoListaDetalle(
    dudosos: List<VentaBajoCostoProducto>,
    reales: List<VentaBajoCostoProducto>,
    abiertos: MutableState<Set<String>>,
    scope: LazyListScope,
) {
    // The prefixes "d" and "r" apply to both the header keys ("h-d", "h-r") and the row keys, so
    // headers and rows of the two groups never share a key in the single LazyColumn.
    scope.ventasBajoCostoDetalleGrupo(
        abiertos, "d", dudosos, "Costo dudoso: revisá el catálogo",
        "El costo es más del doble de lo cobrado. Casi siempre es un factor o un costo mal capturado.",
    )
    scope.ventasBajoCostoDetalleGrupo(
        abiertos, "r", reales, "Bajo costo: revisá el precio",
        "Pérdida real: precio viejo, descuento o un costo que subió.",
    )
}

/**
 * Puts the count first and picks the singular only for exactly 1: plural(1, "venta", "ventas")
 * gives "1 venta", while 0 and 2 give "0 ventas" and "2 ventas".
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
    // The card fills its background with the accent color at 8% alpha, so the same color appears
    // as a pale fill behind the text and at full strength in whichever line carries the accent.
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
        // When valorEnColor is true, the value carries the accent and the secondary line is small
        // and grey. When false, the value is neutral and the secondary line takes the accent, in
        // SemiBold and labelMedium instead of labelSmall.
        AppText(
            text = valor,
            color = if (valorEnColor) color else cs.onSurface,
            fontWeight = FontWeight.Bold,
            style = ty.titleSmall.merge(TNUM),
        )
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
 * One sale line inside an expanded row. The left column stacks the date and sale number, then the
 * quantity with its presentation and factor, then cobrado and costo when a cost is given. The
 * right side shows the loss in red when perdida is set, and the charged amount otherwise.
 */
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
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = 10.dp, vertical = 7.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(1.dp),
        ) {
            // fecha y número de la venta; debajo, cantidad vendida y su factor
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top) {
                // A missing date shows an em dash instead of dd/MM/aaaa.
                AppText(
                    fecha?.let { it.corta() } ?: "—",
                    style = ty.labelSmall.merge(TNUM), color = cs.onSurfaceVariant,
                )
                AppText(
                    "Venta #$numero",
                    style = ty.labelSmall.merge(TNUM), color = cs.onSurfaceVariant,
                )
            }
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top) {

                // A null presentation leaves a trailing space that trim() removes, so a quantity
                // with no presentation shows only the formatted number.
                AppText(
                    "${cantidad.formatCantidad()} ${presentacion ?: ""}".trim(),
                    style = ty.labelMedium, color = cs.onSurface, fontWeight = FontWeight.SemiBold,

                )
                // The factor is printed after a multiplication sign in warning color, which sets
                // it apart from the quantity.
                AppText(
                    "×${factor.formatCantidad()}",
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
        // perdida decides the right-hand figure. BajoCostoFila passes each line's loss, while
        // VentaSinCostoFilaDetalle passes null and gets the charged amount instead.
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

/**
 * A small pill tag: the label text in the given color over the same color at 12% alpha, clipped to
 * the medium shape.
 */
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
    // Keys here use the "c-" prefix. Only rows with esValuacionLejana can actually open; see
    // CostoSospechosoFila.
    val abiertos = remember { mutableStateOf(setOf<String>()) }
    Explicacion(
        "Bonificaciones de compra (cruzada o grupal) que dejaron el costo de referencia a " +
            "más de 30 % del costo real. Las ventas que se costearon con ese costo muestran " +
            "una utilidad que no es real.",
    )
    // An empty list returns right after the message, so neither the summary cards nor the PDF
    // button appear.
    if (data.items.isEmpty()) {
        VacioDetalle("Ningún costo sospechoso en el período.")
        return
    }
    Row(
        Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // The first card keeps the default valorEnColor = true, so the inflated profit amount is
        // the red value and the product count is the grey line below it.
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Utilidad inflada",
            formatCurrencyWithSymbol(data.utilidadInfladaQ),
            plural(data.valuacionLejanaProductos, "producto", "productos"),
            getDangerRed(cs),
        )
        // arrastrados is shown as a plain number in warning color, with a fixed caption below it.
        Resumen(
            Modifier.weight(1f).fillMaxHeight(),
            "Errores anteriores",
            data.arrastrados.toString(),
            "siguen afectando el período",
            getWarningAccent(cs),
        )
    }
    DescargarPdfBoton(pdf)
    // puedeCorregir and onCorregir are passed unchanged to each row's expanded detail.
    ListaDetalle { costoSospechosoDetalleLista(data, puedeCorregir, onCorregir, abiertos, this) }
}

// Una fila desplegable por producto; [abiertos] guarda las claves de las filas abiertas.
private fun costoSospechosoDetalleLista(
    data: CostoReferenciaSospechoso,
    puedeCorregir: Boolean,
    onCorregir: (CostoReferenciaSospechosoItem) -> Unit,
    abiertos: MutableState<Set<String>>,
    scope: LazyListScope,
) {
    // The key is built twice: once for LazyColumn, and once to test and toggle membership in
    // abiertos. Both strings must stay identical, or a row's chevron would stop matching its open
    // state.
    scope.items(data.items, key = { "c-${it.productoId}" }) { item ->
        val key = "c-${item.productoId}"
        // onCorregir is wrapped so the row calls it with no arguments while the caller still
        // receives the item. onClick adds or removes the key, and because Set minus and plus
        // return a new Set, assigning it changes the state and triggers recomposition.
        CostoSospechosoFila(
            item = item,
            abierto = key in abiertos.value,
            puedeCorregir = puedeCorregir,
            onCorregir = { onCorregir(item) },
            onClick = { abiertos.value = if (key in abiertos.value) abiertos.value - key else abiertos.value + key },
        )
        // Each row is followed by its own divider inside the same lazy item.
        AppDivider()
    }
}

@Composable
private fun CostoSospechosoFila(
    item: CostoReferenciaSospechosoItem,
    abierto: Boolean,
    puedeCorregir: Boolean,
    onCorregir: () -> Unit,
    onClick: () -> Unit,
) {
    // Inside the header lambda, the three-argument call resolves to the RowScope overload further
    // down, which takes (item, ty, cs), and not back to this five-parameter function.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Only rows with a distant valuation can be expanded.
    FilaDesplegable(
        abierto && item.esValuacionLejana,
        "compras",
        if (item.esValuacionLejana) onClick else null,
        { CostoSospechosoFila(item, ty, cs) },
        { CostoSospechosoFilaDesplegable(item, puedeCorregir, onCorregir, ty, cs) },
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
            // A missing date shows a hyphen in this line.
            AppText(ev.fecha?.corta() ?: "-", style = ty.labelSmall.merge(TNUM), color = cs.onSurfaceVariant)
            // The purchase label falls back to compraId when the purchase has no numeroCompra.
            AppText(
                "Compra #${ev.numeroCompra ?: ev.compraId}",
                style = ty.labelSmall.merge(TNUM),
                color = cs.onSurfaceVariant,
            )
            // The supplier name is optional and truncated to one line with an ellipsis.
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
            // esCruzada picks between the two bonus labels. The line then reads, for example,
            // "Bonificación grupal: 2 cajas", and trim() removes the trailing space when
            // presentacion is null.
            val tipo = if (ev.esCruzada) "Bonificación cruzada" else "Bonificación grupal"
            AppText("$tipo: ${ev.cantidad.formatCantidad()} ${ev.presentacion.orEmpty()}".trim(),
                style = ty.labelMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            // The factor follows in warning color, as in LineaVenta.
            AppText("×${ev.factor.formatCantidad()}", style = ty.labelMedium.merge(TNUM),
                color = cs.warningAccent)
        }
        // States the gift line's total valuation, with the per-unit cost in parentheses.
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
    // Open rows here are keyed "s-<productoId>", the same strings VentasSinCostoItemContent
    // builds.
    val abiertos = remember { mutableStateOf(emptySet<String>()) }
    Explicacion("Ventas cobradas con costo 0: toda su venta aparece como ganancia. El costo se guarda al confirmar la venta, así que asignarlo después no cambia estas ventas, pero evita las siguientes.")
    // An empty list returns before the summary cards, PDF button and list.
    if (data.items.isEmpty()) {
        VacioDetalle("Todas las ventas del período tienen costo.")
        return
    }
    Row(
        modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // The left card shows the total charged at zero cost as the warning-colored value, with
        // the number of sale lines as its caption; one line reads "1 venta".
        Resumen(modifier = Modifier.weight(1f).fillMaxHeight(), rotulo = "Cobrado sin costo", valor = formatCurrencyWithSymbol(data.cobradoQ), sub = plural(data.lineas, "venta", "ventas"), color = cs.warningAccent)
        // The right card turns red only when some products still have no cost. With
        // productosAunSinCosto at 0, both the figure and the estimated-cost caption use
        // onSurfaceVariant.
        Resumen(modifier = Modifier.weight(1f).fillMaxHeight(), rotulo = "Siguen sin costo", valor = data.productosAunSinCosto.toString(), sub = "costo estimado ${formatCurrencyWithSymbol(data.costoEstimadoQ)}", color = if (data.productosAunSinCosto > 0) cs.dangerRed else cs.onSurfaceVariant)
    }
    DescargarPdfBoton(pdf)
    // The content lambda is remembered per data, so ListaDetalle gets the same instance while data
    // is unchanged. It captures abiertos, which is itself remembered, so toggles still reach the
    // same state.
    val contenido = remember(data) { { lista: LazyListScope -> lista.VentasSinCostoItems(data, abiertos) } }
    ListaDetalle(contenido)
}

/**
 * Expandable row for one product sold at zero cost. The header is VentaSinCostoFilaRow, the detail
 * lists its sales, and the chevron is described as "Ver ventas" or "Ocultar ventas".
 */
@Composable
internal fun VentaSinCostoFila(prod: VentaSinCostoProducto, abierto: Boolean, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    FilaDesplegable(abierto, "ventas", onClick, { VentaSinCostoFilaRow(prod, ty, cs) }) {
        VentaSinCostoFilaDetalle(prod)
    }
}


/**
 * Adds one group to the lazy list: a header item keyed "h-<prefijo>", then one expandable row per
 * product keyed "<prefijo>-<productoId>". An empty group adds nothing, not even its header, so a
 * period with only real losses shows just the "r" group.
 */
private fun LazyListScope.ventasBajoCostoDetalleGrupo(
    abiertos: MutableState<Set<String>>,
    prefijo: String,
    lista: List<VentaBajoCostoProducto>,
    titulo: String,
    explicacion: String
) {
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
    // Rows are emitted by index, so the key lambda and the content both read lista[i]. The key
    // string must equal the one used below to look up abiertos.
    items(
        count = lista.size,
        key = { i -> "$prefijo-${lista[i].productoId}" }
    ) { i ->
        val prod = lista[i]
        val key = "$prefijo-${prod.productoId}"
        // The row is open exactly when its key is currently in the set of open keys.
        val isOpen = key in abiertos.value
        // Toggles this row's open state against the current set of open keys
        val toggleAbierto = remember(key) {
            {
                abiertos.value = if (key in abiertos.value) abiertos.value - key else abiertos.value + key
            }
        }
        // BajoCostoFila receives the open flag and the toggle. The divider is part of the same
        // lazy item, so it moves with the row.
        BajoCostoFila(prod, isOpen, toggleAbierto)
        AppDivider()
    }
}

/**
 * Confirmation dialog for replacing a product's reference cost with costoNuevo. While
 * state.isSubmitting is true, both buttons are disabled, clicking outside does not dismiss, and
 * the confirm button shows a spinner instead of its label.
 */
@Composable
private fun CorregirCostoDialog(
    state: CorregirCostoDialogState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    AppDialog(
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
            // A null costoActual is worded "sin costo", so the sentence reads "<nombre> pasará de
            // sin costo a <nuevo> por unidad".
            AppText(
                text = "${state.nombre} pasará de " +
                    "${state.costoActual?.let { formatCurrencyWithSymbol(it) } ?: "sin costo"} a " +
                    "${formatCurrencyWithSymbol(state.costoNuevo)} por unidad. " +
                    "Las ventas ya hechas no cambian; el costo nuevo aplica desde ahora.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
            )
            // When state.error is set, its message appears in the error color above the buttons.
            state.error?.let { msg ->
                AppText(
                    text = msg,
                    style = AppTheme.typography.bodySmall,
                    color = cs.error,
                )
            }
            // spacedBy with Alignment.End groups the two buttons at the right edge.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.fillMaxWidth(),
            ) {
                AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) {
                    AppText("Cancelar")
                }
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

/**
 * exportandoPdf holds the alert whose PDF is being generated, or null when idle. Any running
 * export disables this button, but only the section whose alert matches shows "Generando PDF"; a
 * different section keeps its "Descargar PDF" label while disabled.
 */
@Composable
private fun DescargarPdfBoton(pdf: BotonPdf) {
    AppTonalButton(
        onClick = pdf.onClick,
        enabled = pdf.exportandoPdf == null,
    ) {
        AppIcon(AppIcons.pictureAsPdf, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(if (pdf.exportandoPdf == pdf.alerta) "Generando PDF" else "Descargar PDF")
    }
}


/** Aviso de cuántas ventas quedaron sin mostrar. */
@Composable
private fun VentasRestantes(lineas: Int, mostradas: Int) {
    // Worked cases: 5 sale lines with 3 shown gives 2 remaining and "Otras 2 ventas tienen el
    // mismo problema y no se muestran."; 4 with 3 shown gives the singular sentence; 2 with none
    // shown gives "Ninguna de estas ventas se muestra."; 0 or fewer remaining renders nothing.
    val restantes = lineas - mostradas
    if (restantes <= 0) return
    Spacer(modifier = Modifier.height(Dimens.spaceSmall))
    val tabla =
        if (mostradas == 0) "Ninguna de estas ventas se muestra"
        else if (restantes == 1) "Otra venta tiene el mismo problema y no se muestra"
        else "Otras $restantes ventas tienen el mismo problema y no se muestran"
    // The sentence is built without its final period, which is appended here.
    AppText(
        text = "$tabla.",
        style = MaterialTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}


// ═══════════════════════════════════════════════════════════════════════════
// PRODUCTOS VENDIDOS BAJO COSTO
// ═══════════════════════════════════════════════════════════════════════════


@Composable
private fun BajoCostoFila(
    prod: VentaBajoCostoProducto,
    abierto: Boolean,
    onClick: () -> Unit,
) {
    val typography = MaterialTheme.typography
    val colorScheme = MaterialTheme.colorScheme
    // The header shows the thumbnail, the name, the number of sale lines, the charged and cost
    // totals, and the loss in red on the right. The expanded part lists the sale lines.
    FilaDesplegable(
        abierto = abierto,
        onClick = onClick,
        descripcion = "ventas",
        cabecera = {
            ProductoMiniatura(
                nombre = prod.nombre,
                url = prod.urlThumbnail,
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
        // Each detail line passes numeroVenta, or ventaId when that is absent, together with its
        // cost and loss, so LineaVenta can show the cobrado/costo row and the red loss.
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
        // lineas counts all affected sales, while detalle holds only the ones listed; the
        // difference becomes the trailing notice.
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


// Row content for one suspicious reference cost item.
@Composable
private fun RowScope.CostoSospechosoFila(
    item: CostoReferenciaSospechosoItem,
    ty: Typography,
    cs: ColorScheme
) {
    ProductoMiniatura(nombre = item.nombre, url = item.urlThumbnail)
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
            // The tags are independent, so a carried-over error, an already-corrected one and the
            // "Solo regalías" tag can all appear together.
            if (item.arrastrado) {
                // Without fechaOrigen the tag is just "Arrastrado"; with it, the origin date
                // follows in dd/MM/aaaa.
                val texto = when (val origen = item.fechaOrigen) {
                    null -> "Arrastrado"
                    else -> "Arrastrado desde ${origen.corta()}"
                }
                Etiqueta(texto, cs.primary)
            }
            if (item.yaCorregido) Etiqueta("Ya corregido", cs.tertiary)
            if (!item.esValuacionLejana) Etiqueta("Solo regalías", cs.warningAccent)
        }
        // For distant-valuation rows, the caption compares the cost used with the real one, each
        // falling back to a hyphen when null. Other rows get a fixed sentence instead.
        if (item.esValuacionLejana) {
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
        // The sign of the impact sets the format. Positive gets a plus, red and "utilidad
        // inflada"; zero gets no plus, grey and the same caption; negative is grey with "utilidad
        // de menos", and any minus sign comes from formatCurrencyWithSymbol.
        val impacto = item.utilidadInfladaQ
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
            // Without a profit impact, the column falls back to the number of units sold.
            AppText(
                "${item.unidadesAfectadas.formatCantidad()} uds",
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
    // The source line appears only when fuenteCostoCorrecto is set, and its texto property
    // supplies the wording.
    item.fuenteCostoCorrecto?.let { fuente ->
        AppText(
            "Costo real tomado de ${fuente.texto}.",
            color = cs.onSurfaceVariant,
            style = ty.labelSmall,
        )
    }
    // Each gift event that shaped the cost gets its own EventoRegaliaLinea, in list order.
    item.eventos.forEach { ev ->
        EventoRegaliaLinea(ev)
    }
    val correcto = item.costoCorrecto
    // The correction button needs permission, a row not yet corrected, and a known real cost. Its
    // label shows the target cost, and tapping it runs onCorregir, which the list wires to the
    // caller with this item.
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
    abiertos: MutableState<Set<String>>,
) {
    // Keys are "s-" plus productoId, the same string VentasSinCostoItemContent builds to look up
    // and toggle abiertos.
    items(
        data.items,
        key = { "s-" + it.productoId },
    ) { item ->
        VentasSinCostoItemContent(item, abiertos)
    }
}

// Fila desplegable de un producto vendido sin costo; [abiertos] guarda las claves de las filas abiertas.
@Composable
private fun VentasSinCostoItemContent(item: VentaSinCostoProducto, abiertos: MutableState<Set<String>>) {
    val key = "s-${item.productoId}"
    // Tapping adds or removes this row's key, and the new Set replaces the old value so the row
    // recomposes.
    VentaSinCostoFila(item, key in abiertos.value) {
        abiertos.value = if (key in abiertos.value) abiertos.value - key else abiertos.value + key
    }
    AppDivider()
}

/** Fila de un producto vendido sin costo: miniatura, nombre, ventas y unidades, estado del costo y total cobrado. */
@Composable
private fun RowScope.VentaSinCostoFilaRow(prod: VentaSinCostoProducto, ty: Typography, cs: ColorScheme) {
    ProductoMiniatura(prod.nombre, prod.urlThumbnail)
    Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(3.dp)) {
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
            // The total units sold go through formatCantidad, followed by "uds".
            AppText(
                "${prod.unidadesBase.formatCantidad()} uds",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall.merge(TNUM)
            )
        }
        // A product that still has no cost gets a red tag. Otherwise the row shows the current
        // reference cost, or a hyphen when null, and the estimated cost.
        if (prod.aunSinCosto) {
            Etiqueta("Sigue sin costo", cs.dangerRed)
        } else {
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
    // The charged total sits on the right, in bold neutral color.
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
    // Detail lines pass a null cost and loss, so LineaVenta skips the cobrado/costo row and shows
    // the charged amount on the right.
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
    // The notice compares all affected sale lines with the ones listed above.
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

/** Pesos de las columnas de presentación. */
private val COLUMNAS_PRESENTACION = listOf(2f, 1.4f, 1.2f, 1.2f, 1.1f, 1.4f)

// --- Formato de presentación ------------------------------------------------

/** Rellena un entero con cero a la izquierda hasta 2 dígitos. */
private fun dosDigitos(n: Int): String = n.toString().padStart(2, '0')

/** "dd/MM/aaaa": formato de fecha corto. */
private fun LocalDate.corta(): String = "${dosDigitos(day)}/${dosDigitos(month.ordinal + 1)}/$year"

/** Fecha corta ("dd/MM/aaaa") de un [LocalDateTime]. */
private fun LocalDateTime.corta(): String = date.corta()

/**
 * A six-column table with one row per presentation and column widths taken from
 * COLUMNAS_PRESENTACION. Header titles and row cells are matched by index, so adding a column
 * means extending the title list, the weight list and each row.
 */
@Composable
private fun TablaPresentaciones(item: PrecioSinAjustarItem, modo: ModoAlza) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .border(Dimens.borderWidth, cs.outlineVariant, AppTheme.shapes.medium),
    ) {
        // Cabecera.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cs.surfaceContainerHigh)
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // The first header title is start-aligned to match the presentation name; the rest are
            // end-aligned to match the numeric cells.
            listOf(
                "Presentación", "Alza costo", "Precio actual", "Sugerido", "Subir", "Margen",
            ).forEachIndexed { i, titulo ->
                AppText(
                    text = titulo,
                    color = cs.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.labelMedium,
                    textAlign = if (i == 0) TextAlign.Start else TextAlign.End,
                    modifier = Modifier.weight(COLUMNAS_PRESENTACION[i]),
                )
            }
        }

        // The index check places dividers only between rows, not above the first one.
        item.presentaciones.forEachIndexed { indice, p ->
            if (indice > 0) AppDivider()
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Presentación + factor.
                Row(
                    modifier = Modifier.weight(COLUMNAS_PRESENTACION[0]),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp),
                ) {
                    // weight(1f, false) lets a long name shrink and show an ellipsis without
                    // taking spare width, so the factor stays right next to the name.
                    AppText(
                        text = p.nombre, color = cs.onSurface, style = ty.bodyMedium,
                        maxLines = 1, overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f, false),
                    )
                    AppText(
                        text = "×${p.factor.formatCantidad()}",
                        color = cs.onSurfaceVariant,
                        style = ty.labelMedium.merge(TNUM),
                        maxLines = 1,
                    )
                }

                // Alza de costo + costo de esta presentación.
                Column(
                    modifier = Modifier.weight(COLUMNAS_PRESENTACION[1]),
                    horizontalAlignment = Alignment.End,
                ) {
                    // In PORCENTAJE every row repeats the item-level variation. In MONEDA each row
                    // shows its own alzaCosto, or an em dash when it has none.
                    val alza = when (modo) {
                        ModoAlza.PORCENTAJE -> "+${item.variacionCostoPct.toFixed(1)}%"
                        ModoAlza.MONEDA -> p.alzaCosto?.let { "+${formatCurrencyWithSymbol(it)}" } ?: "—"
                    }
                    AppText(
                        text = alza,
                        color = if (item.revisarCompra) cs.warningAccent else cs.dangerRed,
                        style = ty.bodyMedium.merge(TNUM),
                        fontWeight = FontWeight.SemiBold,
                    )
                    // The presentation's cost appears under the rise only when it is known.
                    p.costoPresentacion?.let {
                        AppText(
                            text = "costo ${formatCurrencyWithSymbol(it)}",
                            color = cs.onSurfaceVariant,
                            style = ty.labelSmall.merge(TNUM),
                        )
                    }
                }

                // The current sale price is shown in neutral color.
                CeldaNumero(formatCurrencyWithSymbol(p.precioVenta), COLUMNAS_PRESENTACION[2], cs.onSurface)

                // Precio sugerido.
                val sugerido = p.precioSugerido
                // A suggested price is shown in bold green; without one, the cell shows an em dash
                // in grey.
                CeldaNumero(
                    texto = sugerido?.let { formatCurrencyWithSymbol(it) } ?: "—",
                    peso = COLUMNAS_PRESENTACION[3],
                    color = if (sugerido != null) cs.successGreen else cs.onSurfaceVariant,
                    negrita = sugerido != null,
                )

                // Subir (al sugerido).
                val subir = sugerido?.let {
                    // Subir is computed only when a suggested price exists. PORCENTAJE uses
                    // aumentoPct, and MONEDA subtracts the current price, so a suggestion of 13.50
                    // over a price of 12.00 shows "+" with the formatted 1.50.
                    when (modo) {
                        ModoAlza.PORCENTAJE ->
                            p.aumentoPct?.let { "+${it.toFixed(1)}%" } ?: "—"
                        ModoAlza.MONEDA ->
                            "+${formatCurrencyWithSymbol(it.minus(p.precioVenta))}"
                    }
                } ?: "—"
                CeldaNumero(subir, COLUMNAS_PRESENTACION[4], cs.onSurface)

                // Margen nuevo vs antes (con la métrica elegida) + alerta bajo el piso.
                Column(
                    modifier = Modifier.weight(COLUMNAS_PRESENTACION[5]),
                    horizontalAlignment = Alignment.End,
                ) {
                    // bajo flags a current margin under 10. A margin of 8.5 gives -1.5 with signum
                    // -1, so the value turns red; a null margin counts as not low.
                    val bajo = p.margenActualPct?.let {
                        it.minus(Decimal("10")).signum() < 0
                    } ?: false
                    // The pair splits into the current and previous figures. PORCENTAJE formats
                    // margins through pctEntero, and MONEDA formats gains through moneda, which
                    // shows an em dash for null.
                    val (actual, anterior) = when (modo) {
                        ModoAlza.PORCENTAJE -> p.margenActualPct.pctEntero() to p.margenAnteriorPct.pctEntero()
                        ModoAlza.MONEDA -> p.gananciaActual.moneda() to p.gananciaAnterior.moneda()
                    }
                    AppText(
                        text = actual,
                        color = if (bajo) cs.dangerRed else cs.onSurface,
                        style = ty.bodyMedium.merge(TNUM),
                        fontWeight = FontWeight.SemiBold,
                    )
                    AppText(
                        text = "antes $anterior",
                        color = cs.onSurfaceVariant,
                        style = ty.labelSmall.merge(TNUM),
                    )
                }
            }
        }
    }
}

/**
 * Fila de ítem de alerta con tap-to-expand, chevron y detalle animado.
 * Cuando [onClick] es null, la fila es estática sin chevron.
 */
@Composable
private fun FilaDesplegable(
    abierto: Boolean,
    descripcion: String,
    onClick: (() -> Unit)?,
    cabecera: @Composable RowScope.() -> Unit,
    detalle: @Composable ColumnScope.() -> Unit,
) {
    // The desktopPointer and clickable modifiers are added only when onClick is set, so a static
    // row does not react to taps. Because they come before padding, the clickable area includes
    // the vertical padding.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .then(if (onClick != null) Modifier.desktopPointer(true).clickable(onClick = onClick) else Modifier)
            .padding(vertical = Dimens.spaceMedium),
    ) {
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            cabecera()
            // The chevron appears only on clickable rows, and its description switches between
            // "Ver <descripcion>" and "Ocultar <descripcion>".
            if (onClick != null) {
                AppIcon(
                    imageVector = if (abierto) AppIcons.expandLess else AppIcons.expandMore,
                    contentDescription = if (abierto) "Ocultar $descripcion" else "Ver $descripcion",
                    tint = AppTheme.colorScheme.onSurfaceVariant,
                )
            }
        }
        // The detail is composed only while abierto is true, and appears and disappears with an
        // animation.
        // Its own column stacks the lines, which the animation's box would lay one on another.
        AnimatedVisibility(visible = abierto) {
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), content = detalle)
        }
    }
}

/**
 * Modal de detalle de la alerta abierta; no muestra nada si no hay ninguna.
 * Si hay una corrección de costo en curso, muestra además su modal.
 */
@Composable
fun AlertaDetalleDialog(state: ReporteProductosUiState, actions: ReporteProductosActions) {
    // Nothing is composed when no alert is open, and this early return also skips the
    // cost-correction dialog below.
    val tipo = state.alertaAbierta ?: return
    val cs = AppTheme.colorScheme
    // One BotonPdf is built from the export state, the open alert and a download action bound to
    // that alert, and the section body that renders uses it.
    val pdf = BotonPdf(
        state.exportandoPdf,
        tipo,
        { actions.descargarPdf(tipo) },
    )
    // maxWidth caps the dialog, while the inner column sets a 400.dp minimum width and scrolls
    // vertically, which is why the sections' lazy lists need the bounded height from ListaDetalle.
    AppDialog(
        onDismissRequest = actions.cerrarAlerta,
        maxWidth = Dimens.reportDetailDialogWidth,
    ) {
        // Cuerpo del modal, con ancho mínimo y desplazable en vertical.
        Column(
            modifier = Modifier.widthIn(min = 400.dp).verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.paddingMedium),
        ) {
            AlertaDetalleDialogContent(tipo, state, actions, cs, pdf)
        }
    }

    // Modal secundario: corregir costo.
    state.corregirCosto?.let { corregir ->
        CorregirCostoDialog(
            state = corregir,
            onConfirmar = actions.confirmarCorregirCosto,
            onDismiss = actions.cerrarCorregirCosto,
        )
    }
}

// Content of the detail dialog for one product alert: title, error/loading/detail section,
// optional PDF notice and a close button.
@Composable
private fun AlertaDetalleDialogContent(
    tipo: AlertaProducto,
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
    cs: ColorScheme,
    pdf: BotonPdf,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(
            text = tipo.label,
            style = AppTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface,
        )

        // An error for this alert takes precedence over any loaded data, and retry calls
        // reintentarAlerta with this type.
        if (tipo in state.alertasConError) {
            ErrorSeccionView(
                mensaje = "No se pudo cargar esta alerta",
                onReintentar = { actions.reintentarAlerta(tipo) },
            )
        } else when (tipo) {
            // Each branch shows its body once the data is non-null and the shimmer otherwise. The
            // ?: fallback runs only for null data, because let returns Unit when it runs.
            AlertaProducto.PRECIOS_SIN_AJUSTAR -> state.preciosSinAjustar?.let {
                PreciosSinAjustarDetalle(
                    it,
                    pdf
                )
            } ?: CargandoDetalle()

            AlertaProducto.SIN_ROTAR -> state.sinRotar?.let { SinRotarDetalle(it, pdf) }
                ?: CargandoDetalle()

            AlertaProducto.VENTAS_BAJO_COSTO -> state.ventasBajoCosto?.let {
                VentasBajoCostoDetalle(
                    it,
                    pdf
                )
            } ?: CargandoDetalle()

            // Only this section receives the correction permission and the action that opens the
            // correction dialog.
            AlertaProducto.COSTO_SOSPECHOSO -> state.costoSospechoso?.let {
                CostoSospechosoDetalle(
                    it,
                    pdf,
                    state.puedeCorregirCosto,
                    actions.abrirCorregirCosto
                )
            } ?: CargandoDetalle()

            AlertaProducto.VENTAS_SIN_COSTO -> state.ventasSinCosto?.let {
                VentasSinCostoDetalle(
                    it,
                    pdf
                )
            } ?: CargandoDetalle()
        }

        // The PDF notice banner shows only in the dialog of the alert it belongs to, and only
        // while pdfAviso is set.
        if (tipo == state.pdfAvisoAlerta)
            state.pdfAviso?.let { aviso -> AvisoPdfBanner(aviso, actions.cerrarAvisoPdf) }

        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
        ) {
            // Closing goes through the same cerrarAlerta action as dismissing the dialog.
            AppTextButton(onClick = actions.cerrarAlerta) {
                Text("Cerrar")
            }
        }
    }
}
