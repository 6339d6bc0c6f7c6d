/*
 * Holds reusable composable lambdas for the users screen: an empty modifier slot, the invite
 * button's row content, and two previews. Both previews build a sample UsuariosUiState from
 * usuariosEjemplo() with cargando set to true, grant every permission in PermisosUsuarios, and
 * pass default UsuariosActions to UsuariosContent. The detail preview also supplies a content slot
 * that renders UsuarioDetalleContent with the same state and permissions.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.usuarios.model.UsuarioPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Lambdas composables de UsuariosScreen y sus vistas previas.
 */
object ComposableSingletonsUsuariosScreen {

    /**
     * Renders nothing for whatever modifier it receives.
     */
    val modifierLambda: @Composable (modifier: Modifier) -> Unit = { _ ->
        // El parámetro no se usa; la lambda no dibuja nada.
    }

    /**
     * Runs in RowScope, so the icon, the small spacer and the label are laid out side by side
     * inside the button.
     */
    val inviteButtonLambda: @Composable RowScope.() -> Unit = {
        AppIcon(
            imageVector = AppIcons.personAdd,
            contentDescription = null,
            modifier = Modifier.size(Dimens.smallIconSize)
        )
        Spacer(modifier = Modifier.width(Dimens.spaceSmall))
        AppText(text = "Invitar usuario")
    }

    /**
     * Selects the user with id 2 in DETALLE mode; the trailing lambda receives the modifier from
     * UsuariosContent and forwards it, so the detail panel uses the modifier the container hands
     * it.
     */
    val usuarioDetallePreviewLambda: @Composable () -> Unit =  {
        val usuarios = usuariosEjemplo()
        val state = UsuariosUiState(
            usuarios = usuarios,
            cargando = true,
            usuarioSeleccionadoId = 2L,
            modo = UsuarioPanelMode.DETALLE
        )
        val permisos = PermisosUsuarios(
            puedeVerUsuarios = true,
            puedeInvitar = true,
            puedeAsignarRoles = true,
            puedeAsignarPuntosEntrega = true
        )
        val actions = UsuariosActions()

        UsuariosContent(
            state = state,
            actions = actions,
            permisos = permisos
        ) { contentModifier ->

            UsuarioDetalleContent(
                state = state,
                callbacks = UsuarioDetalleCallbacks(),
                permisos = permisos,
                modifier = contentModifier
            )
        }
    }

    /**
     * Leaves the selection and mode at UsuariosUiState's defaults and passes no content slot.
     */
    val usuariosContentPreviewLambda: @Composable () -> Unit =  {
        val usuarios = usuariosEjemplo()
        val state = UsuariosUiState(
            usuarios = usuarios,
            cargando = true
        )
        val actions = UsuariosActions()

        UsuariosContent(
            state = state,
            actions = actions,
            permisos = PermisosUsuarios(
                puedeVerUsuarios = true,
                puedeInvitar = true,
                puedeAsignarRoles = true,
                puedeAsignarPuntosEntrega = true
            )
        )
    }

}
