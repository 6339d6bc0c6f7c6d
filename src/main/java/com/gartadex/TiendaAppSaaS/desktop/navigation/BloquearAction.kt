/*
 * Wraps the lock call as a no-argument function value that a UI callback can hold.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.bloqueo_app.ui.BloqueoAppViewModel

// Bloquea la app.
internal class BloquearAction(private val vm: BloqueoAppViewModel) : () -> Unit {
    override fun invoke() = vm.bloquear()
}
