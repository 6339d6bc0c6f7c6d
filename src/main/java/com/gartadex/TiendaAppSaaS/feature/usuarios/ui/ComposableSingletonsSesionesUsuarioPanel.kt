/*
 * Keeps a cancel button label and a preview of the close-session dialog as single object-level
 * composable values.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object ComposableSingletonsSesionesUsuarioPanel {
  /**
   * A RowScope extension, which matches a button's content slot.
   */
  public val cancelarButtonContent: @Composable RowScope.() -> Unit = {
    AppText("Cancelar")
  }

  // Preview of the close-session dialog without a selected session.
  public val previewCerrarSesionDialog: @Composable () -> Unit = {
    CerrarSesionDialog(CerrarSesionDialogState(null), null, "Laura Ortega Ruiz", noop@ {
    }, noop@ {})
  }
}
