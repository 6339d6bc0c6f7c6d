package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

// Cuerpo de la pantalla de clientes: aviso de acceso restringido o
// cabecera, avisos de exportación y el bloque tabla+panel.
@Composable
private fun ClientesContentBody(
    state: ClienteUiState,
    actions: ClientesActions,
    permisos: PermisosClientes,
    abierto: Boolean,
    panel: @Composable (BoxWithConstraintsScope) -> Unit
) {
    if (state.permisoDenegado) {
        StateViewContent(
            icon = AppIcons.lock,
            tint = AppTheme.colorScheme.error,
            title = "Acceso restringido",
            message = "No tienes el permiso necesario para ver los clientes.",
            modifier = Modifier.fillMaxSize()
        )
        // Returning here skips the header, the export banners and the table, so no client data or
        // actions show without the permission.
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
        // Los avisos y la cabecera ocupan su altura natural; el bloque
        // tabla+panel toma el resto mediante un Box con peso.
        Header(state = state, actions = actions, permisos = permisos)
        // With no pending export notice nothing is drawn, not even the spacer below the banner.
        state.exportAviso?.let { aviso ->
            when (aviso) {
                is AvisoArchivo.Listo -> AppAvisoBanner(
                    visible = true,
                    texto = aviso.nombre,
                    onCerrar = actions.cerrarAvisoExportacion,
                    titulo = "Archivo listo"
                )
                is AvisoArchivo.Error -> AppAvisoBanner(
                    visible = false,
                    texto = aviso.mensaje,
                    onCerrar = actions.cerrarAvisoExportacion
                )
            }
            Spacer(modifier = Modifier.height(Dimens.spaceMedium))
        }
        BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
            // The scope is passed on so the table and panel can size themselves from this box's
            // maxWidth and maxHeight.
            ClientesContentBoxContent(abierto, panel, state, actions, permisos, this@BoxWithConstraints)
        }
    }
}


@Composable
private fun HeaderSearchIcon(cs: androidx.compose.material3.ColorScheme) {
    // A null description marks the icon as decorative, so screen readers skip it.
    AppIcon(
        icon = AppIcons.search,
        contentDescription = null,
        tinted = cs.onSurfaceVariant
    )
}

@Composable
private fun HeaderClearSearchButton(actions: ClientesActions, cs: androidx.compose.material3.ColorScheme) {
    AppIconButton(onClick = actions.limpiarBusqueda) {
        AppIcon(
            icon = AppIcons.close,
            tinted = cs.onSurfaceVariant,
            contentDescription = "Quitar búsqueda"
        )
    }
}

/**
 * Declared on KeyboardActionScope so it can be used as the keyboard's search action; it ignores
 * the scope and only runs the search.
 */
private fun KeyboardActionScope.HeaderSearchAction(actions: ClientesActions) {
    actions.buscar()
}

@Composable
private fun HeaderPageSizeButton(state: ClienteUiState, menuPagina: MutableState<Boolean>) {
    // The lambda is remembered without keys, so it stays bound to the menuPagina passed on the
    // first composition even if a different state object arrives later.
    val cantidadPaginaOptions = remember { { menuPagina.value = true } }
    AppToolbarButton(onClick = cantidadPaginaOptions,
        etiqueta = "${state.pageSize}",

        contentDescription = "Seleccionar cantidad por página",
        desplegable = true)
}
