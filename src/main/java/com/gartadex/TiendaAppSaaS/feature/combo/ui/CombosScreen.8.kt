package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusProperties

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

@Composable
private fun CombosContentBody(
    state: CombosUiState,
    enEditor: Boolean,
    viewModel: CombosViewModel,
    unidadViewModel: UnidadMedidaViewModel,
    permisos: PermisosCombo
) {
    // Checked before the editor flag, so a denied permission hides both the editor and the list
    // even while editing.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            color = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            message = "No tienes el permiso necesario para ver los combos.",
            modifier = Modifier.fillMaxSize()
        )
        return
    }

    // The editor replaces the whole listing, header included, instead of sitting beside it.
    if (enEditor) {
        ComboFormPanel(
            state = state,
            viewModel = viewModel,
            unidadViewModel = unidadViewModel,
            modifier = Modifier.fillMaxSize()
        )
        return
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            )
    ) {
        Header(
            state = state,
            viewModel = viewModel,
            permisos = permisos
        )
        // The weight gives the table all the height left below the header, so the header always
        // stays visible.
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
            combosContentBoxBody(
                state = state,
                viewModel = viewModel,
                permisos = permisos
            )
        }
    }
}

@Composable
private fun SearchIcon(cs: ColorScheme) {
    // A null description marks the icon as decorative, so accessibility services skip it.
    AppIcon(
        icon = AppIcons.search,
        contentDescription = null,
        tint = cs.onSurfaceVariant
    )
}


@Composable
private fun PageSizeButton(
    state: CombosUiState,
    menuPagina: MutableState<Boolean>
) {
    AppToolbarButton(
        onClick = { menuPagina.value = true },
        contentDescription = "Seleccionar cantidad por página",
        text = state.pageSize.toString(),
        showDropdownIndicator = true
    )
}

private fun filtroTabLabel(tab: ComboFiltroTab): String = tab.label

private fun seleccionarCombo(viewModel: CombosViewModel, item: ComboListadoResponse) {
    // Only the id is passed, so selection keeps no copy of the row.
    viewModel.seleccionar(item.id)
}

@Composable
private fun BoxScope.ListadoBody(
    visibles: List<ComboListadoResponse>,
    state: CombosUiState,
    compacta: Boolean,
    viewModel: CombosViewModel
) {
    val selectedId = state.selectedId
    // Keyed on the view model so the click lambda keeps the same identity across recompositions,
    // and the table is not handed a new callback each time the state changes.
    val onItemClick = remember(viewModel) {
        { item: ComboListadoResponse -> seleccionarCombo(viewModel, item) }
    }

    CombosTabla(
        items = visibles,
        selectedId = selectedId,
        compacta = compacta,
        onItemClick = onItemClick,
        modifier = Modifier
            .fillMaxSize()
    )
}

// Rows are not focusable on their own.
private fun FocusProperties.disableRowFocus() {
    canFocus = false
}
