/*
 * Holds one composable lambda that lays out the service-hours controls in a width-capped column,
 * using sample values kept in remembered state. Each control writes back through its callback, and
 * the bottom row reads the same day set, so it follows the selector.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

internal object ComposableSingletons {

  /**
   * Muestra de los componentes de horario de servicio con valores de ejemplo.
   */
  val lambdaHorarioServicio: @Composable () -> Unit = {
    var dias by remember { mutableStateOf(setOf(1, 2, 3, 4, 5, 6)) }
    var tolerancia by remember { mutableIntStateOf(10) }
    var gracia by remember { mutableIntStateOf(120) }

    Column(
      modifier = Modifier.widthIn(max = 520.dp).padding(Dimens.spaceExtraLarge),
      verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
      // Each callback stores the new value into its remembered state, which recomposes the column
      // with that value.
      SelectorDiasSemana(dias, { dias = it }, true)
      AjusteMinutos(
        AppIcons.HourglassTop,
        "Tolerancia",
        "Margen al entrar y al salir antes de bloquear.",
        tolerancia,
        60,
        5,
        { tolerancia = it },
        true,
      )
      AjusteMinutos(
        AppIcons.PointOfSale,
        "Gracia con caja abierta",
        "Tiempo para seguir cobrando y cerrar el turno cuando termina el horario.",
        gracia,
        240,
        15,
        { gracia = it },
        true,
      )
      // It has no height, but spacedBy still adds a gap on each side of it, so the day row sits
      // two spaceLarge gaps below the last setting.
      Spacer(Modifier.width(1.dp))
      // Receives the same dias set as the selector above, so it reflects whichever days were last
      // picked.
      DiasHorarioFila(dias)
    }
  }
}
