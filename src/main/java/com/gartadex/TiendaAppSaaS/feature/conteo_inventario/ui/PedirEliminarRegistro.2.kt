package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

private class PedirEliminarRegistro(
    private val viewModel: ConteosViewModel
) : (ConteoItemResponse, ConteoRegistroResponse) -> Unit {
    /**
     * Argument order is item, then registro, matching the view model signature. Both objects are
     * forwarded without copying, and nothing is deleted here.
     */
    override fun invoke(item: ConteoItemResponse, registro: ConteoRegistroResponse) =
        viewModel.pedirEliminarRegistro(item, registro)
}
