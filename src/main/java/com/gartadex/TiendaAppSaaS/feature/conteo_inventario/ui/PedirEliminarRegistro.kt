package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

/**
 * Two-argument callback. Passes item and registro to pedirEliminarRegistro in the same order, with
 * no checks added here.
 */
private class PedirEliminarRegistro(private val receiver: ConteosViewModel) : (ConteoItemResponse, ConteoRegistroResponse) -> Unit {
    // MERGE CONFLICT: fun invoke(ConteoItemResponse,ConteoRegistroResponse): 2 versions with the same signature; names that exist nowhere, * = used only in this group: PedirEliminarRegistro.kt none; PedirEliminarRegistro.2.kt none.
    // Keep one version, delete the others and every MERGE CONFLICT line.
    // MERGE CONFLICT version from PedirEliminarRegistro.kt:
    override fun invoke(item: ConteoItemResponse, registro: ConteoRegistroResponse) {
        receiver.pedirEliminarRegistro(item, registro)
    }
    // MERGE CONFLICT version from PedirEliminarRegistro.2.kt:
    /**
     * Argument order is item, then registro, matching the view model signature. Both objects are
     * forwarded without copying, and nothing is deleted here.
     */
    override fun invoke(item: ConteoItemResponse, registro: ConteoRegistroResponse) =
        viewModel.pedirEliminarRegistro(item, registro)
    // MERGE CONFLICT end
}
