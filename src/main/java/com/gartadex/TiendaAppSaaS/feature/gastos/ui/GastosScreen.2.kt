package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.gastos.model.GastoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun FiltrosActivos(state: GastosUiState, actions: GastosActions) {
    val chips = chipsFiltrosActivos(state)
    // With no active filters the row is not composed, so it takes no vertical space.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme
    FlowRow(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        chips.forEach { chip ->
            Row(
                Modifier
                    .background(cs.primary.copy(alpha = 0.10f), RoundedCornerShape(6.dp))
                    .padding(top = 4.dp, end = 2.dp, bottom = 4.dp, start = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Tapping the chip text only opens the filter panel. Only the close icon removes a
                // filter.
                Box(
                    modifier = Modifier.clickable { actions.abrirFiltros() },
                ) {
                    AppText(chip, variant = AppTextVariant.Caption, color = cs.primary, maxLines = 1)
                }
                Spacer(Modifier.width(Dimens.spaceXSmall))
                // The 16.dp circle is the tap target for the 10.dp icon.
                Box(
                    modifier = Modifier
                        .size(16.dp)
                        .clip(CircleShape)
                        .clickable(
                            role = Role.Button,
                            onClickLabel = "Quitar filtro $chip",
                            onClick = { actions.quitarFiltroPorEtiqueta(chip) },
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The description is null because the enclosing clickable already announces
                    // the removal label.
                    Icon(
                        AppIcons.Close,
                        contentDescription = null,
                        tint = cs.primary,
                        modifier = Modifier.size(10.dp),
                    )
                }
            }
        }
    }
}

@Composable
private fun ColumnScope.Listado(
    state: GastosUiState,
    actions: GastosActions,
    puedeCrear: Boolean,
) {
    // Any open side panel switches rows to the compact layout.
    val compacta = state.panelMode != GastoPanelMode.NONE

    val contentPad = PaddingValues(horizontal = Dimens.spaceMedium)
    AppTabRow(
        tabs = GastoFiltroTab.entries,
        selected = state.filtroTab,
        title = { listadoTabTitle(it) },
        onSelect = actions.cambiarTab,
        contentPadding = contentPad,
    )

    FiltrosActivos(state, actions)

    // With data already loaded, an error is shown above the list instead of replacing it.
    state.error?.takeIf { state.cargado }?.let { mensaje ->
        val modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
        ErrorSeccionView(mensaje = mensaje, onReintentar = actions.refresh, reintentando = state.isLoading, modifier = modifier)
    }

    val visibles = state.itemsVisibles
    // This is the full-screen error path, used only before anything has loaded. Once loaded, the
    // error banner above is used instead.
    if (!state.cargado && state.error != null) {
        ErrorStateView(title = state.error, onRetry = actions.refresh, modifier = Modifier.fillMaxSize())
        return
    }
    // The placeholder has one row per page slot and matches the column widths of the current
    // layout.
    if (!state.cargado) {
        ShimmerTabla(
            rowCount = state.pageSize,
            columnWidths = columnasShimmerGasto(compacta),
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    // This check must come before the visibles check. An empty page shows the page-level message
    // and offers filter removal or creation, not the search message.
    if (state.page.content.isEmpty()) {
        EmptyStateView(
            icon = AppIcons.ReceiptLong,
            title = emptyTitle(state),
            description = emptyDescription(state),
            actionLabel = when {
                // The label and the callback use the same conditions in the same order, so the
                // button always does what it says. A manual filter takes precedence over creating.
                hayFiltroManual(state) -> "Quitar filtros"
                puedeCrear -> "Registrar gasto"
                else -> null
            },
            onAction = when {
                hayFiltroManual(state) -> actions.limpiarFiltros
                puedeCrear -> actions.nuevoGasto
                else -> null
            },
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    // Here the page has rows but none are visible. The message quotes the trimmed search text and
    // offers no action.
    if (visibles.isEmpty()) {
        EmptyStateView(
            icon = AppIcons.ReceiptLong,
            title = "Sin resultados",
            description = "No hay gastos que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }

    // The weight lets the list take the remaining height so the paginator stays below it.
    RecargaListaBox(
        isRefreshing = state.isLoading,
        modifier = Modifier.weight(1f)
    ) {
        // Negative spacing makes adjacent rows overlap. With a 1.dp border width, compact rows
        // overlap by 1.dp and full rows by 2.dp.
        val itemSpacing = if (compacta) -Dimens.borderWidth else -(Dimens.borderWidth * 2)
        LazyColumn(
            Modifier.fillMaxSize(),
            verticalArrangement = Arrangement.spacedBy(itemSpacing),
            contentPadding = PaddingValues(
                start = Dimens.sidebarPaddingH,
                end = Dimens.sidebarPaddingH,
                bottom = Dimens.sidebarPaddingH,
            ),
        ) {
            // Keys must be unique. A repeated idExpense in visibles makes LazyColumn throw.
            items(visibles, key = { it.idExpense }) { gasto ->
                    RowGasto(
                        gasto = gasto,
                        compacta = compacta,
                        resaltado = state.selected?.idExpense == gasto.idExpense,
                        onClick = { actions.seleccionar(gasto) },
                        onEditar = { actions.editar(gasto) },
                        onAdjuntos = { actions.verAdjuntos(gasto) },
                    )
                }
        }
    }
    // Paginador.
    Row(
        Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            textoRango(state.page, "gastos"),
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            style = AppTheme.typography.labelMedium,
        )
        // The weight makes the paginator fill the row space left after the range text.
        AppPagination(
            pagina = state.page.number,
            totalPaginas = state.page.totalPages,
            cargando = state.isLoading,
            onCambiar = actions.cargarPagina,
            modifier = Modifier.weight(1f),
        )
    }
}
