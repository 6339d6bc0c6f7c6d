/*
 * A no-argument callback; each invocation calls the held view model's leerCodigo.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class LeerCodigo(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.leerCodigo()
    }
}
