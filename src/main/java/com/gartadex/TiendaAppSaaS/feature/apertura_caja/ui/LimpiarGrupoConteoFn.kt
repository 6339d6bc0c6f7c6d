/*
 * A function object that passes its boolean argument unchanged to the view model's
 * limpiarGrupoConteo.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

private class LimpiarGrupoConteoFn(
    private val viewModel: AperturaCajaViewModel,
) : (Boolean) -> Unit {
    override fun invoke(grupo: Boolean): Unit = viewModel.limpiarGrupoConteo(grupo)
}
