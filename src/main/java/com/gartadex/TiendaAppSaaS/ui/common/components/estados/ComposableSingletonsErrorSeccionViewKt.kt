/*
 * Keeps two reusable composable lambdas. One shows ErrorSeccionView with a sample network-timeout
 * message and an empty retry callback. The other is a RowScope slot that draws the "Reintentar"
 * label.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable

import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

internal object `ComposableSingletons$ErrorSeccionViewKt` {
  internal val `lambda$-1257539088`: @Composable () -> Unit = {
      ErrorSeccionView(
        mensaje = "Error de red: tiempo de espera agotado",
        onReintentar = {
            ->
        }
      )
  }

  internal val `lambda$905534332`: @Composable RowScope.() -> Unit = {
      AppText(text = "Reintentar")
  }
}
