/*
 * A callback that takes one count record response and passes that same instance to the held view
 * model's capturarDeNuevo.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse

/**
 * The class is private, so only code in this file can create it.
 */
private class CapturarDeNuevo(private val receiver: ConteosViewModel) : (ConteoRegistroResponse) -> Unit {
    override fun invoke(registro: ConteoRegistroResponse) {
        receiver.capturarDeNuevo(registro)
    }
}
