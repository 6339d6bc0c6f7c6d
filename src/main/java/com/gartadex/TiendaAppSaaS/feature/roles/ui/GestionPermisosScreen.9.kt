package com.gartadex.TiendaAppSaaS.feature.roles.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Builds a sample permission with no id, for previews.
private fun gestionEjemplo(codigo: String, descripcion: String, modulo: String) =
    PermisoResponse(0L, codigo, descripcion, modulo)

// Content of the save button: a progress indicator while submitting, otherwise the save icon.
@Composable
private fun RowScope.GuardarCambiosContenido(state: GestionPermisosUiState, cs: ColorScheme) {
    // The spinner uses onPrimary so it stays visible on the primary-colored button, and the label
    // changes so the submission in progress is visible.
    if (state.isSubmitting) {
        AppCircularProgressIndicator(Modifier.size(16.dp), cs.onPrimary, Dimens.progressStroke)
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        AppIcon(AppIcons.save, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText("Guardar cambios")
    }
}

// Content of the roles card.
@Composable
private fun ColumnScope.RolesCardContenido(state: GestionPermisosUiState, callbacks: GestionPermisosCallbacks) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        SeccionRoles(state, callbacks.onToggleRol)
    }
}

// Content of the permissions card: one numbered group per module.
@Composable
private fun ColumnScope.PermisosCardContenido(state: GestionPermisosUiState, callbacks: GestionPermisosCallbacks) {
    // Each card keeps its own remembered scroll state, so scrolling the permissions does not move
    // the roles card, and the position survives recomposition.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Encabezado(AppIcons.key, "Permisos", "Concede o quita cada permiso de este usuario.")
        // Groups are numbered by module name order, not the order received, so the numbers stay
        // the same however the list arrives; sortedBy returns a new list and leaves the state
        // untouched. Numbering starts at 1, and a group with null permisos still shows, with no
        // permissions.
        state.todosLosPermisos.sortedBy { it.modulo }.forEachIndexed { index, grupo ->
            GrupoModuloPermisos(
                index + 1,
                metaDe(grupo.modulo),
                grupo.permisos ?: emptyList(),
                state,
                callbacks.onTogglePermiso,
            )
        }
    }
}
