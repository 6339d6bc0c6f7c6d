package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconosCatalogo

// Leading icon of a unit row, its preview, and the small state accessors and
// callbacks used by the selector overlay.
@Composable
fun UnidadMedidaLeadingIcon(icono: String?, nombre: String, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    Box(
        modifier = modifier
            .size(36.dp)
            .clip(AppTheme.shapes.large)
            .background(cs.secondaryContainer),
        contentAlignment = Alignment.Center
    ) {
        // A null or unknown icon name yields no vector, which triggers the letter fallback. An
        // empty nombre gives an empty badge.
        val vector = IconosCatalogo.obtener(icono)
        if (vector != null) {
            AppIcon(vector, contentDescription = null, modifier = Modifier.size(20.dp), tint = cs.onSecondaryContainer)
        } else {
            // No catalogue icon: fall back to the first letter of the name
            AppText(nombre.take(1).uppercase(), style = AppTheme.typography.titleMedium, color = cs.onSecondaryContainer, fontWeight = FontWeight.Bold)
        }
    }
}

/**
 * Only the preview tooling references this function, hence the unused suppression.
 */
@Suppress("unused")
@Preview(name = "Fila de unidad", widthDp = 460)
@Composable
private fun UnidadMedidaListItemPreview() {
    TiendaAppSaaSTheme {
        val cs = AppTheme.colorScheme
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cs.surfaceContainerHigh)
                .padding(horizontal = 16.dp, vertical = 6.dp),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            UnidadMedidaLeadingIcon(icono = "scale", nombre = "Kilogramo")
            Column(Modifier.weight(1f)) {
                AppText("Kilogramo", style = AppTheme.typography.bodyMedium, color = cs.onSurface)
                AppText("Peso · 1 kg",
                    style = AppTheme.typography.labelLarge,
                    color = cs.onSurfaceVariant
                )
            }
        }
    }
}

private fun readUiState(uiState: State<UnidadMedidaUiState>): UnidadMedidaUiState = uiState.value

private fun readQuery(query: MutableState<String>): String = query.value

private fun writeQuery(query: MutableState<String>, value: String) { query.value = value }

private fun readPermisoDenegado(permisoDenegado: MutableState<Boolean>): Boolean =
    permisoDenegado.value

private fun writePermisoDenegado(permisoDenegado: MutableState<Boolean>, value: Boolean) {
    permisoDenegado.value = value
}

private fun readConfirmar(confirmar: MutableState<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?>): Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>? =
    confirmar.value

private fun writeConfirmar(
    confirmar: MutableState<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?>,
    value: Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?
) {
    confirmar.value = value
}

private fun readMarcadaInicial(marcadaInicial: MutableState<Boolean>): Boolean =
    marcadaInicial.value

private fun writeMarcadaInicial(marcadaInicial: MutableState<Boolean>, value: Boolean) {
    marcadaInicial.value = value
}

internal fun readFocusedIndex(focusedIndex: MutableState<Int>): Int = focusedIndex.value

internal fun writeFocusedIndex(focusedIndex: MutableState<Int>, value: Int) { focusedIndex.value = value }

private fun readMenu(menu: MutableState<Boolean>): Boolean = menu.value

private fun writeMenu(menu: MutableState<Boolean>, value: Boolean) { menu.value = value }

private fun noOpSelect(it: UnidadMedidaComboResponse) {}

/**
 * onSelect runs first, then the confirm-mode selection is cleared, and only then is the overlay
 * dismissed.
 */
private fun selectAndDismiss(
    onSelect: (UnidadMedidaComboResponse) -> Unit,
    showConfirmButtons: Boolean,
    viewModel: UnidadMedidaViewModel,
    onDismissRequest: () -> Unit,
    u: UnidadMedidaComboResponse
) { onSelect(u); if (showConfirmButtons) viewModel.select(null); onDismissRequest() }

// Runs the action when allowed; otherwise raises the permission-denied notice
private fun runIfPermitted(
    permisoDenegado: MutableState<Boolean>,
    permitido: Boolean,
    accion: () -> Unit
) { if (permitido) accion() else writePermisoDenegado(permisoDenegado, true) }

/**
 * Every query edit in confirm mode also clears the view-model selection; focusedIndex is not
 * touched here.
 */
private fun onQueryChange(showConfirmButtons: Boolean, viewModel: UnidadMedidaViewModel, query: MutableState<String>, it: String) { writeQuery(query, it); if (showConfirmButtons) viewModel.select(null) }

private fun unidadKey(i: Int, u: UnidadMedidaComboResponse): Any = u.id

private fun unidadItems(
    filtered: List<UnidadMedidaComboResponse>,
    editable: Boolean,
    focusedIndex: MutableState<Int>,
    showConfirmButtons: Boolean,
    viewModel: UnidadMedidaViewModel,
    elegir: (UnidadMedidaComboResponse) -> Unit,
    onRequestEditar: (UnidadMedidaComboResponse) -> Unit,
    uiState: State<UnidadMedidaUiState>,
    foco: FocusRequester,
    conPermiso: (Boolean, () -> Unit) -> Unit,
    confirmar: MutableState<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>?>,
    lazyColumn: LazyListScope
) {
    // Rows are keyed by unit id, not position, so each id must appear once in filtered. Compose
    // rejects duplicate keys in a lazy list. The index argument is ignored.
    lazyColumn.itemsIndexed(items = filtered, key = { i, u -> unidadKey(i, u) }) { index, um ->
        UnidadMedidaListItem(
            um = um, editable = editable, focused = index == readFocusedIndex(focusedIndex),
            onClick = {
                if (showConfirmButtons) {
                    // In confirm mode a tap only focuses the row; the unit is chosen later through
                    // its confirm button.
                    writeFocusedIndex(focusedIndex, index)
                } else {
                    // Without confirm buttons a tap chooses the unit at once.
                    elegir(um)
                }
            },
            onLongClick = { onRequestEditar(um) },
            onEditClick = { onRequestEditar(um) },
            onToggleClick = {
                conPermiso(editable) {
                    // Deactivation is not run here; it stores a pending confirmation pair for the
                    // overlay to act on.
                    writeConfirmar(confirmar, ConfirmacionUnidad.Desactivar to um)
                }
            },
            onReactivarClick = { conPermiso(editable) { viewModel.activate(um.id) } }
        )
        // Confirm buttons appear only under the focused row and stay hidden while a delete is in
        // progress. A focused index of -1 matches no row, so no buttons show.
        if (index == readFocusedIndex(focusedIndex) && !readUiState(uiState).deleting) {
            // Dismissing clears the row focus (-1) and the view-model selection together, so the
            // list returns to its unselected state.
            UnidadMedidaConfirmButtons(onConfirm = { elegir(um) }, onDismiss = { writeFocusedIndex(focusedIndex, -1); viewModel.select(null) })
        }
    }
}
