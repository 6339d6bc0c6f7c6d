/*
 * Draws the purchases tab of the fiscal report from a ReporteFiscalUiState and reports every user
 * action back through the lambdas in ComprasFiscalesActions. It keeps almost no state of its own:
 * only a scroll position and a per-day grouping, both held with remember. ComprasFiscalesContent
 * puts the shared sub-header above two panels. The left panel holds the summary, the filters and a
 * static card explaining the credit rules. The right panel holds ListaCompras and the pager.
 * ListaCompras picks a loading, error, empty or list view, groups purchases by day and draws each
 * one with CompraFiscalRow, whose three visual states match the three rules in ReglaCredito.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiltroCreditoCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalCompra
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.OrdenDocumentoFiscal
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.etiquetaRegimen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

/**
 * Pestaña "Compras" del reporte fiscal: resumen, filtros y regla de crédito a la
 * izquierda; lista paginada de facturas agrupadas por día a la derecha.
 */
@Composable
fun ComprasFiscalesContent(state: ReporteFiscalUiState, actions: ComprasFiscalesActions) {
    Column(modifier = Modifier.fillMaxSize()) {
        // recargando is true only while loading with rows already on screen, so the header shows a
        // refresh indicator; on a first load the list is empty and ListaCompras shows its own
        // full-size spinner instead.
        FiscalSubHeader(
            titulo = "Compras con factura",
            subtitulo = "Facturas de proveedores y su crédito fiscal",
            state = state,
            onVolver = actions.volver,
            onRangoChange = actions.cambiarRango,
            onPeriodoChange = actions.cambiarPeriodo,
            onRecargar = actions.recargar,
            recargando = state.isCargandoCompras && state.compras.isNotEmpty(),
        )

        // weight(1f) gives this row all the height left under the header, and the two panels then
        // split the width 0.4 to 0.6 after the spacing.
        Row(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceExtraLarge,
                    bottom = Dimens.spaceExtraLarge,
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            // Panel izquierdo: resumen, filtros y la regla de crédito.
            Column(
                modifier = Modifier
                    .weight(0.4f)
                    .fillMaxHeight()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // The left column scrolls on its own, so the rules card stays reachable when the
                // summary and filters do not fit the height.
                ResumenCompras(state)
                FiltrosCompras(state, actions)
                ReglaCredito()
            }

            // Panel derecho: lista y paginación.
            Column(
                modifier = Modifier
                    .weight(0.6f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // The weighted Box gives the list only the height the pager leaves free, so the
                // pager stays pinned at the bottom and the LazyColumn gets a bounded height.
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                ) {
                    ListaCompras(state, actions)
                }
                // The pager is hidden when there are zero or one pages; for example,
                // compTotalPaginas = 1 draws nothing below the list.
                if (state.compTotalPaginas > 1) {
                    AppPagination(
                        page = state.compPagina,
                        totalPages = state.compTotalPaginas,
                        isLoading = state.isCargandoCompras,
                        onPageChange = actions.pagina,
                    )
                }
            }
        }
    }
}

/**
 * Switches the summary to the selected credit filter. With SIN, the hero figure is the total
 * amount in the neutral onSurface colour, with only the invoice count as a stat. With any other
 * filter, it is the IVA credit in green, with count and amount as stats. For example, filter CON,
 * ivaCredito 120 and monto 1120 give a green hero of 120 and the stats "Facturas" and "Monto
 * comprado" 1120.
 */
@Composable
private fun ResumenCompras(state: ReporteFiscalUiState) {
    val isSinCredito = state.compFiltro == FiltroCreditoCompra.SIN
    val label = if (isSinCredito) "Compras sin crédito" else "IVA de compras a tu favor"
    val valor = formatCurrencyWithSymbol(
        if (isSinCredito) state.compTotales.monto else state.compTotales.ivaCredito
    )
    // The footer label is built by the period relative to state.hoy, not to the device clock.
    val foot = state.periodo.etiqueta(state.hoy)
    val accent = if (isSinCredito) {
        AppTheme.colorScheme.onSurface
    } else {
        AppTheme.colorScheme.successGreen
    }
    val stats = if (isSinCredito) {
        listOf("Facturas" to state.compTotales.facturas.toString())
    } else {
        listOf(
            "Facturas" to state.compTotales.facturas.toString(),
            "Monto comprado" to formatCurrencyWithSymbol(state.compTotales.monto),
        )
    }
    ResumenHeroFiscal(
        titulo = label,
        hero = valor,
        stats = stats,
        contexto = foot,
        heroColor = accent,
    )
}

/**
 * Stacks the credit filter tabs, the search box and the sort chip. The search box gets both the
 * text being typed (compBusqueda) and the applied term (compBusquedaAplicada) as separate values.
 * Typing goes to busquedaTexto and running the search goes to buscar.
 */
@Composable
private fun FiltrosCompras(state: ReporteFiscalUiState, actions: ComprasFiscalesActions) {
    Column(
        verticalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        // One tab for each FiltroCreditoCompra entry, in declaration order, labelled by its
        // etiqueta.
        AppTabRow(
            opciones = FiltroCreditoCompra.entries,
            seleccionada = state.compFiltro,
            label = { it.etiqueta },
            onSelect = actions.filtro,
        )
        BuscadorFiscal(
            valor = state.compBusqueda,
            aplicado = state.compBusquedaAplicada,
            placeholder = "Proveedor, NIT, serie o número",
            onValorChange = actions.busquedaTexto,
            onBuscar = actions.buscar,
            modifier = Modifier.fillMaxWidth(),
        )
        // The chip shows the current sort field and direction, and reports a change through
        // actions.orden.
        OrdenMenuChip(state.compOrden, state.compAscendente, actions.orden)
    }
}

/**
 * Static card explaining which purchases count for credit. Its three steps use the same icon and
 * colour pairs as the three tile states in CompraFiscalRow: green check for credit, warning for a
 * supplier with no regime, grey remove for no credit.
 */
@Composable
private fun ReglaCredito() {
    val colors = AppTheme.colorScheme
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(
            modifier = Modifier.padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // The icon is decorative, with a null description, because the title text beside
                // it carries the meaning.
                AppIcon(
                    imageVector = AppIcons.info,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = colors.onSurfaceVariant,
                )
                AppText(
                    text = "Qué compras dan crédito",
                    style = AppTheme.typography.titleSmall,
                    fontWeight = FontWeight.SemiBold,
                    color = colors.onSurface,
                )
            }
            PasoRegla(
                icono = AppIcons.checkCircle,
                color = colors.successGreen,
                texto = "Factura de un proveedor de régimen general",
            )
            PasoRegla(
                icono = AppIcons.warning,
                color = colors.warningAccent,
                texto = "Proveedor sin régimen: clasificalo en su ficha para recuperar el crédito",
            )
            PasoRegla(
                icono = AppIcons.removeCircleOutline,
                color = colors.onSurfaceVariant,
                texto = "Pequeño contribuyente o no acreditable: no da crédito",
            )
            // This note agrees with ListaCompras, which groups rows by fechaDocumento, the invoice
            // date.
            AppText(
                text = "Cuenta la fecha de la factura, no la del registro.",
                style = AppTheme.typography.labelSmall,
                color = colors.onSurfaceVariant,
            )
        }
    }
}

/**
 * Draws one rule as an icon beside its text. The Row keeps the default top alignment, so the icon
 * stays level with the first line when the text wraps.
 */
@Composable
private fun PasoRegla(icono: ImageVector, color: Color, texto: String) {
    Row(
        horizontalArrangement = Arrangement.spacedBy(10.dp),
    ) {
        AppIcon(
            imageVector = icono,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = color,
        )
        AppText(
            text = texto,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurface,
        )
    }
}

@Composable
private fun ListaCompras(state: ReporteFiscalUiState, actions: ComprasFiscalesActions) {
    // Regrouped only when the compras list instance changes. The selector returns the calendar
    // date parsed from fechaDocumento, or null when parsearFechaHoraFiscal cannot parse it.
    val grupos = remember(state.compras) {
        agruparPorDia(state.compras) { parsearFechaHoraFiscal(it.fechaDocumento)?.date }
    }
    val listState = rememberLazyListState()
    // Jumps to the top each time compScrollTopSignal takes a new value. The same listState
    // survives while the list switches through the spinner or empty views.
    LaunchedEffect(state.compScrollTopSignal) { listState.scrollToItem(0) }
    val colors = AppTheme.colorScheme

    // Branch order matters: the spinner and the error view replace the list only when there are no
    // rows. With rows already loaded, a failed reload keeps them visible and adds the error as a
    // red first item.
    when {
        state.isCargandoCompras && state.compras.isEmpty() -> {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                AppCircularProgressIndicator()
            }
        }

        state.errorCompras != null && state.compras.isEmpty() -> {
            StateViewContent(
                icon = AppIcons.cloudOff,
                iconTint = colors.onSurfaceVariant,
                title = "No se pudieron cargar",
                description = state.errorCompras,
                primaryButtonText = "Reintentar",
                onPrimaryClick = actions.recargar,
                isRefreshing = state.isCargandoCompras,
            )
        }

        // The empty-state text is chosen by priority: an applied search comes first, then the
        // credit filter. For example, search "ABC" with filter CON shows the search message and
        // the "Quitar búsqueda" button.
        state.compras.isEmpty() -> {
            val conBusqueda = state.compBusquedaAplicada.isNotBlank()
            StateViewContent(
                icon = AppIcons.shoppingCart,
                iconTint = colors.onSurfaceVariant,
                title = "Sin compras con factura",
                description = when {
                    conBusqueda -> "Ninguna compra coincide con la búsqueda en este período."
                    state.compFiltro == FiltroCreditoCompra.CON ->
                        "No hay facturas con crédito fiscal en este período."
                    state.compFiltro == FiltroCreditoCompra.SIN ->
                        "Todas las facturas del período dan crédito fiscal."
                    else -> "No registraste compras con factura en este período."
                },
                primaryButtonText = when {
                    conBusqueda -> "Quitar búsqueda"
                    // A filter other than TODAS offers a reset to TODAS. With TODAS and no search,
                    // the button text and handler are both null.
                    state.compFiltro != FiltroCreditoCompra.TODAS -> "Ver todas"
                    else -> null
                },
                onPrimaryClick = when {
                    // The outer braces are the branch block and the inner ones are the returned
                    // handler; a single pair would run buscar("") while composing instead of on
                    // click. The handler clears the search by sending an empty query.
                    conBusqueda -> {
                        { actions.buscar("") }
                    }
                    state.compFiltro != FiltroCreditoCompra.TODAS ->
                        { { actions.filtro(FiltroCreditoCompra.TODAS) } }
                    else -> null
                },
            )
        }

        else -> {
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                state = listState,
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // Reached only when rows exist, so this error item always sits above real data,
                // under the fixed key "error".
                state.errorCompras?.let { error ->
                    item(key = "error") {
                        AppText(
                            text = error,
                            style = AppTheme.typography.bodySmall,
                            color = colors.error,
                        )
                    }
                }
                grupos.forEachIndexed { g, (dia, compras) ->
                    // Los totales por día del servidor solo aplican al ordenar por fecha.
                    val totalDia = state.compTotalesPorDia[dia]
                        ?.takeIf { state.compOrden == OrdenDocumentoFiscal.FECHA }
                    // The group index g keeps header keys distinct even if the same day appears in
                    // more than one group. Without a usable server total, the header counts and
                    // sums only this group's rows, starting from Decimal.ZERO. For example, rows
                    // of 100 and 50 give "2 facturas" and 150.
                    item(key = "dia-$g-$dia") {
                        EncabezadoDiaFiscal(
                            dia = dia,
                            hoy = state.hoy,
                            cantidad = totalDia?.facturas?.toInt() ?: compras.size,
                            total = formatCurrencyWithSymbol(
                                totalDia?.monto
                                    ?: compras.fold(Decimal.ZERO) { acc, c -> acc.mas(c.total) },
                            ),
                            singular = "factura",
                            plural = "facturas",
                        )
                    }
                    // Keys are compraId values and must be unique across all groups, because
                    // LazyColumn rejects duplicate keys.
                    items(compras, key = { it.compraId }) { compra ->
                        CompraFiscalRow(compra)
                    }
                }
            }
        }
    }
}

/**
 * Chooses the tile in order: generaCredito wins first, so a credited purchase is green even when
 * its regime is SIN_DEFINIR. Otherwise, a SIN_DEFINIR regime gets the warning tile, and any other
 * regime gets the neutral grey tile. The bottom line follows the same split: the IVA credit amount
 * when credit is given, otherwise a regime label next to "Sin crédito".
 */
@Composable
private fun CompraFiscalRow(compra: FiscalCompra) {
    val colors = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Computed once and reused for the tile, the label text, its weight and its colour.
    val sinRegimen = compra.regimen == RegimenFiscalProveedor.SIN_DEFINIR
    val (fondoTile, icono, colorTile) = when {
        compra.generaCredito -> Triple(
            colors.successGreen.copy(alpha = 0.16f),
            AppIcons.checkCircle,
            colors.successGreen,
        )
        sinRegimen -> Triple(
            colors.warningAccent.copy(alpha = 0.18f),
            AppIcons.warning,
            colors.warningAccent,
        )
        else -> Triple(
            colors.surfaceVariant,
            AppIcons.removeCircleOutline,
            colors.onSurfaceVariant,
        )
    }

    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            TileFiscal(fondoTile) {
                AppIcon(
                    imageVector = icono,
                    contentDescription = null,
                    modifier = Modifier.size(22.dp),
                    tint = colorTile,
                )
            }
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // The weighted, one-line name gives way with an ellipsis, so the total on the
                    // right is never pushed out.
                    AppText(
                        text = compra.proveedorNombre,
                        style = ty.bodyMedium,
                        fontWeight = FontWeight.SemiBold,
                        color = colors.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // Merged with TNUM_FISCAL, as the IVA amount below is, so the amounts share
                    // one text style.
                    AppText(
                        text = formatCurrencyWithSymbol(compra.total),
                        style = ty.bodyMedium.merge(TNUM_FISCAL),
                        fontWeight = FontWeight.SemiBold,
                        color = colors.onSurface,
                    )
                }
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    AppText(
                        text = numeroFactura(compra),
                        style = ty.bodySmall,
                        color = colors.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        modifier = Modifier.weight(1f),
                    )
                    // The NIT text is left out entirely when proveedorNit is null, and the invoice
                    // number then takes the full width.
                    compra.proveedorNit?.let { nit ->
                        AppText(
                            text = "NIT $nit",
                            style = ty.bodySmall,
                            color = colors.onSurfaceVariant,
                            maxLines = 1,
                        )
                    }
                }
                Row(
                    modifier = Modifier.padding(top = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    if (compra.generaCredito) {
                        AppText(
                            text = "Da crédito",
                            style = ty.labelMedium,
                            color = colors.onSurfaceVariant,
                            modifier = Modifier.weight(1f),
                        )
                        AppText(
                            text = "IVA ${formatCurrencyWithSymbol(compra.ivaCredito)}",
                            style = ty.labelLarge.merge(TNUM_FISCAL),
                            fontWeight = FontWeight.SemiBold,
                            color = colors.successGreen,
                        )
                    } else {
                        AppText(
                            text = if (sinRegimen) {
                                "Proveedor sin régimen definido"
                            } else {
                                // The label for every regime other than SIN_DEFINIR comes from
                                // etiquetaRegimen.
                                etiquetaRegimen(compra.regimen)
                            },
                            style = ty.labelMedium,
                            fontWeight = if (sinRegimen) FontWeight.SemiBold else FontWeight.Normal,
                            color = if (sinRegimen) colors.warningAccent else colors.onSurfaceVariant,
                            modifier = Modifier.weight(1f),
                        )
                        AppText(
                            text = "Sin crédito",
                            style = ty.labelMedium,
                            color = colors.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }
}

/**
 * A null numero always gives "Factura sin número", even when a serie exists. With both, they are
 * joined by a hyphen: serie "A" and numero 15 give "Factura A-15". Without serie, the result is
 * "Factura 15".
 */
private fun numeroFactura(compra: FiscalCompra): String = when {
    compra.numero == null -> "Factura sin número"
    compra.serie != null -> "Factura ${compra.serie}-${compra.numero}"
    else -> "Factura ${compra.numero}"
}
