/*
 * Supplies the fixed Compose content for the user credential section: row-scoped button labels and
 * preview content. One label pairs a small visibility icon with a spacer before its text, and the
 * others are plain text. The preview builds a sample active credential, wraps it in a loaded
 * UsuariosUiState and renders CredencialUsuarioSeccion. An outer preview block places that content
 * on a themed surface, and no state is shared between blocks.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/*
 * Holds the composable lambdas of the credential section that capture nothing,
 * so a single instance of each is shared.
*/
@Suppress("SameParameterValue")
internal object `ComposableSingletons$CredencialUsuarioSeccionKt` {
  /**
   * The icon takes null as its second argument, so the following text carries the label, and the
   * spacer keeps the icon Dimens.spaceSmall away from that text.
   */
  @Suppress("PrivatePropertyName")
  internal val `lambda$-1064661057`: @Composable RowScope.() -> Unit = {
    AppIcon(
      AppIcons.visibility,
      null,
      Modifier.size(Dimens.smallIconSize))
    Spacer(Modifier.width(Dimens.spaceSmall))
    AppText(
      text = "Ver / imprimir credencial")
  }

  @Suppress("PrivatePropertyName")
  internal val `lambda$1272792019`: @Composable RowScope.() -> Unit = {
    AppText(
      text = "Suspender")
  }

  @Suppress("PrivatePropertyName")
  internal val `lambda$-1579601910`: @Composable RowScope.() -> Unit = {
    AppText(
      text = "Revocar")
  }

  @Suppress("PrivatePropertyName")
  internal val `lambda$1414703292`: @Composable RowScope.() -> Unit = {
    AppText(
      text = "Reactivar")
  }

  /**
   * This block has the same text as the Revocar block above but is a separate value, so editing
   * one label leaves the other unchanged.
   */
  @Suppress("PrivatePropertyName")
  internal val `lambda$453272371`: @Composable RowScope.() -> Unit = {
    AppText(
      text = "Revocar")
  }

  @Suppress("PrivatePropertyName")
  internal val `lambda$1338864731`: @Composable RowScope.() -> Unit = {
    AppText(
      text = "Eliminar credencial")
  }

  /**
   * Cancelar appears in three separate blocks, and each one must be edited on its own if the
   * wording changes.
   */
  @Suppress("PrivatePropertyName")
  internal val `lambda$1657477353`: @Composable RowScope.() -> Unit = {
    AppText(
      text = "Cancelar")
  }

  @Suppress("PrivatePropertyName")
  internal val `lambda$-288960392`: @Composable RowScope.() -> Unit = {
    AppText(
      text = "Cancelar")
  }

  @Suppress("PrivatePropertyName")
  internal val `lambda$269248449`: @Composable RowScope.() -> Unit = {
    AppText(
      text = "Cancelar")
  }

  /**
   * Preview content: the section with an active sample credential and all permissions.
   */
  @Suppress("PrivatePropertyName")
  internal val `lambda$-1429210322`: @Composable () -> Unit = {
    Column(
      modifier = Modifier.padding(Dimens.spaceLarge),
      verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
      // The sample credential has id 1, state ACTIVA and a fixed code, which is enough to show the
      // active case.
      val response = CredencialFisicaListResponse(
        id = 1L,
        usuarioId = "u-1",
        estado = "ACTIVA",
        codigo = "A1B2C3D4")
      // The state marks the credential as loaded, CredencialCallbacks() supplies its default
      // callbacks, and all three permission arguments are true.
      CredencialUsuarioSeccion(
        UsuariosUiState(
          credencial = response,
          credencialCargada = true),
        CredencialCallbacks(),
        PermisosCredencial(true, true, true))
    }
  }

  /**
   * This block reuses the column preview above as its content, drawn on the theme's background
   * color.
   */
  @Suppress("PrivatePropertyName")
  internal val `lambda$-1305499057`: @Composable () -> Unit = {
    AppSurface(
      color = AppTheme.colorScheme.background,
      content = `lambda$-1429210322`)
  }
}
