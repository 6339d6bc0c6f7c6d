/*
 * Keeps composable lambdas as single object-level values: two fixed button labels and three
 * previews of the user-invite panel and its result dialog. The panel preview is split in two, and
 * the outer surface reuses the inner content lambda, so that value is shared rather than rebuilt.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.InvitarUsuarioResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsInvitarUsuarioPanel {
  /**
   * Typed as RowScope extensions so they fit a button's content slot.
   */
  public val cancelarButtonContent: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  public val entendidoButtonContent: @Composable RowScope.() -> Unit = {
    AppText("Entendido")
  }

  // Preview of the invite panel with sample roles and a validated form.
  public val previewPanelContent: @Composable () -> Unit = {
    InvitarUsuarioPanel(
        UsuariosUiState(
            invitarForm = InvitarFormState("lucia@", rolesSeleccionados = setOf(3L)).validar(),
            roles = listOf(
                RolResponse(2L, "GERENTE", "Gestiona la tienda"),
                RolResponse(3L, "CAJERO", "Cobra en caja")
            )
        ),
        InvitarUsuarioCallbacks(),
        Modifier.fillMaxSize()
    )
  }

  /**
   * Draws the panel preview on the theme's background color.
   */
  public val previewPanel: @Composable () -> Unit = {
    AppSurface(color = AppTheme.colorScheme.background, content = previewPanelContent)
  }

  /**
   * Passes an empty callback, since a preview has nothing to react to.
   */
  public val previewInviteResultDialog: @Composable () -> Unit = {
    InviteResultDialog(InvitarUsuarioResponse(3L, "lucia@correo.example", false), noop@ {
    })
  }
}
