package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

/**
 * Each invocation calls cargarBodegas. This class does no caching or deduplication.
 */
private class CargarBodegas(private val receiver: ConteosViewModel) : () -> Unit {
    // MERGE CONFLICT: fun invoke(): 2 versions with the same signature; names that exist nowhere, * = used only in this group: CargarBodegas.kt none; CargarBodegas.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from CargarBodegas.kt:
    override fun invoke() {
        receiver.cargarBodegas()
    }
    // MERGE CONFLICT version from CargarBodegas.2.kt:
    override fun invoke() = viewModel.cargarBodegas()
    // MERGE CONFLICT end
}
