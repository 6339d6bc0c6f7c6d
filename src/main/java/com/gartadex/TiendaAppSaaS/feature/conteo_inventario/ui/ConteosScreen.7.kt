package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

// Body of the conteos content, the header's icon and menu button content, and the
// listing content. Uses these members declared elsewhere in this file:
// private fun Header(state: ConteosUiState, actions: ConteosActions, permisos: ConteoPermisos)
// private fun setMenuPaginaVisible(menuPagina: MutableState<Boolean>, visible: Boolean)
// private fun conteosContentConstraints(abierto: Boolean, panel: @Composable (Modifier) -> Unit, state: ConteosUiState, actions: ConteosActions, permisos: ConteoPermisos, scope: BoxWithConstraintsScope)
@Composable
private fun ConteosContentBody(state: ConteosUiState, panel: @Composable (Modifier) -> Unit, actions: ConteosActions, permisos: ConteoPermisos, abierto: Boolean) {
    // Permission denial is checked before form mode, so without permission neither the form panel
    // nor the listing is ever composed.
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            iconTint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            message = "No tienes el permiso necesario para ver los conteos de inventario.",
            modifier = Modifier.fillMaxSize(),
        )
        return
    }
    // In form mode the panel replaces the header and listing entirely and gets the whole area,
    // with padding on all four sides.
    if (state.enFormulario) {
        panel(Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge))
        return
    }
    Column(
        modifier = Modifier.fillMaxSize().padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Header(state, actions, permisos)
        // weight(1f) gives this box the height left under the header, and its constraints let
        // conteosContentConstraints lay out the listing and panel by the space available.
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            conteosContentConstraints(abierto, panel, state, actions, permisos, this)
        }
    }
}

@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant)
}

@Composable
private fun headerMenuButton(state: ConteosUiState, menuPagina: MutableState<Boolean>) {
    // The click only opens the page-size menu. The suffix shows the current page size.
    AppToolbarButton(
        onClick = { setMenuPaginaVisible(menuPagina, true) },
        contentDescription = "Seleccionar cantidad por página",
        suffixText = state.pageSize.toString(),
        dropdown = true,
    )
}

// ── Listado ────────────────────────────────────────────────────────────────

private fun listadoEtiqueta(it: ConteoFiltroTab): String = it.label

@Composable
private fun BoxScope.listadoContenido(visibles: List<ConteoInventario>, state: ConteosUiState, compacta: Boolean, permisos: ConteoPermisos, actions: ConteosActions) {
    // The actions column depends on puedeVerResumen, while editing depends separately on
    // puedeRegistrar, so actions can show with editing off.
    ConteosTabla(
        rows = visibles,
        selectedId = state.selectedId,
        compacta = compacta,
        mostrarAcciones = permisos.puedeVerResumen,
        puedeEditar = permisos.puedeRegistrar,
        onAbrir = actions.abrirDesdeLista,
        onVerDetalle = actions.verDetalle,
        onEditar = actions.registrar,
        modifier = Modifier.fillMaxSize(),
    )
}
