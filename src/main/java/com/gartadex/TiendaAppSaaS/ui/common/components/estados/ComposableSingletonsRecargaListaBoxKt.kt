/*
 * Holds five composable lambdas that refer to each other. A 320 by 200 dp AppSurface takes the
 * RecargaListaBox lambda as its content, and that lambda passes the empty BoxScope lambda as
 * snackbars. Separately, an AnimatedVisibilityScope lambda draws a 40 dp circular surface whose
 * content is the centered progress-indicator lambda.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

internal object `ComposableSingletons$RecargaListaBoxKt` {
  /**
   * Passes mostrar = true with fillMaxSize, so the box fills the whole enclosing 320 by 200 dp
   * surface.
   */
  internal val `lambda$1037959999`: @Composable () -> Unit = {
      RecargaListaBox(
        mostrar = true,
        modifier = Modifier.fillMaxSize(),
        snackbars = `ComposableSingletons$RecargaListaBoxKt`.`lambda$1954806878`
      )
  }

  // Empty box content used by the preview above.
  internal val `lambda$1954806878`: @Composable BoxScope.() -> Unit = {
  }

  internal val `lambda$-34535776`: @Composable () -> Unit = {
      AppSurface(
        modifier = Modifier.size(
            width = 320.dp,
            height = 200.dp
        ),
        content = `ComposableSingletons$RecargaListaBoxKt`.`lambda$1037959999`
      )
  }

  /**
   * Its receiver is AnimatedVisibilityScope, so it can only run inside an animated-visibility
   * content block. The surfaceContainerHigh color and 3 dp shadow set the circle apart from what
   * lies beneath it.
   */
  internal val `lambda$-429497783`: @Composable AnimatedVisibilityScope.() -> Unit = {
      AppSurface(
        modifier = Modifier.size(40.dp),
        shape = CircleShape,
        color = AppTheme.colorScheme.surfaceContainerHigh,
        shadowElevation = 3.dp,
        content = `ComposableSingletons$RecargaListaBoxKt`.`lambda$-876388022`
      )
  }

  /**
   * Box centers the indicator within the 40 dp circle.
   */
  internal val `lambda$-876388022`: @Composable () -> Unit = {
      Box(contentAlignment = Alignment.Center) {
        AppCircularProgressIndicator()
      }
  }
}
