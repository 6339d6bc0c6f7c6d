/*
 * Packs the notices view model's close call into a no-argument function for a UI callback.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel

// Cierra el diálogo de avisos.
internal class CerrarDialogoAction(private val vm: AvisosViewModel) : () -> Unit {
    override fun invoke() = vm.cerrarDialogo()
}
