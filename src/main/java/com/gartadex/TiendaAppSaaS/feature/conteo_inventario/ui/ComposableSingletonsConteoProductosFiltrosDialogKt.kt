/*
 * Holds ready-made composable lambdas: two render ConteoProductosFiltrosDialog against a fixed
 * ProductosRegistradosState built from the example participants and warehouses, passing three
 * empty callbacks, and one renders the "Cancelar" label.
 */
@file:Suppress("FunctionName", "RedundantVisibilityModifier")

package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosOrden
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoRegistrosVista
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Each val is created once, on first access to the object, and then shared by every caller.
 */
object ComposableSingletonsConteoProductosFiltrosDialogKt {
  /**
   * Leaves registrosVista, registrosOrden and showBudget at the state's defaults, which sets it
   * apart from the next lambda.
   */
  internal val lambda_706510845: @Composable () -> Unit =
    {
      val state: ProductosRegistradosState =
        ProductosRegistradosState(
          jornadaId = 1L,
          selectedTab = 9L,
          participantes = participantesEjemplo(),
          selectedEstado = 7L,
        )
      ConteoProductosFiltrosDialog(
        state,
        bodegasFiltroEjemplo(),
        { },
        { },
        { },
      )
    }

  /**
   * Uses the REGISTROS view sorted by SUBTOTAL_DESC with showBudget on.
   */
  internal val lambda1271234070: @Composable () -> Unit =
    {
      val state: ProductosRegistradosState =
        ProductosRegistradosState(
          jornadaId = 1L,
          selectedTab = 7L,
          registrosVista = ConteoRegistrosVista.REGISTROS,
          registrosOrden = ConteoRegistrosOrden.SUBTOTAL_DESC,
          participantes = participantesEjemplo(),
          selectedEstado = 7L,
          showBudget = true,
        )
      ConteoProductosFiltrosDialog(
        state,
        bodegasFiltroEjemplo(),
        { },
        { },
        { },
      )
    }

  /**
   * The RowScope receiver means this lambda can only run inside a row's content.
   */
  internal val lambda1435684996: @Composable RowScope.() -> Unit =
    {
      AppText(text = "Cancelar")
    }
}
