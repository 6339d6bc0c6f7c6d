/*
 * When invoked, reads viewModel.puedeDesactivar and passes it to conPermiso together with a
 * ConfirmarDesactivar action for the same unit, so the confirmation state changes only if
 * conPermiso calls that action.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse

internal class ComprobarPermisoDesactivar(
    private val conPermiso: (Boolean, () -> Unit) -> Unit,
    private val viewModel: UnidadMedidaViewModel,
    private val u: UnidadMedidaComboResponse,
    private val confirmar: MutableState<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>>
) : Function0<Unit> {
    public override fun invoke() {
        conPermiso.`invoke`(viewModel.puedeDesactivar, ConfirmarDesactivar(u, confirmar))
    }
}
