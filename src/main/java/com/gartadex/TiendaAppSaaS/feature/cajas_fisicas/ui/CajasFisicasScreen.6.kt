package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.model.CajaFisicaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

@Composable
private fun ColumnScope.Listado(
    state: CajasFisicasUiState,
    actions: CajasFisicasActions,
    permisos: PermisosCajas
) {
    // The banner only appears once data has loaded at least once. A first-load error is shown full
    // screen by the first `when` branch instead, so the two never stack.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            message = state.error,
            onRetry = actions.refresh,
            isRetrying = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium)
        )
    }

    // Con el panel abierto la tabla se muestra en modo compacto.
    val compacta = state.panelMode != CajaFisicaPanelMode.NONE

    val filtrados = state.itemsFiltrados
    // Branch order matters. Both error and shimmer require `!cargado`, so the error must be
    // checked first. The total-empty check must precede the filtered one so "Sin resultados" only
    // shows when items exist but none match.
    when {
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error,
            onRetry = actions.refresh,
            modifier = Modifier.fillMaxSize()
        )

        // Ten placeholder rows. Their columns follow `compacta`, matching the table that will
        // replace them.
        !state.cargado -> ShimmerTabla(
            10,
            columnasShimmerCaja(compacta),
            Modifier.fillMaxSize(),
            InicioFilaShimmer.AVATAR
        )

        // The create action is offered only with `permisos.crear`. Without it the empty state has
        // no button.
        state.items.isEmpty() -> EmptyStateView(
            icon = AppIcons.pointOfSale,
            title = "No hay estaciones registradas",
            description = "Registra una caja física para comenzar a operar.",
            actionLabel = if (permisos.crear) "Registrar estación" else null,
            onAction = if (permisos.crear) actions.nuevaCaja else null,
            modifier = Modifier.fillMaxSize()
        )

        // The message echoes the search text trimmed, so surrounding spaces don't appear inside
        // the quotes.
        filtrados.isEmpty() -> EmptyStateView(
            icon = AppIcons.pointOfSale,
            title = "Sin resultados",
            description = "No hay estaciones que coincidan con \"${state.busqueda.trim()}\".",
            actionLabel = "Limpiar búsqueda",
            onAction = actions.limpiarBusqueda,
            modifier = Modifier.fillMaxSize()
        )

        else -> {
            // La lista sigue visible mientras se recarga.
            RecargaListaBox(
                enRecarga = state.isLoading,
                modifier = Modifier.weight(1f)
            ) {
                listadoContent(filtrados, state, compacta, permisos, actions, this)
            }
            // The footer counts all items, not `filtrados`, so it stays the same while a search
            // narrows the list.
            AppText(
                text = "${state.items.size} estaciones",
                style = AppTheme.typography.labelMedium,
                color = AppTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                modifier = Modifier.padding(
                    horizontal = Dimens.spaceLarge,
                    vertical = Dimens.spaceMedium
                )
            )
        }
    }
}

// ============================================================================
// PREVIEW — datos de ejemplo.
// ============================================================================

internal fun cajasEjemplo(): CajasFisicasUiState = CajasFisicasUiState(
    items = listOf(
        CajaFisicaListResponse(1L, "CAJA-01", "Mostrador principal", "ACTIVA", false, "Computadora caja 1", null, "FIJO", null, "EN_OPERACION", 11L, "Ana López"),
        CajaFisicaListResponse(2L, "CAJA-02", "Farmacia", "ACTIVA", false, null, null, "FLEXIBLE", null, "SIN_TURNO", null, null),
        CajaFisicaListResponse(3L, "POS-03", "Caja rápida", "ACTIVA", true, null, null, "FLEXIBLE", null, "PAUSADA", null, "Luis M.")
    ),
    cargado = true,
    selectedId = 1L,
    panelMode = CajaFisicaPanelMode.DETALLE,
    detalle = cajaDetalleEjemplo()
)

/**
 * Shows the master-detail layout with item 1 selected and its detail panel open, at a wide size.
 */
@Preview(name = "Estaciones de cobro", widthDp = 1280, heightDp = 800)
@Composable
private fun CajasFisicasPreview() {
    TiendaAppSaaSTheme {
        val listState = rememberLazyListState()
        AppLayoutProvider(windowSize = LayoutSize.WIDE) {
            PanelMaestroDetalleScreen(
                state = cajasEjemplo(),
                actions = cajasPreviewActions(),
                permisos = PermisosCajas(),
                actionResults = remember { MutableSharedFlow<String>().asSharedFlow() },
                onCierrePanel = {},
                listState = listState,
            )
        }
    }
}

/**
 * The same sample data with `panelMode` forced to NONE, which renders the full-width table, in
 * dark theme.
 */
@Preview(name = "Estaciones de cobro sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun CajasFisicasSinPanelPreview() {
    TiendaAppSaaSTheme(themePref = ThemeMode.DARK) {
        val listState = rememberLazyListState()
        AppLayoutProvider(windowSize = LayoutSize.WIDE) {
            SinPanelLayout(
                state = cajasEjemplo().copy(panelMode = CajaFisicaPanelMode.NONE),
                actions = cajasPreviewActions(),
                permisos = PermisosCajas(),
                listState = listState,
            )
        }
    }
}
