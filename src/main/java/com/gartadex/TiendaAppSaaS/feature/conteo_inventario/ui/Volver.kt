package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * Can be passed wherever a () -> Unit is expected. Each call runs volver once.
 */
private class Volver(private val receiver: ConteosViewModel) : () -> Unit {
    // MERGE CONFLICT: fun invoke(): 2 versions with the same signature; names that exist nowhere, * = used only in this group: Volver.kt none; Volver.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from Volver.kt:
    override fun invoke() {
        receiver.volver()
    }
    // MERGE CONFLICT version from Volver.2.kt:
    /**
     * Holds no state besides the view model, so instances are interchangeable.
     */
    override fun invoke() = viewModel.volver()
    // MERGE CONFLICT end
}
