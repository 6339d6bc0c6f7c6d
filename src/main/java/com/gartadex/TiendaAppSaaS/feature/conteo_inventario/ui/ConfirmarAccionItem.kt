package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * No-argument callback. confirmarAccionItem runs on every invocation, with no guard against
 * repeats here.
 */
private class ConfirmarAccionItem(private val receiver: ConteosViewModel) : () -> Unit {
    // MERGE CONFLICT: fun invoke(): 2 versions with the same signature; names that exist nowhere, * = used only in this group: ConfirmarAccionItem.kt none; ConfirmarAccionItem.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from ConfirmarAccionItem.kt:
    override fun invoke() {
        receiver.confirmarAccionItem()
    }
    // MERGE CONFLICT version from ConfirmarAccionItem.2.kt:
    /**
     * Takes no item argument; the view model must already know the pending item.
     */
    override fun invoke() = viewModel.confirmarAccionItem()
    // MERGE CONFLICT end
}
