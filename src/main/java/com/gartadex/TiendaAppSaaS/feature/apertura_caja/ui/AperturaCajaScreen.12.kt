package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import kotlin.ranges.coerceIn

// Splits the cash-register area into a main column and an optional side panel for the active shift.
@Composable
private fun BoxWithConstraintsScope.EstacionesLayout(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    conSupervision: Boolean,
    conCaja: Boolean
) {
    // Side panel takes 45% of the available width, clamped to the detail-panel limits.
    val anchoPanel = (maxWidth * 0.45f).coerceIn(
        Dimens.VentasDetalleMinWidth,
        Dimens.VentasDetalleMaxWidth
    )

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // This column takes whatever width is left after the panel and spacing. With nothing
        // selected, it fills the whole row.
        Box(modifier = Modifier.weight(1f).fillMaxHeight()) {
            when {
                // The error shows only until the first load finishes. Once cargado is true, a
                // leftover errorCajas no longer hides the list. The retry callback is remembered
                // per viewModel, so recomposition passes the same instance.
                !state.cargado && state.errorCajas != null -> ErrorStateView(
                    message = state.errorCajas,
                    onRetry = remember(viewModel) { viewModel::cargarTodo },
                    modifier = Modifier.fillMaxSize()
                )
                // This check comes after the error branch, so a failed first load shows the error
                // rather than a spinner.
                !state.cargado -> LoadingStateView(modifier = Modifier.fillMaxSize())
                state.cajas.isEmpty() -> EmptyStateView(
                    icon = AppIcons.PointOfSale,
                    title = "Sin cajas disponibles",
                    subtitle = "No hay cajas físicas activas configuradas.",
                    modifier = Modifier.fillMaxSize()
                )
                else -> BoxWithConstraints(modifier = Modifier.fillMaxSize()) { EstacionesListContent(state, viewModel, conSupervision, conCaja) }
            }
        }
        // The side panel exists only while a register is selected.
        if (state.cajaSeleccionadaId != null) {
            AppElevatedCard(
                modifier = Modifier.width(anchoPanel).fillMaxHeight()
            ) {
                TurnoActivoPanel(state, viewModel)
            }
        }
    }
}
