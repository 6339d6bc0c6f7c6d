/*
 * A callback taking a nullable Long; it forwards it, null included, to the view model's
 * setCapturaPresentacion.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class SetCapturaPresentacion(private val receiver: ConteosViewModel) : (Long?) -> Unit {
    override fun invoke(presentacion: Long?) {
        receiver.setCapturaPresentacion(presentacion)
    }
}
