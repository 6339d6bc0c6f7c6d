/*
 * Holds one composable lambda that renders PermisoDenegadoView at 640 by 420 dp; its onVolver
 * callback is empty, so the back action does nothing.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

internal object `ComposableSingletons$PermisoDenegadoViewKt` {
  internal val `lambda$-1729941216`: @Composable () -> Unit = {
      PermisoDenegadoView(
        onVolver = {
            ->
        },
        modifier = Modifier.size(
            width = 640.dp,
            height = 420.dp
        )
      )
  }
}
