package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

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
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoKpisResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.PrestamoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDataTable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTableCarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTablePaginacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.textoRango
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla
import kotlinx.datetime.LocalDate

@Composable
private fun ColumnScope.Listado(
    state: PrestamosUiState,
    actions: PrestamosActions,
    puedeCrear: Boolean,
) {
    // Any open side panel (every mode except NONE) narrows the KPIs, the shimmer and the table
    // columns together.
    val compacta = state.panelMode != PrestamoPanelMode.NONE
    PrestamoKpisRow(
        state.kpis,
        compacto = compacta,
        modifier = Modifier.padding(Dimens.spaceMedium),
    )
    FiltrosActivos(state, actions)

    // Once data has loaded, an error shows as a banner above the table instead of replacing it, so
    // the rows already shown stay visible while the retry runs.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            mensaje = state.error!!,
            onReintentar = actions.refresh,
            reintentando = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }

    val visibles = state.itemsVisibles
    when {
        // This branch must come before the shimmer one: if it did not, a failed first load would
        // match !cargado and show the placeholder forever instead of the error.
        !state.cargado && state.error != null -> ErrorStateView(
            message = state.error!!,
            onRetry = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )
        // One shimmer row per page slot, so the placeholder is as tall as a full page.
        !state.cargado -> ShimmerTabla(
            filas = state.pageSize,
            columnas = columnasShimmerPrestamo(compacta),
            modifier = Modifier.fillMaxSize(),
        )
        // A search with no results is checked before the general empty case, so the message names
        // the trimmed search text instead of offering to create or clear filters.
        visibles.isEmpty() && state.busqueda.isNotBlank() -> EmptyStateView(
            icon = AppIcons.accountBalanceWallet,
            title = "Sin resultados",
            description = "No hay préstamos que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize(),
        )
        visibles.isEmpty() -> EmptyStateView(
            icon = AppIcons.accountBalanceWallet,
            title = "Sin préstamos en esta vista",
            description = "",
            actionLabel = when {
                // Clearing filters wins over creating; onAction below uses the same order so the
                // label and its callback always match, and both are null when neither applies.
                state.hayFiltrosAplicados -> "Quitar filtros"
                puedeCrear -> "Nuevo préstamo"
                else -> null
            },
            onAction = when {
                state.hayFiltrosAplicados -> actions.limpiarFiltros
                puedeCrear -> actions.nuevoPrestamo
                else -> null
            },
            modifier = Modifier.fillMaxSize(),
        )
        else -> {
            // weight(1f) gives the table the remaining height, keeping the counter and pagination
            // row below it on screen.
            RecargaListaBox(
                recargando = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                // Errors are already handled by the branches above, so the table only receives the
                // loading flag.
                AppDataTable(
                    columns = Columnas(compacta),
                    items = visibles,
                    rowKey = { it.id },
                    onRowClick = actions.abrir,
                    modifier = Modifier.fillMaxSize(),
                    carga = AppTableCarga(
                        loading = state.isLoading,
                        error = null,
                        onReintentar = null,
                        emptyMessage = null,
                        onPrimaryAction = null,
                    ),
                    paginacion = AppTablePaginacion(
                        paginaIndex = state.page.number,
                        paginaSize = state.pageSize,
                        contentSize = visibles.size,
                        totalElementos = state.page.totalElements,
                        totalPaginas = state.page.totalPages,
                        pageSizesSize = PAGE_SIZES,
                        cambiandoPagina = state.isLoading,
                        onPageSize = actions.cambiarTamanio,
                        onPaginaAnterior = { actions.cargarPagina(state.page.number - 1) }.takeIf { state.page.number > 0 },
                        onPaginaSiguiente = { actions.cargarPagina(state.page.number + 1) }.takeIf { state.page.number + 1 < state.page.totalPages },
                    ),
                )
            }
            // Contador de registros y paginación.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    textoRango(state.page, "préstamos"),
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    style = AppTheme.typography.labelMedium,
                )
                // The pager takes the width left over after the single-line counter.
                AppPagination(
                    pageIndex = state.page.number,
                    totalPages = state.page.totalPages,
                    loading = state.isLoading,
                    onPageChange = actions.cargarPagina,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// Datos de ejemplo para los previews.

internal fun prestamosEjemplo(): PrestamosUiState {
    // A fixed date keeps the preview output the same on every render.
    val hoy = LocalDate(2026, 10, 25)
    val filas = listOf(
        PrestamoResumenResponse(
            id = 1, numeroPrestamo = "PRE-20260714-000012", direccion = "COBRAR", origenTipo = "PERSONA", acreedorNombre = "María González Alvarado",
            montoTotal = Decimal("2000.00"), montoPagado = Decimal("800.00"), montoPendiente = Decimal("1200.00"), estado = "PARCIAL",
            fechaPrestamo = "2026-06-01", fechaVencimiento = "2026-08-01",
        ),
        PrestamoResumenResponse(
            id = 2, numeroPrestamo = "PRE-20260801-000013", direccion = "PAGAR", origenTipo = "PERSONA", acreedorNombre = "Juan Pérez",
            montoTotal = Decimal("3200.00"), montoPagado = Decimal("0"), montoPendiente = Decimal("3200.00"), estado = "PENDIENTE",
            fechaPrestamo = "2026-08-01",
        ),
        PrestamoResumenResponse(
            id = 3, numeroPrestamo = "PRE-20260902-000014", direccion = "COBRAR", origenTipo = "EMPLEADO", acreedorNombre = "Carlos Ruiz",
            montoTotal = Decimal("500.00"), montoPagado = Decimal("500.00"), montoPendiente = Decimal("0.00"), estado = "PAGADO",
            fechaPrestamo = "2026-09-02",
        ),
    )
    // patrimonioNeto equals saldoCobrarTotal minus saldoPagarTotal: 12450.75 − 3200.00 = 9250.75.
    val kpis = PrestamoKpisResponse(
        saldoCobrarTotal = Decimal("12450.75"),
        saldoPagarTotal = Decimal("3200.00"),
        patrimonioNeto = Decimal("9250.75"),
        prestamosAbiertos = 7,
        vencidosNoPagados = 2,
    )
    // totalElements matches the three rows and totalPages is 1, so both page-step callbacks become
    // null. selectedId 1 is the first row, and the DETALLE panel forces the compact layout.
    return PrestamosUiState(
        cargado = true,
        page = PageResponse(content = filas, totalElements = 3, totalPages = 1, size = 20, empty = false),
        kpis = kpis,
        direccionFiltro = null,
        estadoFiltro = null,
        fechaRegistroFiltro = hoy,
        selectedId = 1,
        panelMode = PrestamoPanelMode.DETALLE,
        detalle = prestamoDetalleEjemplo(),
    )
}

@Preview(name = "Préstamos", widthDp = 1280, heightDp = 800)
@Composable
private fun PrestamosPreview() {
    TiendaAppSaaSTheme {
        PrestamosContent(prestamosEjemplo(), PrestamosActions(), puedeCrear = true)
    }
}

@Preview(name = "Préstamos sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun PrestamosSinPanelPreview() {
    TiendaAppSaaSTheme {
        // Closing the panel and dropping the detail shows the full-width columns.
        PrestamosContent(prestamosEjemplo().copy(panelMode = PrestamoPanelMode.NONE, detalle = null), PrestamosActions(), puedeCrear = true)
    }
}
