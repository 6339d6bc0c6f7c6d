package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.bodega.data.remote.response.BodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.ui.TransProductoUi
import com.gartadex.TiendaAppSaaS.feature.transferencia.model.TransferenciaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.mostrarItem
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

private fun estadoFormulario(
    modo: TransferenciaPanelMode,
    form: TransferenciaFormState,
) = TransferenciasUiState(
    modo = modo,
    bodegas = bodegasEjemplo,
    form = form,
)

/**
 * The previews render with no warehouses to choose from.
 */
private val bodegasEjemplo = emptyList<BodegaResumenResponse>()

@Preview(name = "Nueva transferencia con ítems", widthDp = 1280, heightDp = 760)
@Composable
private fun FormularioPreview() {
    TiendaAppSaaSTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            TransferenciaFormPanel(
                state = estadoFormulario(TransferenciaPanelMode.NUEVA, formularioVisual()),
                callbacks = cbVisual,
                onVolver = {},
            )
        }
    }
}

@Preview(name = "Buscador de producto oscuro", widthDp = 1280, heightDp = 760)
@Composable
private fun BuscadorOscuroPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            TransferenciaFormPanel(
                state = estadoFormulario(
                    TransferenciaPanelMode.NUEVA,
                    TransferenciaFormState(tipo = TipoTransferencia.POR_UNIDAD, hayMultiplesBodegas = true),
                ),
                callbacks = cbVisual,
                onVolver = {},
            )
        }
    }
}

@Preview(name = "Nueva transferencia vacía con error", widthDp = 1280, heightDp = 760)
@Composable
private fun FormularioErrorPreview() {
    TiendaAppSaaSTheme {
        Surface(modifier = Modifier.fillMaxSize(), color = MaterialTheme.colorScheme.surface) {
            TransferenciaFormPanel(
                state = estadoFormulario(
                    TransferenciaPanelMode.NUEVA,
                    formularioVisual().copy(error = "Elige una bodega origen"),
                ),
                callbacks = cbVisual,
                onVolver = {},
            )
        }
    }
}

// Moves the product focus to the clamped position and scrolls the list so it is visible.
private fun moverFoco(
    filtrados: List<TransProductoUi>,
    scope: CoroutineScope,
    focoState: MutableState<Int>,
    listState: LazyListState,
    destino: Int,
) {
    // Required, because with no items lastIndex is -1 and coerceIn(0, -1) throws
    // IllegalArgumentException.
    if (filtrados.isEmpty()) return
    var foco by focoState
    // Out-of-range targets snap to the ends: with 5 items, -1 becomes 0 and 7 becomes 4.
    foco = destino.coerceIn(0, filtrados.lastIndex)
    // The scroll uses the clamped value, so it never targets a missing row.
    scope.launch { listState.mostrarItem(foco) }
}

// Before saving, switches to the tab that still needs input: header when the warehouses are
// missing or equal, items when there are no lines.
private fun guardarFormulario(
    form: TransferenciaFormState,
    callbacks: TransferenciaFormCallbacks,
    tabState: MutableState<Int>,
) {
    var tab by tabState
    // With valid, distinct warehouses and at least one line, the current tab is left as it is.
    if (form.origenId != null && form.destinoId != null && form.origenId != form.destinoId) {
        if (form.lineas.isEmpty()) {
            // Index 1 is the items tab and index 0 is the header, matching etiquetaTab.
            tab = 1
        }
    } else {
        tab = 0
    }
    // Runs in every case; switching tabs only shows where input is missing and does not block the
    // save.
    callbacks.onGuardar()
}

/**
 * Index 0 is the header and any other index is items. The count appears only when there are lines,
 * e.g. "Ítems (3)".
 */
private fun etiquetaTab(form: TransferenciaFormState, indice: Int): String =
    if (indice == 0) {
        "Encabezado"
    } else if (form.lineas.isNotEmpty()) {
        "Ítems (${form.lineas.size})"
    } else {
        "Ítems"
    }

private fun seleccionarTab(tabState: MutableState<Int>, indice: Int) {
    var tab by tabState
    tab = indice
}
