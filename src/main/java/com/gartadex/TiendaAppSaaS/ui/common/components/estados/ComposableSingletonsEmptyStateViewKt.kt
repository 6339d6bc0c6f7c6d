/*
 * Holds one shared composable lambda that renders EmptyStateView at a fixed 640 by 420 dp, with an
 * AppIcons wallet icon and fixed Spanish title, description and button text.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

internal object `ComposableSingletons$EmptyStateViewKt` {
  /**
   * Both onPrimaryClick and onRefresh are empty lambdas, so pressing the button or refreshing
   * renders normally but has no effect.
   */
  internal val `lambda$-428335036`: @Composable () -> Unit = {
      EmptyStateView(
        icon = AppIcons.accountBalanceWallet,
        title = "No hay fuentes registradas",
        description = "Registra una fuente para gestionar cajas, bancos o bóvedas.",
        primaryButtonText = "Registrar fuente",
        onPrimaryClick = {
            ->
        },
        onRefresh = {
            ->
        },
        modifier = Modifier.size(
            width = 640.dp,
            height = 420.dp
        )
      )
  }
}
