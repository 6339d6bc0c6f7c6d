/*
 * A callback taking a nullable Long; it forwards it, null included, to setCapturaBodega.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class SetCapturaBodega(private val receiver: ConteosViewModel) : (Long?) -> Unit {
    override fun invoke(bodega: Long?) {
        receiver.setCapturaBodega(bodega)
    }
}
