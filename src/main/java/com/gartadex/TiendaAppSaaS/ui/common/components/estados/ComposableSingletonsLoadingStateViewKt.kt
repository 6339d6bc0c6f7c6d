/*
 * Holds one composable lambda that draws LoadingStateView with the message "Cargando...". It uses
 * a 640 by 360 dp size, 60 dp shorter than the other state samples.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$LoadingStateViewKt` {
  internal val `lambda$838449186`: @Composable () -> Unit = {
      LoadingStateView(
        mensaje = "Cargando...",
        modifier = Modifier.size(
            width = 640.dp,
            height = 360.dp
        )
      )
  }
}
