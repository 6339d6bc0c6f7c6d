package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

@Composable
private fun FiltrosActivos(state: ClienteUiState, actions: ClientesActions) {
    val chips = chipsFiltrosActivos(state)
    // With no active filters, the chip row and the clear button are both left out.
    if (chips.isEmpty()) return
    val cs = AppTheme.colorScheme
    FlowRow(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        itemVerticalAlignment = Alignment.CenterVertically,
    ) {
        chips.forEach { filtro ->
            AppFilterChip(
                selected = false,
                onClick = { actions.quitarFiltro(filtro) },
                label = {
                    Text(
                        text = "${filtro.rotulo}: ${filtro.valor}  ✕",
                        color = cs.onSurfaceVariant,
                    )
                },
                colors = AppFilterChipDefaults.filterChipColors(
                    containerColor = cs.surfaceContainerHigh,
                    labelColor = cs.onSurfaceVariant,
                ),
            )
        }
        TextButton(onClick = actions.limpiarFiltros) {
            Text("Limpiar filtros")
        }
    }
}

@Composable
private fun ColumnScope.Listado(
    state: ClienteUiState,
    actions: ClientesActions,
    permisos: PermisosClientes,
) {
    FiltrosActivos(state, actions)

    // Once data has loaded, an error shows as a banner above the current list instead of replacing
    // it. Retry is disabled while a reload is running.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            mensaje = state.error,
            onRetry = actions.refresh,
            deshabilitado = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    // Computed once so the button label and the choice of onAction below come from the same value.
    val emptyAction = emptyBotonLabel(state, permisos.crear)

    when {
        // This branch must stay before the plain !state.cargado branch, or an error on the first
        // load would show the shimmer forever.
        !state.cargado && state.error != null -> ErrorStateView(
            mensaje = state.error,
            onRetry = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )

        // The placeholder has one row per page slot, and fewer or more columns depending on
        // whether the side panel is open.
        !state.cargado -> ShimmerTabla(
            filas = state.pageSize,
            columnas = columnasShimmerCliente(state.panelMode != ClientePanelMode.NONE),
            modifier = Modifier.fillMaxSize(),
            inicioFila = InicioFilaShimmer.AVATAR,
        )

        state.page.content.isEmpty() -> EmptyStateView(
            icon = AppIcons.Person,
            title = emptyTitle(state),
            message = emptyDescription(state),
            actionLabel = emptyAction,
            // Limpia la búsqueda vigente; sin ella, los filtros manuales; si no hay ninguno,
            // abre el alta de cliente.
            onAction = if (emptyAction != null) {
                {
                    // The checks run in this order: the search first, then manual filters, then
                    // creating a client, so the action matches what is hiding the results.
                    if (state.busquedaAplicada.isNotBlank()) actions.limpiarBusqueda()
                    else if (hayFiltroManual(state)) actions.limpiarFiltros()
                    else actions.nuevoCliente()
                }
            } else {
                // With no label there is no action, so no button is shown.
                null
            },
            modifier = Modifier.fillMaxSize(),
        )

        else -> {
            // weight(1f) gives the list the leftover height, which keeps the pagination row pinned
            // below it.
            RecargaListaBox(
                recargando = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                listadoContenido(state, permisos, actions, this)
            }

            // Rango mostrado y paginación.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    text = state.page.textoRango(recurso = "clientes"),
                    style = AppTheme.typography.labelMedium,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                )
                // Takes the width left over after the range text.
                AppPagination(
                    page = state.page.number,
                    totalPages = state.page.totalPages,
                    loading = state.isLoading,
                    onPageChange = actions.cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}
