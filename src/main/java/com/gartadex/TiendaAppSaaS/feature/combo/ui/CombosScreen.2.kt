package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango

// Tab row, then the error, loading or empty state, or the combo table with its pagination.
@Composable
private fun ColumnScope.Listado(
    state: CombosUiState,
    viewModel: CombosViewModel,
    permisos: PermisosCombo,
) {
    // When a side panel is open, the shimmer and the table both use the compact column set, so the
    // placeholder matches the real layout.
    val compacta = state.panelMode != ComboPanelMode.NONE
    AppTabRow(
        tabs = ComboFiltroTab.entries,
        seleccionado = state.filtroTab,
        labelOf = { etiquetaTab(it) },
        onSeleccionar = viewModel::cambiarTab,
        contentPadding = PaddingValues(horizontal = Dimens.spaceMedium),
    )
    // The banner appears only once data has loaded. Before that, the same error takes the whole
    // screen below, so the two never show together.
    state.error?.takeIf { state.cargado }?.let { error ->
        ErrorSeccionView(
            mensaje = error,
            onReintentar = viewModel::refresh,
            isRefreshing = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    val visibles = state.itemsVisibles
    when {
        // The error branch must come before the loading branch, or a failed first load would show
        // the shimmer forever.
        !state.cargado && state.error != null ->
            ErrorStateView(
                error = state.error,
                onReintentar = viewModel::refresh,
                modifier = Modifier.fillMaxSize(),
            )

        // One shimmer row per page item, so the placeholder is the height of a full page.
        !state.cargado ->
            ShimmerTabla(
                filas = state.pageSize,
                columnas = columnasShimmerCombo(compacta),
                modifier = Modifier.fillMaxSize(),
            )

        // This is checked before the filtered list so that a page with no combos says "No hay
        // combos" rather than "Sin resultados". Without the create permission, both the action
        // text and the callback are null.
        state.page.content.isEmpty() ->
            EmptyStateView(
                icon = AppIcons.Widgets,
                titulo = "No hay combos",
                subtitulo = "Crea un combo para agrupar productos a un precio único.",
                accionTexto = "Nuevo combo".takeIf { permisos.crear },
                onAccion = viewModel::abrirCrear.takeIf { permisos.crear },
                modifier = Modifier.fillMaxSize(),
            )

        // The page has combos, but the search text filters all of them out.
        visibles.isEmpty() ->
            EmptyStateView(
                icon = AppIcons.Widgets,
                titulo = "Sin resultados",
                subtitulo = "No hay combos que coincidan con \"${state.busqueda.trim()}\".",
                modifier = Modifier.fillMaxSize(),
            )

        else -> {
            // The table takes all remaining height, which keeps the pagination row at the bottom.
            RecargaListaBox(
                isRefreshing = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                TablaCombos(visibles, state, compacta, viewModel, this)
            }
            Row(
                modifier =
                    Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = state.page.textoRango("combos"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
                AppPagination(
                    page = state.page.number,
                    totalPages = state.page.totalPages,
                    isRefreshing = state.isLoading,
                    onPageChange = viewModel::cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
