/*
 * A file-private callback that passes the given filter draft, unchanged, to the held view model's
 * aplicarFiltros.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

private class AplicarFiltros(private val receiver: ConteosViewModel) : (ConteoListaFiltroDraft) -> Unit {
    override fun invoke(filtro: ConteoListaFiltroDraft) {
        receiver.aplicarFiltros(filtro)
    }
}
