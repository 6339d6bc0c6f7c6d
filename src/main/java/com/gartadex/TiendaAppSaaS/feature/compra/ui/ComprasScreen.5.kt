package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

@Composable
private fun FiltrosActivos(
    state: CompraUiState,
    actions: ComprasActions,
) {
    val chips = chipsFiltrosActivos(state)
    // With no active filters nothing is emitted, so no empty padded row appears.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) { chips.forEach { (_, toggle) ->
        toggle(cs)
    } }
}

@Composable
private fun ColumnScope.Listado(state: CompraUiState, actions: ComprasActions, puedeRegistrar: Boolean) {
    // The tabs render in every state, so the user can switch tabs during loading or after an
    // error.
    AppTabRow(
        CompraFiltroTab.entries,
        state.filtroActivo,
        remember { { it: CompraFiltroTab -> it.etiqueta } },
        onSelected = actions.cambiarTab,
        contentPadding = PaddingValues(horizontal = Dimens.spaceMedium),
    )
    FiltrosActivos(state, actions)
    // Error SOBRE datos previos: aviso inline + datos conservados.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            mensaje = state.error,
            onReintentar = actions.refresh,
            isLoading = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    when {
        // Error de carga (todavía no hay datos vistos): error a pantalla completa.
        !state.cargado && state.error != null -> ErrorStateView(
            descripcion = state.error,
            onReintentar = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )

        // Reached only when nothing has loaded and there is no error, so the error branch above
        // must stay first or a failed first load would shimmer forever. Row count follows pageSize
        // and the column set shrinks or grows with panelMode.
        !state.cargado -> ShimmerTabla(
            filas = state.pageSize,
            columnas = columnasShimmerCompra(state.panelMode != CompraPanelMode.NONE),
            modifier = Modifier.fillMaxSize(),
        )

        state.page.content.isEmpty() -> {
            val hayRecorte = hayAlgunFiltro(state)
            // Offering to create on a filtered or non-TODAS tab would hide why the list is empty,
            // so creation is offered only on an unfiltered TODAS tab with permission.
            val ofrecerCrear = state.filtroActivo == CompraFiltroTab.TODAS && !hayRecorte && puedeRegistrar
            EmptyStateView(
                icon = AppIcons.shoppingCart,
                titulo = emptyTitle(state),
                descripcion = emptyDescription(state),
                // Con filtros activos el CTA es "Quitar filtros"; "Nueva compra" solo
                // sin filtros, en la pestaña TODAS y con permiso de registro.
                ctaEtiqueta = when {
                    // hayRecorte is checked first in both whens so the label and its handler
                    // always stay paired. ofrecerCrear already excludes filters, so the order only
                    // matters if that rule changes.
                    hayRecorte -> "Quitar filtros"
                    ofrecerCrear -> "Nueva compra"
                    else -> null
                },
                onCta = when {
                    hayRecorte -> actions.limpiarFiltros
                    ofrecerCrear -> actions.nuevaCompra
                    else -> null
                },
                modifier = Modifier.fillMaxSize(),
            )
        }

        else -> {
            // weight(1f) lets the table take the free height and keeps the pagination row pinned
            // below it. This is why Listado is a ColumnScope extension.
            RecargaListaBox(state.isLoading, modifier = Modifier.weight(1f)) {
                CompraTable(
                    page = state.page,
                    isLoading = state.isLoading,
                    panelMode = state.panelMode,
                    selected = state.selected,
                    savingDetalleId = state.savingDetalleId,
                    ocupado = state.ocupado,
                    // Badge por fila derivado del estado ciclo de vida del ítem.
                    selloDe = { c -> estadoCompra(c).sello },
                    filters = state.filters,
                    onCreate = actions.nuevaCompra,
                    onFiltrar = actions.abrirFiltro,
                    onVer = actions.abrirEditar,
                    onEditar = actions.abrirEditar,
                    onConfirmar = actions.pedirConfirmar,
                    onCancelar = actions.pedirCancelar,
                    onCerrar = actions.cerrarPanel,
                    onGuardarDetalle = { c, req -> actions.guardarDetalle(c.id, req) },
                    onTarjeta = actions.abrirEditar,
                    onMenu = { it.menu(actions).abrir() },
                )
                // Un menú de acciones por fila (el modo tarjeta oculta la
                // columna de acciones).
                state.page.content.forEach { c -> c.menu(actions).Content() }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = textoRango(state.page, "compras"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
                // Takes the width left after the range text.
                AppPagination(
                    page = state.page.number,
                    totalPages = state.page.totalPages,
                    loading = state.isLoading,
                    onPage = actions.cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
