package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * No-argument callback that delegates straight to cerrarConfirmarItem and keeps no state of its
 * own.
 */
private class CerrarConfirmarItem(private val receiver: ConteosViewModel) : () -> Unit {
    // MERGE CONFLICT: fun invoke(): 2 versions with the same signature; names that exist nowhere, * = used only in this group: CerrarConfirmarItem.kt none; CerrarConfirmarItem.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from CerrarConfirmarItem.kt:
    override fun invoke() {
        receiver.cerrarConfirmarItem()
    }
    // MERGE CONFLICT version from CerrarConfirmarItem.2.kt:
    /**
     * Takes no arguments, so only the view model knows which item is closed.
     */
    override fun invoke() = viewModel.cerrarConfirmarItem()
    // MERGE CONFLICT end
}
