package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens

/**
 * Contenidos de ejemplo con datos de consolidadoEjemplo(): las tarjetas de
 * graficas dispuestas en una fila con fondo del tema.
 */
internal object ComposableSingletonsConsolidadoGraficas {
  // TarjetaVentasMetodo a la izquierda; TarjetaEntroSalio y TarjetaVentasCajero apiladas a la derecha.
  internal val lambda1240687025: @Composable (() -> Unit) = @Composable {
    // Background comes before padding, so the extra-large padding area is painted with the theme
    // background too.
    Row(
      modifier = Modifier.background(color = AppTheme.colorScheme.background).padding(Dimens.spaceExtraLarge),
      horizontalArrangement = Arrangement.spacedBy(space = Dimens.spaceLarge),
      verticalAlignment = Alignment.Top,
    ) {
      // Equal weights split what is left after the spaceLarge gap in half: 400 of width with a 16
      // gap gives 192 each.
      TarjetaVentasMetodo(consolidadoEjemplo(), modifier = Modifier.weight(weight = 1f))
      // The column takes the same weight as the left card, so both stacked cards share the right
      // half's width.
      Column(
        modifier = Modifier.weight(weight = 1f),
        verticalArrangement = Arrangement.spacedBy(space = Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start,
      ) {
        TarjetaEntroSalio(consolidadoEjemplo())
        TarjetaVentasCajero(consolidadoEjemplo())
      }
    }
  }

  // TarjetaVentasMetodo y TarjetaEntroSalio lado a lado con el mismo peso.
  internal val lambda477736633: @Composable (() -> Unit) = @Composable {
    // Alignment.Top lines up cards of different heights at their top edge instead of centering the
    // shorter one.
    Row(
      modifier = Modifier.background(color = AppTheme.colorScheme.background).padding(Dimens.spaceExtraLarge),
      horizontalArrangement = Arrangement.spacedBy(space = Dimens.spaceLarge),
      verticalAlignment = Alignment.Top,
    ) {
      TarjetaVentasMetodo(consolidadoEjemplo(), modifier = Modifier.weight(weight = 1f))
      TarjetaEntroSalio(consolidadoEjemplo(), modifier = Modifier.weight(weight = 1f))
    }
  }
}
