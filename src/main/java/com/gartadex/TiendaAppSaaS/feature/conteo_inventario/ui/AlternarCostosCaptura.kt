/*
 * A no-argument callback object; each call forwards to the held view model's
 * alternarCostosCaptura.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class AlternarCostosCaptura(private val receiver: ConteosViewModel) : () -> Unit {
    override fun invoke() {
        receiver.alternarCostosCaptura()
    }
}
