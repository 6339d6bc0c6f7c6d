/*
 * Holds one RowScope composable lambda that draws the material3 Text "Reintentar"; it can only run
 * where a RowScope receiver is supplied.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable

internal object `ComposableSingletons$StateViewContentKt` {
  internal val `lambda$1133641387`: @Composable RowScope.() -> Unit = {
      Text(text = "Reintentar")
  }
}
