/*
 * Turns the view model's refrescar call into a no-argument function value that can be passed as a
 * callback.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import com.gartadex.TiendaAppSaaS.feature.fel_activacion.ui.FelActivacionViewModel

internal class FelActivacionRefrescar(private val vm: FelActivacionViewModel) : () -> Unit {
   override fun invoke() {
      vm.refrescar()
   }
}
