package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon

/**
 * Contenido principal: header + body.
 */
@Composable
private fun propiedadesContentBody(
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
) {
    // Only the start, end and bottom are padded; the top stays at zero.
    Column(
        Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge,
            ),
    ) {
        // The header is measured first at its natural height, so the weighted box below only gets
        // the remaining space.
        Header(state, actions, permisos)

        // weight(1f) gives this box whatever height the header leaves, and passing its scope lets
        // the body read the available width and height.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) { propiedadesContentBoxBody(abierto, panel, state, actions, permisos, this) }
    }
}

@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    // A null description marks the icon as decorative, so accessibility services skip it.
    AppIcon(
        imageVector = AppIcons.search,
        contentDescription = null,
        tint = cs.onSurfaceVariant,
    )
}

/**
 * Área del listado: muestra la tabla de propiedades.
 */
@Composable
private fun listadoBody(
    filtrados: List<PropiedadProductoResponse>,
    state: PropiedadesUiState,
    compacta: Boolean,
    permisos: PropiedadFilaPermisos,
    actions: PropiedadesActions,
    @Suppress("UNUSED_PARAMETER") recargaListaBox: BoxScope,
) {
    // Every row action passes only the row's id to the matching action.
    PropiedadesTabla(
        items = filtrados,
        selectedId = state.selectedId,
        compacta = compacta,
        permisos = permisos,
        // Ocupado mientras se cambia el estado o se verifica el uso de una propiedad.
        processing = state.cambiandoEstadoId != null || state.verificandoUsoId != null,
        onRowClick = { actions.abrir(it.id) },
        onEditar = { actions.editar(it.id) },
        onDesactivar = { actions.desactivar(it.id) },
        onReactivar = { actions.reactivar(it.id) },
        onEliminarFisico = { actions.eliminarFisico(it.id) },
        modifier = Modifier.fillMaxSize(),
    )
}
