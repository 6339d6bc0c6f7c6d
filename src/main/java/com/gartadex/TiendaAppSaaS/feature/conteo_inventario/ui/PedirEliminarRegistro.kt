/*
 * A two-argument callback that forwards a count item together with one of its records to the held
 * view model's pedirEliminarRegistro.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

/**
 * The arguments are passed in the same order they arrive: item first, then registro, so callers
 * must supply them in that order.
 */
private class PedirEliminarRegistro(private val receiver: ConteosViewModel) : (ConteoItemResponse, ConteoRegistroResponse) -> Unit {
    override fun invoke(item: ConteoItemResponse, registro: ConteoRegistroResponse) {
        receiver.pedirEliminarRegistro(item, registro)
    }
}
