/*
 * A callback taking an Int index; it forwards the index unchanged to the view model's
 * moverPresentacionCaptura.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class MoverPresentacionCaptura(private val receiver: ConteosViewModel) : (Int) -> Unit {
    override fun invoke(indice: Int) {
        receiver.moverPresentacionCaptura(indice)
    }
}
