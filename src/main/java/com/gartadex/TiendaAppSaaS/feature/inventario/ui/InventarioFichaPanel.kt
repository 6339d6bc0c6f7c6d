/*
 * Renders the inventory detail panel for one product as Compose UI, driven entirely by a
 * FichaInventario value, with every user action sent out through InventarioFichaCallbacks. When
 * the panel mode is not DETALLE, the whole area is handed to the form panel; otherwise a header,
 * an expiry summary, an optional progress bar, a tab row and the body of the selected tab are
 * stacked in one column, followed by dialogs that appear while their nullable fields in the ficha
 * are set. The lots and Kardex tabs share SeccionFicha for loading, error and empty states, and
 * PaginaFicha for paging. The only state kept here is scroll positions and remembered lambdas; the
 * previews at the end build sample data with a fixed date.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.KardexResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.LoteInventarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.LoteAgrupado
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.cantidadConUnidadBase
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.presentacionesInventarioChips
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoDisponibleInventario
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui.inicialesProducto
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppImagenRemota
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.VarianteImagen
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import kotlinx.datetime.LocalDate

/** Panel de detalle de inventario de un producto, con sus pestañas y diálogos. */
@Composable
fun InventarioFichaContent(
    ficha: FichaInventario,
    hoy: LocalDate,
    puedeVerCostos: Boolean,
    aritmetica: AritmeticaDecimal?,
    callbacks: InventarioFichaCallbacks,
    modifier: Modifier = Modifier,
    bodegas: List<BodegaResumenResponse> = emptyList(),
    thumbs: Map<Long, String?> = emptyMap(),
    puedeAjustar: Boolean = false,
    puedeTransferir: Boolean = false,
    formularios: InventarioFormulariosCallbacks = InventarioFormulariosCallbacks(),
) {
    // The color scheme is read once and passed down to the header composables instead of each one
    // reading the theme.
    val cs = AppTheme.colorScheme
    // In any mode other than DETALLE, the form panel replaces the whole panel, so no header, tabs
    // or dialogs from this function are composed in that mode.
    if (ficha.panelMode != InventarioPanelMode.DETALLE) {
        InventarioFormularioPanel(
            ficha = ficha,
            bodegas = bodegas,
            thumbs = thumbs,
            aritmetica = aritmetica,
            formularios = formularios,
            modifier = modifier,
            hoy = hoy,
        )
        // The early return keeps the detail layout below from being composed on top of the form.
        return
    }
    // A load in progress in any of the four sections counts as loading. The same flag disables the
    // refresh button and shows the progress bar, so a reload cannot be started while another is
    // still running.
    val cargando = ficha.stockLoading || ficha.lotesLoading || ficha.kardexLoading || ficha.historialLoading
    // Without cost permission the COSTOS entry is dropped from the tab row. For example, LOTES,
    // KARDEX, POR_BODEGA and COSTOS become three tabs. The when block below still decides what to
    // render from ficha.tab.
    val tabs = if (puedeVerCostos) InventarioTab.entries else InventarioTab.entries.filterNot { it == InventarioTab.COSTOS }
    // Sin aritmética no se pueden mostrar las presentaciones
    val chips = ficha.presentaciones.presentacionesInventarioChips().takeIf { aritmetica != null } ?: emptyList()
    // Bundles today's date, the cost permission, the base unit name, the selected presentation and
    // the arithmetic, so lot cards and warehouse rows format quantities the same way without
    // repeating five parameters.
    val contexto = ContextoLote(hoy, puedeVerCostos, ficha.unidadBaseNombre, ficha.presentacionSel, aritmetica)

    Column(modifier = modifier) {
        // The header row has the thumbnail, the name and then the action buttons. The padding is
        // wider at the start than at the end, so the buttons sit closer to the edge.
        Row(
            Modifier.fillMaxWidth().padding(
                start = Dimens.spaceExtraLarge,
                top = Dimens.spaceLarge,
                end = Dimens.spaceMedium,
                bottom = Dimens.spaceMedium,
            ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The thumbnail URL is looked up by productoId. A missing key or a null value gives a
            // null URL, and the image is drawn over the secondaryContainer background with no
            // placeholder.
            AppImagenRemota(
                url = thumbs[ficha.productoId],
                contentDescription = null,
                modifier = Modifier.size(Dimens.fichaAvatarSize).clip(AppTheme.shapes.medium).background(cs.secondaryContainer),
                variante = VarianteImagen.THUMB,
                placeholder = null,
            )
            // weight(1f) lets the name take all the space left after the fixed-size image and
            // buttons, which pushes the buttons to the end of the row. A null name falls back to
            // "Producto #" followed by the id, and long names are cut to two lines with an
            // ellipsis.
            AppText(
                text = ficha.nombre ?: "Producto #${ficha.productoId}",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                weight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2,
                style = AppTheme.typography.titleLarge,
            )
            // The adjust and transfer buttons exist only when the caller grants each permission.
            // Without it the button is not composed at all, rather than shown disabled.
            if (puedeAjustar) {
                AppToolbarButton(
                    icon = AppIcons.Edit,
                    onClick = callbacks.onAjustar,
                    label = "Ajustar",
                    description = "Ajustar el stock de este producto",
                )
            }
            if (puedeTransferir) {
                AppToolbarButton(
                    icon = AppIcons.SwapHoriz,
                    onClick = callbacks.onTransferir,
                    label = "Transferir",
                    description = "Transferir stock entre bodegas",
                )
            }
            // Refresh is the only header action tied to the loading flag.
            AppToolbarButton(icon = AppIcons.Refresh, onClick = callbacks.onRecargar, description = "Recargar", enabled = !cargando)
            // The close control is built by inventarioFichaContentTooltip from the callbacks and
            // the color scheme, and is wrapped in a tooltip that names the Esc shortcut.
            AppTooltip("Cerrar (Esc)") { inventarioFichaContentTooltip(callbacks, cs) }
        }

        // The expiry summary is computed from the per-warehouse stock list against the given date.
        // It sits above the tabs, so it stays visible whichever tab is open.
        ResumenVencimientoFicha(ficha.stock, hoy)

        // The progress bar takes its own row only while something loads, so the tab row shifts
        // down during loads.
        if (cargando) AppLinearProgressIndicator(Modifier.fillMaxWidth())

        // The tab row offers only the filtered tabs, shows each title through
        // inventarioFichaContentTabTitle, and reports the selection through onTab instead of
        // changing any state here.
        AppTabRow(
            opciones = tabs,
            seleccionada = ficha.tab,
            label = { inventarioFichaContentTabTitle(it) },
            onSelect = callbacks.onTab,
            paddingPestanas = androidx.compose.foundation.layout.PaddingValues(horizontal = Dimens.spaceMedium),
        )

        // The when is exhaustive over InventarioTab, so adding a tab value requires a branch here.
        // The tab functions take ColumnScope as their receiver and use weight, so they must stay
        // inside this Column.
        when (ficha.tab) {
            InventarioTab.LOTES -> TabLotes(ficha, contexto, chips, callbacks, puedeAjustar)
            InventarioTab.KARDEX -> TabKardex(ficha, callbacks)
            InventarioTab.POR_BODEGA -> TabPorBodega(ficha, contexto, chips, callbacks)
            InventarioTab.COSTOS -> TabHistorialCostos(ficha, callbacks)
        }
        // Copying the property into a local val lets the null check smart-cast it, and the lambda
        // below captures the same instance that was checked.
        val ref = ficha.referencia
        if (ref != null) {
            // The reference dialog is shown for as long as ficha.referencia is non-null. Closing
            // only calls onCerrarReferencia, so the dialog goes away when the state owner clears
            // the field.
            ReferenciaLoteDialog(
                referencia = ref,
                puedeVerCostos = puedeVerCostos,
                onVerReferencia = { callbacks.onVerReferencia(ref.loteId) },
                onCerrar = callbacks.onCerrarReferencia,
            )
        }
        // The consumption dialog follows the same pattern, keyed to ficha.consumos. Quantities in
        // it use the product's base unit name, and retrying is tied to the lot id carried in the
        // consumption data.
        ficha.consumos?.let { consumos ->
            ConsumosLoteDialog(
                consumos = consumos,
                puedeVerCostos = puedeVerCostos,
                unidadBaseNombre = ficha.unidadBaseNombre,
                onVerConsumos = { callbacks.onVerConsumos(consumos.loteId) },
                onCerrar = callbacks.onCerrarConsumos,
            )
        }
        // The expiry editing dialog appears while ficha.editarVencimiento holds an entry. Date and
        // lot number edits, save and close are each forwarded as separate callbacks, so validation
        // and persistence happen outside this file.
        ficha.editarVencimiento?.let { asiento ->
            EditarVencimientoDialog(
                estado = asiento,
                hoy = hoy,
                onFechaChange = callbacks.onFechaVencimiento,
                onNumeroLoteChange = callbacks.onNumeroLote,
                onGuardar = callbacks.onGuardarVencimiento,
                onCerrar = callbacks.onCerrarVencimiento,
            )
        }
    }
}

// ── Layout compartido de sección ──────────────────────────────────────────────

@Composable
private fun SeccionFicha(
    cargado: Boolean,
    loading: Boolean,
    error: String?,
    vacio: Boolean,
    textoVacio: String,
    onReintentar: () -> Unit,
    modifier: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit
) {
    // Chooses among four displays for a section: an error alone, shimmer placeholders, an
    // empty-state text, or the caller's content. Loaded data with a later error keeps its content
    // visible below the error.
    val cs = AppTheme.colorScheme
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        // The order of the branches matters. "Not loaded with an error" must be tested before "not
        // loaded", or a failed first load would shimmer forever instead of offering a retry.
        when {
            !cargado && error != null -> ErrorSeccionView(
                error = error, onReintentar = onReintentar, loading = loading
            )
            // Four 64 dp shimmer blocks stand in for rows before the first successful load.
            !cargado -> repeat(4) { ShimmerBlock(height = 64.dp) }
            else -> {
                // Once data has loaded, an error from a later reload is shown as a banner above
                // the existing data instead of replacing it.
                if (error != null) {
                    ErrorSeccionView(
                        error = error, onReintentar = onReintentar, loading = loading
                    )
                }
                // The empty text replaces the content entirely, so the content lambda only runs
                // when there is something to show.
                if (vacio) {
                    AppText(
                        text = textoVacio,
                        color = cs.onSurfaceVariant,
                        style = AppTheme.typography.bodyMedium,
                        textAlign = TextAlign.Center,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = Dimens.spaceExtraLarge)
                    )
                } else {
                    contenido()
                }
            }
        }
    }
}

// ── Descripción (tab) ─────────────────────────────────────────────────────────

@Composable
private fun TabDescripcion(texto: String) {
    // A muted explanatory text box: the surfaceVariant background at half opacity and the text at
    // 80% opacity keep it visually below the data that follows.
    val cs = AppTheme.colorScheme
    AppText(
        text = texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.5f))
            .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
        style = AppTheme.typography.labelMedium,
        color = cs.onSurfaceVariant.copy(alpha = 0.8f)
    )
}

// Pestaña de lotes: fila de filtros, columna desplazable con la sección de lotes y paginador.
@Composable
private fun ColumnScope.TabLotes(
    ficha: FichaInventario,
    contexto: ContextoLote,
    chips: List<PresentacionProductoResponse>,
    callbacks: InventarioFichaCallbacks,
    puedeAjustar: Boolean,
) {
    // The visible lots, after filtering, decide the empty state, while the paginator below reads
    // page data from ficha.lotes. A page whose lots are all filtered out therefore shows "Sin
    // lotes registrados" while other pages stay reachable.
    val lotes = ficha.lotesVisibles

    // Filtros persistentes (fuera del scroll).
    Row(
        modifier =
            Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // One chip per FiltroLotes value, in declaration order. A chip is marked selected by
        // comparing it with ficha.filtroLotes, and a click only reports the filter through the
        // callback.
        FiltroLotes.entries.forEach { filtro ->
            AppFilterChip(
                selected = filtro == ficha.filtroLotes,
                onClick = { callbacks.onFiltroLotes(filtro) },
                label = { Text(filtro.label) },
            )
        }
    }

    // ── Scroll independiente SOLO de la lista de lotes ──
    // weight(1f): ocupa el espacio restante de la columna y el contenido
    // interno se desplaza con scroll propio.
    Column(
        modifier = Modifier
            .weight(1f)
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.Top,
    ) {
        // The section wraps the lot list, so while lots have never loaded, the filter row stays
        // interactive above the shimmer.
        SeccionFicha(
            cargado = ficha.lotesCargado,
            loading = ficha.lotesLoading,
            error = ficha.lotesError,
            vacio = lotes.isEmpty(),
            textoVacio = "Sin lotes registrados",
            onReintentar = callbacks.onReintentarLotes,
        ) {
            // ContenidoLotes is called with the ColumnScope receiver that SeccionFicha's content
            // lambda provides.
            ContenidoLotes(chips, ficha, callbacks, lotes, contexto, puedeAjustar)
        }
    }

    // The paginator sits outside the scrolling column, so it stays pinned at the bottom below the
    // weighted list.
    PaginaFicha(
        page = ficha.lotes.number,
        totalPages = ficha.lotes.totalPages,
        loading = ficha.lotesLoading,
        onPage = callbacks.onPaginaLotes,
    )
}

/** Paginación de la ficha. Solo se muestra con más de una página. */
@Composable
private fun PaginaFicha(page: Int, totalPages: Int, loading: Boolean, onPage: (Int) -> Unit) {
    // With zero or one page nothing is composed. For example, totalPages = 1 in the sample data
    // shows no paginator, and totalPages = 3 shows one.
    if (totalPages > 1) {
        AppPagination(
            page = page, totalPages = totalPages, loading = loading, onPage = onPage,
            modifier = Modifier.fillMaxWidth()
                .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        )
    }
}

/**
 * The Kardex tab has the same layout as the lots tab, minus the filter row: a weighted,
 * independently scrolling section followed by a paginator that stays pinned below it.
 */
@Composable
private fun ColumnScope.TabKardex(ficha: FichaInventario, callbacks: InventarioFichaCallbacks) {
    // weight(1f) is only available through the ColumnScope receiver, which is why this tab must be
    // called from inside the panel's Column.
    Column(
        modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // The empty state depends only on the current page's content, so an empty page hides the
        // explanatory text as well as the rows.
        SeccionFicha(
            cargado = ficha.kardexCargado, loading = ficha.kardexLoading, error = ficha.kardexError,
            vacio = ficha.kardex.content.isEmpty(), textoVacio = "Sin movimientos registrados",
            onReintentar = callbacks.onReintentarKardex,
            contenido = { tabKardexContent(ficha, this) },
        )
    }
    // Paging reads number and totalPages from the same PageResponse as the rows, and page changes
    // are requested through onPaginaKardex.
    PaginaFicha(
        page = ficha.kardex.number, totalPages = ficha.kardex.totalPages,
        loading = ficha.kardexLoading, onPage = callbacks.onPaginaKardex,
    )
}
/**
 * Pestaña Kardex — Append-only, inmutable.
 * Los registros NUNCA se pueden editar ni eliminar.
 */
@Composable
private fun tabKardexContent(ficha: FichaInventario, scope: ColumnScope) {
    // The fixed description heads the list and is drawn only when the page has rows, because
    // SeccionFicha skips the content when it is empty.
    TabDescripcion(
        "Historial de movimientos del producto. Cada registro representa un evento " +
        "que afectó el stock: compras, ventas, ajustes o transferencias. " +
        "Los registros son inmutables."
    )

    // Rows are drawn in the order the page content arrives, with no sorting here.
    ficha.kardex.content.forEach { kardex ->
        KardexRow(kardex)
    }
}

// One stock movement row: direction icon, movement type, quantity and before/after stock.
@Composable
fun KardexRow(kardex: KardexResumenResponse) {
    // Movement direction comes from the stock change, not from the sign of cantidad. The
    // difference 200 → 195 is -5, so signum is -1 and the row is an outflow: red, arrow down. A
    // zero difference counts as an inflow.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val esIngreso = (kardex.stockPosterior - kardex.stockAnterior).signum() >= 0
    val fondo = if (esIngreso) cs.successGreenContainer else cs.errorContainer
    val color = if (esIngreso) cs.successGreen else cs.error
    // magnitud is the absolute value, computed as zero minus a negative amount: -5 becomes 5. The
    // sign shown next to it comes from the direction above. For example, the sample VENTA with
    // cantidad 5 and stock 200 → 195 is shown as "-5".
    val magnitud = if (kardex.cantidad.signum() < 0) Decimal.ZERO - kardex.cantidad else kardex.cantidad
    Row(
        Modifier.fillMaxWidth().padding(vertical = 4.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 28 dp colored circle with a 16 dp arrow, tinted with the same pair of colors as the
        // amount on the right.
        Box(
            Modifier.size(28.dp).clip(CircleShape).background(fondo),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(
                if (esIngreso) AppIcons.arrowUpward else AppIcons.arrowDownward,
                contentDescription = null,
                modifier = Modifier.size(16.dp),
                tint = color
            )
        }
        // The middle column takes the remaining width. The movement type is mapped to display text
        // and limited to one line, and the extra details wrap in a FlowRow when space runs out.
        Column(Modifier.weight(1f)) {
            AppText(
                tipoMovimientoTexto(kardex.tipoMovimiento),
                style = ty.bodyMedium,
                fontWeight = FontWeight.Medium,
                color = cs.onSurface,
                maxLines = 1
            )
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) { kardexFlowContent(kardex, ty, cs) }
        }
        // The right column is aligned to the end, so the signed amount and the stock transition
        // line up across rows. Both use the TNUM style merged into the typography.
        Column(horizontalAlignment = Alignment.End) {
            AppText(
                "${if (esIngreso) "+" else "-"}${textoCantidad(magnitud)}",
                style = ty.bodyMedium.merge(TNUM),
                fontWeight = FontWeight.SemiBold,
                color = color,
                maxLines = 1
            )
            // Shows the stock before and after, for example "0 → 200" for the sample purchase.
            // These figures are always in the base unit, unlike the warehouse rows, which can use
            // a presentation.
            AppText(
                "${textoCantidad(kardex.stockAnterior)} → ${textoCantidad(kardex.stockPosterior)}",
                style = ty.labelSmall.merge(TNUM),
                color = cs.onSurfaceVariant,
                maxLines = 1
            )
        }
    }
}

// One warehouse row of stock: its name, the available quantity and, when any, the blocked quantity.
@Composable
fun BodegaStockRow(item: StockBodegaResumenResponse, contexto: ContextoLote) {
    // One bordered card per warehouse. The name takes the free width, and the quantities are
    // aligned to the end.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .border(0.5.dp, cs.outlineVariant, AppTheme.shapes.large)
            .padding(Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A null warehouse name falls back to "Bodega #" followed by the warehouse id, and long
        // names are cut to two lines.
        AppText(
            text = item.nombreBodega ?: "Bodega #${item.bodegaId}",
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = ty.bodyMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Column(horizontalAlignment = Alignment.End) {
            // The available quantity goes through textoDisponibleInventario with the selected
            // presentation and the arithmetic from the context, so choosing a presentation chip
            // changes how it is expressed.
            AppText(
                text = "Disponible ${textoDisponibleInventario(item.cantidadDisponible, contexto.unidadBaseNombre, contexto.presentacionSel, contexto.aritmetica)}",
                color = cs.successGreen,
                style = ty.labelLarge.merge(TNUM),
            )
            // The blocked line appears only when the amount is strictly positive. In the sample,
            // "Tienda principal" shows 10 blocked, and "Almacén central", with zero, shows no
            // second line. The amount is always given in the base unit.
            if (item.cantidadBloqueada.signum() > 0) {
                AppText(
                    text = "Bloqueado ${cantidadConUnidadBase(item.cantidadBloqueada, contexto.unidadBaseNombre)}",
                    color = cs.error,
                    style = ty.labelLarge.merge(TNUM),
                )
            }
        }
    }
}

/**
 * Pestaña Historial de Costos — los últimos 5 registros de costo del producto.
 */
@Composable
private fun ColumnScope.TabHistorialCostos(ficha: FichaInventario, callbacks: InventarioFichaCallbacks) {
    // Draws a fixed label followed by one HistorialCostoCard per entry of ficha.historial, with no
    // SeccionFicha wrapper, no scrolling container and no paginator, unlike the lots and Kardex
    // tabs.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // The label is fixed text. The number of cards depends only on the size of ficha.historial.
    AppText(
        text  = "últimos 5",
        style = ty.labelSmall, color = cs.onSurfaceVariant
    )
    // Cards are drawn in list order.
    ficha.historial.forEach { costo -> HistorialCostoCard(costo) }
}

// --------- Preview con datos de ejemplo ---------

private fun fichaEjemplo() = FichaInventario(
    productoId = 101L,
    nombre = "Coca-Cola 600ml",
    unidadBaseNombre = "UNIDAD",

    stock = listOf(
        StockBodegaResumenResponse(
            id = 1L,
            productoId = 101L,
            nombreProducto = "Coca-Cola 600ml",
            codigoProducto = "BEB-0012",
            bodegaId = 1L,
            nombreBodega = "Tienda principal",
            cantidadDisponible = Decimal("120"),
            cantidadBloqueada = Decimal("10")
        ),
        StockBodegaResumenResponse(
            id = 2L,
            productoId = 101L,
            nombreProducto = "Coca-Cola 600ml",
            codigoProducto = "BEB-0012",
            bodegaId = 2L,
            nombreBodega = "Almacén central",
            cantidadDisponible = Decimal("30"),
            cantidadBloqueada = Decimal.ZERO
        )
    ),

    lotes = PageResponse(
        content = listOf(
            LoteInventarioResumenResponse(
                id = 1L,
                nombreProducto = "Coca-Cola 600ml",
                nombreBodega = "Tienda principal",
                tipoOrigen = "COMPRA",
                referenciaId = 42L,
                numeroLote = "LOTE-2026-001",
                loteInterno = null,
                fechaVencimiento = "2026-12-15",
                cantidadInicial = Decimal("200"),
                cantidadDisponible = Decimal("120"),
                costoUnitario = Decimal("1.25"),
                costoTotalInicial = Decimal("250"),
                agotado = false,
                nombreCreadoPor = "Admin",
                fechaIngreso = "2026-09-01T10:00:00"
            ),
            LoteInventarioResumenResponse(
                id = 2L,
                nombreProducto = "Coca-Cola 600ml",
                nombreBodega = "Almacén central",
                tipoOrigen = "AJUSTE_POSITIVO",
                referenciaId = null,
                numeroLote = null,
                loteInterno = null,
                fechaVencimiento = null,
                cantidadInicial = Decimal("30"),
                cantidadDisponible = Decimal("30"),
                costoUnitario = Decimal("1.30"),
                costoTotalInicial = Decimal("39"),
                agotado = false,
                nombreCreadoPor = "Admin",
                fechaIngreso = "2026-10-20T08:00:00"
            )
        ),
        totalElements = 2L,
        totalPages = 1,
        size = 20,
        last = true
    ),

    kardex = PageResponse(
        content = listOf(
            KardexResumenResponse(
                id = 1L,
                nombreProducto = "Coca-Cola 600ml",
                nombreBodega = "Tienda principal",
                tipoMovimiento = "COMPRA",
                referenciaTipo = "COMPRA",
                referenciaId = 42L,
                cantidad = Decimal("200"),
                costoUnitario = Decimal("1.25"),
                costoTotal = Decimal("250"),
                stockAnterior = Decimal.ZERO,
                stockPosterior = Decimal("200"),
                observacion = null,
                nombreCreadoPor = "Admin",
                fechaMovimiento = "2026-09-01T10:00:00"
            ),
            KardexResumenResponse(
                id = 2L,
                nombreProducto = "Coca-Cola 600ml",
                nombreBodega = "Tienda principal",
                tipoMovimiento = "VENTA",
                referenciaTipo = "VENTA",
                referenciaId = 99L,
                cantidad = Decimal("5"),
                costoUnitario = Decimal("1.25"),
                costoTotal = Decimal("6.25"),
                stockAnterior = Decimal("200"),
                stockPosterior = Decimal("195"),
                observacion = null,
                nombreCreadoPor = "Admin",
                fechaMovimiento = "2026-09-05T14:30:00"
            )
        ),
        totalElements = 2L,
        totalPages = 1,
        size = 20,
        last = true
    ),

    stockCargado = true,
    lotesCargado = true,
    kardexCargado = true
)

/**
 * A fixed date keeps the previews deterministic. For example, the first sample lot expires on
 * 2026-12-15, which is 38 days after this date, whatever day the preview is rendered.
 */
private val hoyEjemplo = LocalDate(2026, 11, 7)

/**
 * aritmetica is null, so the presentation chip list is empty (see the takeIf on chips), and
 * quantities are formatted without a presentation.
 */
@Preview(name = "Ficha de inventario lotes", widthDp = 520, heightDp = 760)
@Composable
private fun FichaLotesPreview() {
    TiendaAppSaaSTheme {
        InventarioFichaContent(
            puedeVerCostos = true, aritmetica = null,
            ficha = fichaEjemplo(),
            hoy = hoyEjemplo,
            callbacks = InventarioFichaCallbacks(),
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * The same sample shown in the dark theme, opened on the Kardex tab, where the purchase row shows
 * "+200" and the sale shows "-5".
 */
@Preview(name = "Ficha de inventario kardex oscura", widthDp = 520, heightDp = 480)
@Composable
private fun FichaKardexOscuraPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        InventarioFichaContent(
            puedeVerCostos = true, aritmetica = null,
            ficha = fichaEjemplo().copy(tab = InventarioTab.KARDEX),
            hoy = hoyEjemplo,
            callbacks = InventarioFichaCallbacks(),
            modifier = Modifier.fillMaxSize()
        )
    }
}

/**
 * Shows the warehouse rows: 120 available with 10 blocked in one warehouse, and 30 available with
 * no blocked line in the other.
 */
@Preview(name = "Ficha de inventario por bodega", widthDp = 520, heightDp = 360)
@Composable
private fun FichaPorBodegaPreview() {
    TiendaAppSaaSTheme {
        InventarioFichaContent(
            puedeVerCostos = true, aritmetica = null,
            ficha = fichaEjemplo().copy(tab = InventarioTab.POR_BODEGA),
            hoy = hoyEjemplo,
            callbacks = InventarioFichaCallbacks(),
            modifier = Modifier.fillMaxSize()
        )
    }
}

// Label shown for each tab.
private fun etiquetaPestana(tab: InventarioTab) = tab.label

/**
 * A ficha that has only an id, no name and a stock error. The header falls back to "Producto #4",
 * and the error reaches the view through the stock fields.
 */
@Preview(
    name = "Ficha de inventario con error",
    widthDp = 520, heightDp = 320
)
@Composable
private fun FichaErrorPreview() = TiendaAppSaaSTheme(ThemeMode.DARK) {
    // The surface provides the background, because this preview passes no fillMaxSize modifier to
    // the panel.
    AppSurface(color = AppTheme.colorScheme.surface) {
        InventarioFichaContent(
            puedeVerCostos = true, aritmetica = null,
            ficha = FichaInventario(
                nombre = null,
                stockError = "Servicio no disponible",
                stockCargado = true,
                productoId = 4L
            ),
            hoy = hoyEjemplo,
            callbacks = InventarioFichaCallbacks()
        )
    }
}

/**
 * Initials text for an avatar, taken from the product name. A null name is passed as an empty
 * string, and the text is bold on onSecondaryContainer.
 */
@Composable
private fun FichaAvatarTexto(ficha: FichaInventario, cs: ColorScheme) {
    AppText(
        text = inicialesProducto(ficha.nombre ?: ""),
        color = cs.onSecondaryContainer,
        fontWeight = FontWeight.Bold,
        maxLines = 1,
        style = AppTheme.typography.titleSmall
    )
}

/**
 * The close icon, tinted onSurfaceVariant and carrying the "Cerrar" content description for
 * accessibility.
 */
@Composable
private fun IconoCerrar(cs: ColorScheme) = AppIcon(
    icon = AppIcons.close,
    contentDescription = "Cerrar",
    tint = cs.onSurfaceVariant
)

/**
 * An icon button whose click goes straight to onCerrar.
 */
@Composable
private fun BotonCerrar(callbacks: InventarioFichaCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = callbacks.onCerrar,
        icon = AppIcons.close
    )
}

/**
 * A filter's label rendered through AppText instead of Material Text.
 */
@Composable
private fun FiltroLabel(filtro: FiltroLotes) = AppText(filtro.label)

/**
 * Draws the lots tab content: the FIFO explanation, the presentation chips and one LoteCard per
 * visible lot. The per-lot action lambdas are remembered so the cards receive stable instances.
 */
@Composable
private fun ColumnScope.ContenidoLotes(
    chips: List<PresentacionProductoResponse>,
    ficha: FichaInventario,
    callbacks: InventarioFichaCallbacks,
    lotesVisibles: List<LoteAgrupado>,
    contextoLote: ContextoLote,
    puedeAjustar: Boolean
) {
    // This text states the consumption rule the lot list reflects: oldest lot first, and marked as
    // exhausted at zero.
    TabDescripcion("Capas de stock ordenadas por antigüedad (FIFO). Cada lote representa un ingreso con su propio costo. Al vender o ajustar, se consume primero el lote más antiguo. Cuando llega a cero se marca como agotado.")
    // Chip selection is matched by presentacionSelId, and a click reports the chosen presentation
    // through onPresentacion.
    PresentacionChips(chips, ficha.presentacionSelId, callbacks.onPresentacion)

    // Each lambda is remembered with callbacks and the lot as keys. The same instance survives
    // recompositions until one of those changes, and a new callbacks object or a new lot value
    // produces a fresh lambda that captures the new id.
    lotesVisibles.forEach { lote ->
        val onVerReferencia = remember(callbacks, lote) {
            { callbacks.onVerReferencia(lote.id) }
        }
        val onVerConsumos = remember(callbacks, lote) {
            { callbacks.onVerConsumos(lote.id) }
        }
        // Without adjust permission LoteCard receives null instead of an action, so editing the
        // expiry date is not offered.
        val onEditarVencimiento = if (puedeAjustar) {
            remember(callbacks, lote) { { callbacks.onEditarVencimiento(lote) } }
        } else null

        // Each card gets the shared context, so expiry against today, cost visibility and units
        // are formatted the same for every lot.
        LoteCard(lote, contextoLote, onVerReferencia, onVerConsumos, onEditarVencimiento)
    }
}

/**
 * Pestaña Por Bodega — muestra el stock disponible y bloqueado
 * en cada bodega.
 */
@Composable
private fun ColumnScope.TabPorBodega(
    ficha      : FichaInventario,
    contexto   : ContextoLote,
    chips      : List<PresentacionProductoResponse>,
    callbacks  : InventarioFichaCallbacks
) {
    // Unlike the lots and Kardex tabs, this tab has no SeccionFicha wrapper, so an empty stock
    // list shows only the description and the chips.
    TabDescripcion(
        "Distribución del stock de este producto en cada bodega. " +
        "Muestra las unidades disponibles y bloqueadas por ubicación."
    )
    // The same chip list and selection as the lots tab. The selected presentation also changes how
    // available stock is shown in the rows below.
    PresentacionChips(
        presentaciones = chips,
        selectedId     = ficha.presentacionSelId,
        onSelect       = callbacks.onPresentacion
    )
    // One row per stock entry, in list order. There is no scroll container here, so the rows
    // extend the panel's column.
    ficha.stock.forEach { item -> BodegaStockRow(item, contexto) }
}
