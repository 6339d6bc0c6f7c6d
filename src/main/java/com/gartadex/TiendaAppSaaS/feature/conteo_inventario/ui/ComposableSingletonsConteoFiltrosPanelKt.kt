/*
 * Holds shared composable lambdas that render ConteoFiltrosPanel with three sample ConteosUiState
 * values, each wrapped by a wrapper lambda in an AppSurface painted with the theme background.
 * Wrappers read their inner panel lambda only when invoked, so declaration order does not matter.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import kotlinx.datetime.LocalDate

@kotlin.Suppress(names = ["all"])
public object ComposableSingletonsConteoFiltrosPanelKt {
  /**
   * Puts the fully filled filter state on the background surface.
   */
  internal val lambda1054028068: @Composable() ()-> Unit = @Composable {
    AppSurface(color = AppTheme.colorScheme.background,
    content = lambda1527904899)
  }

  /**
   * Puts the load-error state on the background surface.
   */
  internal val lambda701948546: @Composable() ()-> Unit = @Composable {
    AppSurface(color = AppTheme.colorScheme.background,
    content = lambda1356617599)
  }

  internal val lambda684485680: @Composable() ()-> Unit = @Composable {
    // Bodegas are loaded, but no branch, date range or open-store flag is set.
    ConteoFiltrosPanel(state = ConteosUiState(bodegas =
        bodegasEjemplo, hoy = LocalDate(2026, 11, 7)),
        callbacks = ConteoFiltrosCallbacks(), modifier = Modifier.fillMaxSize())
  }

  internal val lambda1293444625: @Composable() ()-> Unit = @Composable {
    AppSurface(color = AppTheme.colorScheme.background,
    content = lambda684485680)
  }

  internal val lambda1356617599: @Composable() ()-> Unit = @Composable {
    // Gives only an error message and no bodegas list.
    ConteoFiltrosPanel(state = ConteosUiState(error = "Error al cargar las bodegas", hoy =
        LocalDate(2026, 11, 7)), callbacks = ConteoFiltrosCallbacks(), modifier =
        Modifier.fillMaxSize())
  }

  internal val lambda1527904899: @Composable() ()-> Unit = @Composable {
    // Branch 2 is selected, and the planned range ends on the same day as hoy.
    ConteoFiltrosPanel(state = ConteosUiState(sucursalSeleccionada = 2L, bodegas =
        bodegasEjemplo, fechaPlanificadaInicio =
        "2026-11-01", fechaPlanificadaFin = "2026-11-07", tiendaAbierta = true, hoy =
        LocalDate(2026, 11, 7)), callbacks = ConteoFiltrosCallbacks(), modifier =
        Modifier.fillMaxSize())
  }
}
