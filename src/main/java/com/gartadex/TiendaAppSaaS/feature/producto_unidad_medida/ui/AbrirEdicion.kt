/*
 * An action that, when invoked, hands its stored unit of measure to the edit callback it was
 * given.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse

internal class AbrirEdicion(
    private val onRequestEditar: (UnidadMedidaComboResponse) -> Unit,
    private val u: UnidadMedidaComboResponse
) : Function0<Unit> {
    public override fun invoke() {
        onRequestEditar(u)
    }
}
