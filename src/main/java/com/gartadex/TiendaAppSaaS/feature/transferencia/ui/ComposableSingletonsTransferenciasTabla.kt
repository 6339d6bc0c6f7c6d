/*
 * Keeps composable lambdas that draw TransferenciasTabla with the sample transfer list and a no-op
 * onView: once for yoSedeId 1 as non-admin, once for yoSedeId 2 as admin. Each is also wrapped in
 * an AppSurface with the theme background. Only yoSedeId and isAdmin differ between the two, so
 * any difference in the rendered table comes from those inputs.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

internal object `ComposableSingletons$TransferenciasTablaKt` {
  internal val `lambda$52066708`: @Composable () -> Unit =
    @Composable {
      TransferenciasTabla(transferencias = transferenciasEjemplo(), yoSedeId = 1, isAdmin = false, onView = {})
    }

  internal val `lambda$-1320491915`: @Composable () -> Unit =
    @Composable {
      AppSurface(color = AppTheme.colorScheme.background, content = `ComposableSingletons$TransferenciasTablaKt`.`lambda$52066708`)
    }

  internal val `lambda$-280790537`: @Composable () -> Unit =
    @Composable {
      TransferenciasTabla(transferencias = transferenciasEjemplo(), yoSedeId = 2, isAdmin = true, onView = {})
    }

  internal val `lambda$-582301928`: @Composable () -> Unit =
    @Composable {
      AppSurface(color = AppTheme.colorScheme.background, content = `ComposableSingletons$TransferenciasTablaKt`.`lambda$-280790537`)
    }
}
