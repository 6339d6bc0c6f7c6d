/*
 * A no-argument callback; each invocation calls the held view model's volver.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class Volver(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.volver()
    }
}
