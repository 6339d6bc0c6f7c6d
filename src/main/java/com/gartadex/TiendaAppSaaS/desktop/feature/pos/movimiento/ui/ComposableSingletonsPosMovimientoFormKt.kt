/*
 * Two composable lambdas render the movement form: the first builds PosMovimientoForm at a fixed
 * size with an egreso state and default callbacks that ignore every event, and the second calls
 * the first inside an AppSurface filled with the theme background.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.movimiento.ui

import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

// Sample content that shows the form with an example egreso on the theme background.
internal object ComposableSingletonsPosMovimientoFormKt {
  /**
   * The amount is stored in cents, so 15000L reads as 150.00.
   */
  val `lambda-778346464`: @Composable () -> Unit = {
      PosMovimientoForm(
          state =
              PosMovimientoUiState(
                  tipo = TipoMovimientoPos.EGRESO,
                  montoCents = 15000L, descripcion = "Cambio para el turno"
              ),
          callbacks = PosMovimientoCallbacks(),
          modifier = Modifier.size(520.dp, 640.dp), )
  }

  val `lambda-485516833`: @Composable () -> Unit = {
      AppSurface(
          color = AppTheme.colorScheme.background
      ) {
          `lambda-778346464`()
      }
  }
}
