/*
 * Holds one composable lambda that shows ErrorStateView with a fixed detail message inside a 640
 * by 420 dp size.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$ErrorStateViewKt` {
  /**
   * onAccion is an empty lambda, so the action renders but invoking it does nothing.
   */
  internal val `lambda$-1770341126`: @Composable () -> Unit = {
      ErrorStateView(
        detalle = "No pudimos localizar el recurso solicitado. Verifica la conexión o intenta de nuevo.",
        onAccion = {
            ->
        },
        modifier = Modifier.size(
            width = 640.dp,
            height = 420.dp
        )
      )
  }
}
