/*
 * Holds the home-alerts view model and forwards each invocation to its reload, as a plain
 * callback.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.inicio.ui.InicioAlertasViewModel

// Recarga las alertas de inicio.
internal class RecargarAction(private val vm: InicioAlertasViewModel) : () -> Unit {
    override fun invoke() = vm.recargar()
}
