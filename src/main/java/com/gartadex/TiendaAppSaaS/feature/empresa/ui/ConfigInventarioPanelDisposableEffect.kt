/*
 * Cleanup result for a Compose DisposableEffect: disposing it calls cancelarEdicion on the held
 * ConfiguracionInventarioViewModel.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.runtime.DisposableEffectResult

import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui.ConfiguracionInventarioViewModel

class ConfigInventarioPanelDisposableEffect(private val vm: ConfiguracionInventarioViewModel) : DisposableEffectResult {
   override fun dispose() {
      vm.cancelarEdicion()
   }
}
