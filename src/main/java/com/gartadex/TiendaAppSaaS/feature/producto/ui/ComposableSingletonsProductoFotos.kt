package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.internal.composableLambdaInstance

// Composable lambdas of ProductoFotos.kt, cached under fixed group keys.
internal object `ComposableSingletons$ProductoFotosKt` {


  /**
   * The key is negative. The name writes the minus sign as an underscore because a minus cannot
   * appear in an identifier.
   */
  internal val `lambda$_83666851`: @Composable (() -> Unit) = composableLambdaInstance(-83666851, false,
      @Composable {
    SinImagen()
  }) as @Composable (() -> Unit)
}
