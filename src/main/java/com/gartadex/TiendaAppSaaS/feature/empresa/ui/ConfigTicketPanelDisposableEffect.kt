/*
 * Cleanup result for a Compose DisposableEffect: disposing it calls cancelarEdicion on the held
 * ConfiguracionTicketViewModel.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.compose.runtime.DisposableEffectResult

import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui.ConfiguracionTicketViewModel

class ConfigTicketPanelDisposableEffect(private val vm: ConfiguracionTicketViewModel) : DisposableEffectResult {
   override fun dispose() {
      vm.cancelarEdicion()
   }
}
