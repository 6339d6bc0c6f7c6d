package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoader
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

@Composable
fun MovimientoHistorialPanel(
    state: FuentesUiState,
    callbacks: HistorialCallbacks,
    puedeNuevo: Boolean,
    puedeAnular: Boolean,
    hoy: LocalDate,
    modifier: Modifier = Modifier,
) {
    val h = state.historial
    // Saveable, so an open filter dialog survives configuration changes.
    val showFilters = rememberSaveable { mutableStateOf(false) }
    // Fecha que se está eligiendo en los pickers ("desde"/"hasta"/null = ninguno).
    var eligiendo by rememberSaveable { mutableStateOf<String?>(null) }

    Column(
        modifier = modifier.fillMaxSize(),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppButton(onClick = { eligiendo = "desde" }) {
                AppText("Desde")
            }
            AppButton(onClick = { eligiendo = "hasta" }) {
                AppText("Hasta")
            }
            // Highlighted and counted only when at least one filter is active; zero shows the bare
            // label.
            AppFilterChip(
                selected = state.filtrosActivos > 0,
                onClick = { showFilters.value = true },
                label = {
                    AppText(
                        if (state.filtrosActivos > 0) "Filtros · ${state.filtrosActivos}"
                        else "Filtros",
                    )
                },
            )
        }

        LazyColumn(modifier = Modifier.fillMaxSize()) {
            // Keys come from movimiento ids, so ids must be unique in the list; LazyColumn rejects
            // duplicate keys.
            items(h.movimientos, key = { it.id }) { movimiento ->
                MovimientoItem(movimiento, puedeAnular, callbacks)
            }
            if (h.isLoadingMore) {
                // This fixed key must never equal a movimiento id.
                item(key = "cargando-mas") {
                    AppLoader()
                }
            }
        }
    }

    if (showFilters.value) {
        // Remembered only while the dialog is shown, so each opening starts from the applied
        // filters and dismissing drops unapplied toggles. Plain remember, so a recreated activity
        // reopens the dialog with the applied filters, not the edits.
        var draft by remember { mutableStateOf(state.filters.origenesFiltro) }
        MovimientoFiltroDialog(
            draft = draft,
            onToggle = { origen -> draft = if (origen in draft) draft - origen else draft + origen },
            onApply = {
                callbacks.onFiltros(draft)
                showFilters.value = false
            },
            onDismiss = { showFilters.value = false },
        )
    }

    // The picker is cleared before the callback runs. Any field other than "desde" is sent to
    // onHasta.
    eligiendo?.let { campo ->
        AppDatePickerDialog(
            onConfirm = { fecha ->
                eligiendo = null
                if (campo == "desde") callbacks.onDesde(fecha) else callbacks.onHasta(fecha)
            },
            onDismiss = { eligiendo = null },
            hoy = hoy,
        )
    }
}

// Diálogo de filtros por origen: un chip por origen y el botón de aplicar con el
// contador de orígenes marcados.
@OptIn(ExperimentalLayoutApi::class)
@Composable
private fun MovimientoFiltroDialog(
    draft: Set<OrigenFiltro>,
    onToggle: (OrigenFiltro) -> Unit,
    onApply: () -> Unit,
    onDismiss: () -> Unit,
) {
    Dialog(onDismissRequest = onDismiss) {
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            FlowRow(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // One chip per OrigenFiltro entry, in declaration order.
                OrigenFiltro.entries.forEach { origen ->
                    AppFilterChip(
                        selected = origen in draft,
                        onClick = { onToggle(origen) },
                        label = { AppText(origen.etiqueta) },
                    )
                }
            }
            // An empty selection is still applied, passing an empty set to onFiltros.
            AppButton(onClick = onApply) {
                AppText(
                    if (draft.isEmpty()) "Aplicar filtros"
                    else "Aplicar filtros (${draft.size})",
                )
            }
        }
    }
}
