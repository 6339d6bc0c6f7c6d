/*
 * Puts ELIMINAR paired with this unit into the shared confirmation state; ConfirmarDesactivar
 * writes the same state, so the latest call wins.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse

internal class ConfirmarEliminar(
    private val u: UnidadMedidaComboResponse,
    private val confirmar: MutableState<Pair<ConfirmacionUnidad, UnidadMedidaComboResponse>>
) : Function0<Unit> {
    public override fun invoke() {
        confirmar.value = ConfirmacionUnidad.ELIMINAR to u
    }
}
