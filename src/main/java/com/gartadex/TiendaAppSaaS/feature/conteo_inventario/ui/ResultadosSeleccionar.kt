/*
 * Wraps selecting one result product as a no-argument action that forwards it to onSeleccionar.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

internal class ResultadosSeleccionar(
    private val callbacks: ConteoCapturaCallbacks,
    private val producto: ConteoProductoUi,
) : Function0<Unit> {
    override operator fun invoke() {
        callbacks.onSeleccionar(producto)
    }
}
