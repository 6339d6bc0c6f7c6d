package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSegmentedTabs
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu

// Header row: a date button, the own-user tabs, the status filter menu and the refresh button.
@Composable
private fun EncabezadoTracking(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    onFecha: () -> Unit,
) {
    // Menu open state lives only in this composable, not in TrackingUiState; remember keeps it
    // across recompositions.
    var menuEstado by remember { mutableStateOf(false) }
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
    ) {
        AppToolbarButton(
            label = state.fechaEtiqueta,
            onClick = onFecha,
            contentDescription = "Elegir fecha",
            leadingIcon = AppIcons.CalendarToday,
        )
        // true means only the current user's orders, false the whole store.
        AppSegmentedTabs(
            opciones = listOf(true, false),
            seleccion = state.soloMiUsuario,
            etiqueta = { if (it) "Mis pedidos" else "Toda la tienda" },
            onSeleccion = acciones.onSoloMiUsuario,
        )
        // The Box anchors the dropdown to the status button so the menu opens beside it rather
        // than at the row's edge.
        Box {
            // Shows the chosen status label, or "Estado" with toggled off when the filter is null.
            AppToolbarButton(
                label = state.estadoFiltro?.let(::etiquetaChipEstado) ?: "Estado",
                onClick = { menuEstado = true },
                contentDescription = "Filtrar por estado",
                hasDropdown = true,
                toggled = state.estadoFiltro != null,
            )
            AppDropdownMenu(
                expanded = menuEstado,
                onDismissRequest = { menuEstado = false },
                options = buildList {
                    add(
                        AppMenuOption(
                            text = "Todos",
                            onClick = { acciones.onEstado(null) },
                            selected = state.estadoFiltro == null,
                        ),
                    )
                    ESTADOS_FILTRO_TRACKING.forEach { estado ->
                        add(
                            AppMenuOption(
                                text = etiquetaChipEstado(estado),
                                onClick = { acciones.onEstado(estado) },
                                selected = state.estadoFiltro == estado,
                            ),
                        )
                    }
                },
            )
        }
        // The weighted spacer takes the leftover width, pushing refresh to the row's far end.
        Spacer(Modifier.weight(1f))
        // Disabled while isLoading, so no new refresh starts during a load.
        AppToolbarButton(
            onClick = acciones.onRefresh,
            contentDescription = "Recargar (F5)",
            leadingIcon = AppIcons.Refresh,
            enabled = !state.isLoading,
        )
    }
}
