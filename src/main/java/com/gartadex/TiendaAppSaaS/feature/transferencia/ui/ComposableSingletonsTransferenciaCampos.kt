/*
 * Keeps four composable lambdas as fields of one object: two draw MotivoTrasladoField with a fixed
 * motivo string, an empty change callback and 16 dp padding, and two wrap one of those in an
 * AppSurface colored with the theme background. Each wrapper points to its sibling field instead
 * of repeating the field call, so changing a sample text touches one lambda only.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

internal object `ComposableSingletons$TransferenciaCamposKt` {
  internal val `lambda$-38118238`: @Composable () -> Unit =
    @Composable {
      MotivoTrasladoField(motivo = "Cambio de sede", onMotivoChange = {}, modifier = Modifier.padding(16.dp))
    }

  internal val `lambda$-1410676861`: @Composable () -> Unit =
    @Composable {
      AppSurface(color = AppTheme.colorScheme.background, content = `ComposableSingletons$TransferenciaCamposKt`.`lambda$-38118238`)
    }

  internal val `lambda$-633041451`: @Composable () -> Unit =
    @Composable {
      MotivoTrasladoField(motivo = "Redistribución de stock", onMotivoChange = {}, modifier = Modifier.padding(16.dp))
    }

  internal val `lambda$-145257482`: @Composable () -> Unit =
    @Composable {
      AppSurface(color = AppTheme.colorScheme.background, content = `ComposableSingletons$TransferenciaCamposKt`.`lambda$-633041451`)
    }
}
