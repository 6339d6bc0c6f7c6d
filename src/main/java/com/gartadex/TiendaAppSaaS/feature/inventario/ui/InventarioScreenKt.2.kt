package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import kotlinx.datetime.LocalDate

/** Listado con su barra de paginación; las acciones operan sobre el ítem de la fila. */
@Composable
private fun ColumnScope.Listado(state: InventarioUiState, actions: InventarioActions) {
    // An open ficha switches the table to compact columns; the shimmer uses the same flag so
    // placeholder columns match the real ones.
    val compacta = state.ficha != null
    // Error de recarga con datos ya cargados: aviso en línea sobre el listado
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            state.error,
            actions.refresh,
            state.isLoading,
            Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    val visibles = state.itemsVisibles
    // Order matters: the first matching branch wins, so warehouse permission, loading and
    // emptiness are resolved before any inventory state, and an inventory error or shimmer never
    // shows while the warehouse list itself is unavailable.
    when {
        state.bodegasDenegado -> StateViewContent(
            AppIcons.Lock,
            AppTheme.colorScheme.error,
            "Acceso restringido",
            "No tienes el permiso necesario para ver las bodegas.",
            Modifier.fillMaxSize(),
        )
        !state.bodegasCargadas && state.bodegasError != null -> ErrorStateView(
            mensaje = state.bodegasError,
            onReintentar = actions.reintentarBodegas,
            modifier = Modifier.fillMaxSize(),
        )
        // Same shimmer shape as the inventory load below, so the placeholder does not jump when
        // warehouses finish and inventory starts loading.
        !state.bodegasCargadas -> ShimmerTabla(
            state.pageSize,
            columnasShimmerInventario(compacta),
            Modifier.fillMaxSize(),
            InicioFilaShimmer.MINIATURA,
        )
        state.bodegas.isEmpty() -> EmptyStateView(
            AppIcons.Warehouse,
            "No hay bodegas registradas",
            "Registra una bodega para gestionar tus almacenes y ubicaciones.",
            modifier = Modifier.fillMaxSize(),
        )
        !state.cargado && state.error != null -> ErrorStateView(
            mensaje = state.error,
            onReintentar = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )
        !state.cargado -> ShimmerTabla(
            state.pageSize,
            columnasShimmerInventario(compacta),
            Modifier.fillMaxSize(),
            InicioFilaShimmer.MINIATURA,
        )
        // An empty page means the selected warehouse has no stock at all, which is told apart from
        // a search that matched nothing.
        state.page.content.isEmpty() -> EmptyStateView(
            AppIcons.Inventory2,
            "Sin stock en esta bodega",
            "No hay productos con existencia en la bodega seleccionada.",
            modifier = Modifier.fillMaxSize(),
        )
        // Reached only when the page has rows but none pass the search, so this message is about
        // the filter, not about stock.
        visibles.isEmpty() -> EmptyStateView(
            AppIcons.Inventory2,
            "Sin resultados",
            "No hay productos que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize(),
        )
        else -> {
            // weight(1f) gives the table the leftover height, keeping the pagination row pinned
            // below it.
            RecargaListaBox(state.isLoading, Modifier.weight(1f)) {
                InventarioTabla(visibles, state, compacta, actions)
            }
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    textoRango(state.page, "productos"),
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = AppTheme.typography.labelMedium,
                )
                // Takes the remaining width after the range text.
                AppPagination(
                    state.page.number,
                    state.page.totalPages,
                    state.isLoading,
                    actions.cargarPagina,
                    Modifier.weight(1f),
                )
            }
        }
    }
}

/** Vista previa con datos de demo (sin red). */
internal fun inventarioEjemplo(): InventarioUiState {
    val bodegas = listOf(
        BodegaResumenResponse(
            id = 1, codigo = "BOD-01", nombre = "Tienda principal",
            tipo = "SALA_VENTAS", activa = true, esDefault = true,
        ),
        BodegaResumenResponse(
            id = 2, codigo = "BOD-02", nombre = "Almacén central",
            tipo = "ALMACEN", activa = true,
        ),
    )
    val stock = stockEjemplo()
    return InventarioUiState(
        hoy = LocalDate(2026, 11, 7),
        bodegasCargadas = true,
        bodegaSeleccionadaId = 1L,
        page = PageResponse(
            content = stock, totalElements = 3L, totalPages = 1,
            size = 20, empty = false,
        ),
        cargado = true,
        bodegas = bodegas,
    )
}

@Preview(name = "Inventario", widthDp = 1280, heightDp = 800)
@Composable
private fun InventarioPreview() {
    TiendaAppSaaSTheme {
        Inventario(state = inventarioEjemplo(), actions = InventarioActions())
    }
}

/**
 * Covers the dark theme and permitirGestion = false together.
 */
@Preview(name = "Inventario sin panel oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun InventarioSinPanelPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Inventario(
            state = inventarioEjemplo().copy(permitirGestion = false),
            actions = InventarioActions(),
        )
    }
}
