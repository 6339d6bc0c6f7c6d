/*
 * Holds fixed composable lambdas for the forgot-password screen. Two previews render
 * ForgotPasswordContent with sample state and no-op callbacks, and the rest draw an email icon and
 * the contents of the cancel and back buttons. As vals of an object, each lambda is built once and
 * the same instance is handed out on every read.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui.forgotpassword

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletons {
  // Vista previa del formulario con un email ya escrito.
  val previewFormulario: @Composable () -> Unit = {
          ForgotPasswordContent(
            state = ForgotPasswordUiState(email = "usuario@ejemplo.com"),
            onEmailChange = {},
            onEnviar = {},
            onBack = {},
            onHelpClick = {}
          )
        }

  // Vista previa tras un envío correcto.
  val previewExito: @Composable () -> Unit = {
          ForgotPasswordContent(
            state = ForgotPasswordUiState(
              email = "usuario@ejemplo.com",
              exito = true
            ),
            onEmailChange = {},
            onEnviar = {},
            onBack = {},
            onHelpClick = {}
          )
        }

  /**
   * The null content description marks the icon as decorative for accessibility services.
   */
  val emailIcon: @Composable () -> Unit = {
          AppIcon(
            imageVector = AppIcons.email,
            contentDescription = null
          )
        }

  /**
   * The RowScope receiver lets this lambda fill a button's row-based content slot.
   */
  val cancelarButtonContent: @Composable RowScope.() -> Unit = {
          AppText(text = "Cancelar")
        }

  /**
   * Children are emitted in order, so the chevron sits to the left of the "Volver" label.
   */
  val volverButtonContent: @Composable RowScope.() -> Unit = {
          AppIcon(
            imageVector = AppIcons.chevronLeft,
            contentDescription = null
          )
          AppText(text = "Volver")
        }
}
