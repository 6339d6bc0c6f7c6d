package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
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
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.iconos.IconosCatalogo

//#region previews parte 1

@Preview(name = "Fila de departamento", widthDp = 460)
@Composable
private fun DepartamentoListItemPreview() {
    TiendaAppSaaSTheme {
        DepartamentoListItem(item = DepartamentoSelectorPreviewData.tecnologia(), queryActual = "Tec", seleccionado = true, enFoco = true, editable = true, onClick = { it }, onRequestEditar = { it }, onRequestAsignarPropiedades = { it })
    }
}

//#endregion

//#region fragmentos reutilizables

@Composable
fun DepartamentoLeadingIcon(icono: String?, nombre: String, modifier: Modifier = Modifier) {
    val cs = AppTheme.colorScheme
    Box(modifier = modifier
        .size(36.dp)
        .clip(AppTheme.shapes.large)
        .background(cs.secondaryContainer), contentAlignment = Alignment.Center) {
        val vector = IconosCatalogo.obtener(icono)

        // With no catalog icon for the name, including a null one, the initial is shown instead.
        // An empty nombre leaves the box blank.
        if (vector != null) {
            AppIcon(vector, null, modifier = Modifier.size(20.dp), tint = cs.onSecondaryContainer)
        } else {
            // Sin icono de catálogo: se muestra la inicial del nombre
            AppText(nombre.take(1).uppercase(), color = cs.onSecondaryContainer, fontWeight = FontWeight.Bold, style = AppTheme.typography.titleMedium)
        }
    }
}

//#endregion

//#region acciones del panel

private fun elegirDepartamento(onSelect: (DepartamentoSimpleResponse) -> Unit, showConfirmButtons: Boolean, viewModel: DepartamentoViewModel, onDismissRequest: () -> Unit, dep: DepartamentoSimpleResponse) { onSelect(dep); if (showConfirmButtons) viewModel.select(null); onDismissRequest() }
/**
 * In confirm mode every query edit clears the pending selection, so confirming needs a fresh pick
 * from the new results.
 */
private fun alCambiarQuery(query: MutableState<String>, showConfirmButtons: Boolean, viewModel: DepartamentoViewModel, it: String) { query.value = it; if (showConfirmButtons) viewModel.select(null) }
/**
 * When not permitted, the action never runs and the denial flag is raised. Nothing here lowers it
 * again.
 */
private fun permisoGate(permisoDenegado: MutableState<Boolean>, permitido: Boolean, accion: () -> Unit) { if (permitido) accion() else permisoDenegado.value = true }

//#endregion

//#region fragmentos de listado
private fun departamentoKey(i: Int, d: DepartamentoSimpleResponse): Any = d.id

/**
 * In confirm mode a click only marks the row in the view model and waits for confirmation.
 * Otherwise it selects the row and closes at once. Focus is stored by index, so it refers to a
 * different row once the filter changes.
 */
private fun LazyListScope.departamentoItems(
    filtered: List<DepartamentoSimpleResponse>,
    editable: Boolean,
    focusedIndex: MutableState<Int>,
    showConfirmButtons: Boolean,
    viewModel: DepartamentoViewModel,
    elegir: (DepartamentoSimpleResponse) -> Unit,
    onRequestEditar: (DepartamentoSimpleResponse) -> Unit,
    onRequestAsignarPropiedades: (DepartamentoSimpleResponse) -> Unit,
    uiState: State<DepartamentoUiState>,
    foco: FocusRequester,
    conPermiso: (Boolean, () -> Unit) -> Unit,
    confirmar: MutableState<Pair<ConfirmacionDepartamento, DepartamentoSimpleResponse>?>,
) {
    // Rows are keyed by id and the index is ignored, so two entries with the same id in the
    // filtered list would make the lazy list throw.
    itemsIndexed(filtered, key = ::departamentoKey) { index, departamento ->
        DepartamentoListItem(
            item = departamento,
            queryActual = uiState.value.query,
            seleccionado = uiState.value.selected?.id == departamento.id,
            enFoco = focusedIndex.value == index,
            editable = editable,
            onClick = {
                focusedIndex.value = index
                if (showConfirmButtons) viewModel.select(it) else elegir(it)
                foco.requestFocus()
            },
            onRequestEditar = { conPermiso(editable) { onRequestEditar(it) } },
            onRequestAsignarPropiedades = { conPermiso(editable) { onRequestAsignarPropiedades(it) } },
        )
    }
}
//#endregion
