/*
 * Holds one composable lambda rendering PendienteEscritorioView with the screen "Cotizaciones" and
 * the phase argument "Ventas".
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.estados

import androidx.compose.runtime.Composable

internal object `ComposableSingletons$PendienteEscritorioViewKt` {
  internal val `lambda$1377605115`: @Composable () -> Unit = {
      PendienteEscritorioView(
        pantalla = "Cotizaciones",
        hastaFase = "Ventas"
      )
  }
}
