package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppChipsFiltros
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

// Menu options for choosing the kind of conteo; the last two are not available yet.
fun opcionesTipoConteo(
    puedeRevision: Boolean,
    onRevision: () -> Unit,
    onInicial: () -> Unit,
): List<AppMenuOption> = listOf(
    AppMenuOption(
        "Revisión puntual",
        onRevision,
        enabled = puedeRevision,
        descripcion = "Auditar productos específicos",
    ),
    AppMenuOption(
        "Conteo inicial",
        onInicial,
        descripcion = "Sembrar el stock de apertura",
    ),
    AppMenuOption(
        "Recuento total",
        {},
        enabled = false,
        descripcion = "Próximamente. Barrer todo el inventario sin bloquear ventas",
    ),
    AppMenuOption(
        "Balance físico",
        {},
        enabled = false,
        descripcion = "Próximamente. Valuar sin control de stock",
    ),
)

// List section of the conteos screen: filter tabs, active filter chips,
// error and loading states, the empty views and the paged table.
@Composable
private fun ColumnScope.Listado(
    state: ConteosUiState,
    actions: ConteosActions,
    permisos: ConteoPermisos
) {
    // Any open side panel switches the table and its placeholder to the compact column set.
    val compacta = state.panelMode != ConteoPanelMode.NONE

    AppTabRow(
        entries = ConteoFiltroTab.entries,
        selected = state.filtro,
        label = { it.label },
        onSelect = actions.cambiarFiltro,
        contentPadding = PaddingValues(horizontal = Dimens.spaceMedium),
    )

    if (state.hayFiltrosExtra) {
        AppChipsFiltros(
            filtros = state.chipsFiltrosConteo(),
            onRemove = actions.quitarFiltro,
            onClearAll = actions.limpiarFiltros,
            modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        )
    }

    // A failure after data has loaded keeps the stale rows and shows an inline error above them.
    // Retrying reuses isLoading as its spinner flag.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            message = state.error,
            onRetry = actions.refresh,
            isRetrying = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }

    val visibles = state.itemsVisibles
    when {
        // A failure before anything has loaded has no rows to keep, so the error takes the whole
        // area.
        !state.cargado && state.error != null -> ErrorStateView(
            message = state.error,
            onRetry = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )
        // The placeholder draws pageSize rows so the first real page replaces it without a jump in
        // height.
        !state.cargado -> ShimmerTabla(
            filas = state.pageSize,
            columnas = columnasShimmerConteo(compacta),
            modifier = Modifier.fillMaxSize(),
            inicioCelda = InicioFilaShimmer.AVATAR,
        )
        // The page itself came back empty. This is checked before the visible items so that a
        // server-side empty result is never reported as a search miss.
        state.page.content.isEmpty() -> {
            // Any tab other than TODAS or any extra chip counts as filtering. The create button is
            // offered only without filters, and it starts a revision when allowed, otherwise an
            // initial conteo.
            val conFiltro = state.filtro != ConteoFiltroTab.TODAS || state.hayFiltrosExtra
            EmptyStateView(
                icon = AppIcons.Inventory2,
                title = if (conFiltro) "Sin resultados" else "Sin conteos",
                subtitle = if (conFiltro)
                    "Ningún conteo coincide con los filtros aplicados."
                else
                    "Aún no se han registrado conteos de inventario físico.",
                cta = if (permisos.puedeCrear && !conFiltro) "Nuevo conteo" else null,
                onCta = if (permisos.puedeCrear && !conFiltro)
                    (actions.nuevaRevision.takeIf { permisos.puedeCrearRevision }
                        ?: actions.nuevoInicial) else null,
                modifier = Modifier.fillMaxSize(),
            )
        }
        // The page has rows but the local search hides them all, so the message quotes the trimmed
        // search text instead of the filters. This branch must stay after the page-empty check.
        visibles.isEmpty() -> {
            EmptyStateView(
                icon = AppIcons.SearchOff,
                title = "Sin resultados",
                subtitle = "No hay conteos que coincidan con \"${state.busqueda.trim()}\".",
                modifier = Modifier.fillMaxSize(),
            )
        }
        else -> {
            // weight(1f) gives the table the remaining height, keeping the pagination row pinned
            // below it.
            RecargaListaBox(
                refrescando = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                ConteosTabla(
                    items = visibles,
                    state = state,
                    compacta = compacta,
                    permisos = permisos,
                    actions = actions,
                )
            }

            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = state.page.textoRango("conteos"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
                // Takes the width left after the range text.
                AppPagination(
                    currentPage = state.page.number,
                    totalPages = state.page.totalPages,
                    isLoading = state.isLoading,
                    onPage = actions.cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
