package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTableRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// This excerpt of the analytics panel screen holds the financial list section: the table header,
// the loading shimmer, the empty message, the detail list and the pagination.
// Used here, declared in other parts:
//   fun ErrorPanelSeccion(message: String, retry: () -> Unit, loading: Boolean)
//   private fun listaFinancieraLazyList(ventas: Boolean, state: PanelAnaliticoUiState, weights: List<Float>, actions: PanelAnaliticoActions, numericColumns: Set<Int>, scope: LazyListScope)
@Composable
private fun ListaFinanciera(
    state: PanelAnaliticoUiState,
    actions: PanelAnaliticoActions,
) {
    val ventas = state.tab == HeroTab.VENTAS

    // Pesos y columnas numéricas por tabla.
    val pesos = if (ventas) listOf(1.2f, 0.7f, 1.6f, 1.4f, 1.4f) else listOf(1.2f, 3f, 1.5f)
    // Indices are zero-based into pesos and headers: 3 and 4 are Total and Ganancia for ventas,
    // and 2 is Monto for gastos.
    val numericas = if (ventas) setOf(3, 4) else setOf(2)

    // Only the active tab's page is checked, so the other tab's data never affects this message.
    val empty = if (ventas) state.ventas.content.isEmpty() else state.gastos.content.isEmpty()

    Column(
        modifier            = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        // Each header list must have the same length as pesos (5 or 3), since both describe the
        // same columns.
        val headers = if (ventas) listOf("Fecha", "Venta", "Cliente", "Total", "Ganancia")
                      else        listOf("Fecha", "Descripción", "Monto")
        AppTableRow(headers, pesos, isHeader = true, numericColumns = numericas)

        // weight(1f) gives the body whatever height is left, which keeps the pagination at the
        // bottom. Clipping keeps the list and shimmer from drawing over the header or pagination.
        Box(
            Modifier
                .weight(1f)
                .fillMaxWidth()
                .clipToBounds(),
        ) {
            // The branch order matters: an error wins over loading, and loading is checked before
            // empty so the empty message does not show while a page is still loading.
            when {
                // Retry reloads the current page rather than resetting to the first one.
                state.detalleError != null -> ErrorPanelSeccion(
                    message = state.detalleError,
                    retry   = { actions.pagina(state.paginaActual) },
                    loading = state.isLoadingDetalle,
                )
                state.isLoadingDetalle -> Column(
                    modifier            = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                ) {
                    repeat(4) { ShimmerBlock(height = Dimens.controlHeight) }
                }
                empty -> Box(
                    modifier         = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.Center,
                ) {
                    AppText(
                        text  = if (ventas) "Sin ventas en este rango" else "Sin gastos en este rango",
                        color = AppTheme.colorScheme.onSurfaceVariant,
                    )
                }
                // The list is rebuilt whenever the tab, page or detail period changes.
                else -> key(state.tab, state.paginaActual, state.detallePeriodo) {
                    LazyColumn(modifier = Modifier.fillMaxSize()) {
                        listaFinancieraLazyList(
                            ventas         = ventas,
                            state          = state,
                            weights        = pesos,
                            actions        = actions,
                            numericColumns = numericas,
                            scope          = this,
                        )
                    }
                }
            }
        }

        // Pagination stays visible in every branch, including error and empty.
        AppPagination(
            currentPage     = state.paginaActual,
            totalPages      = if (ventas) state.ventas.totalPages else state.gastos.totalPages,
            isLoading       = state.isLoadingDetalle,
            onPageSelect    = actions.pagina,
        )
    }
}
