/*
 * Holds shared row-content lambdas for the update notice, each of which renders one fixed label
 * through AppText.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

object `ComposableSingletons$ActualizacionDesktopHostKt` {
  /**
   * Each value lives in an object, so it is created once and reused rather than rebuilt on every
   * use.
   */
  internal val `lambda$1992811864`: @Composable() (RowScope.() -> Unit) = {
    AppText(
      texto = "Ver novedades"
    )
  }

  internal val `lambda$-247169944`: @Composable() (RowScope.() -> Unit) = {
    AppText(
      texto = "Ir a descargar"
    )
  }

  internal val `lambda$2020384399`: @Composable() (RowScope.() -> Unit) = {
    AppText(
      texto = "Más tarde"
    )
  }

  internal val `lambda$-2051083330`: @Composable() (RowScope.() -> Unit) = {
    AppText(
      texto = "Cerrar"
    )
  }

  /**
   * This renders the same label as the second lambda, but it is a separate instance.
   */
  internal val `lambda$-240509234`: @Composable() (RowScope.() -> Unit) = {
    AppText(
      texto = "Ir a descargar"
    )
  }
}
