/*
 * Marks one brand as pending deletion by setting the shared confirmar state to ELIMINAR paired
 * with it, overwriting any pending pair.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse

import kotlin.Pair

internal class EliminarMarcaConfirmacion(
    private val marca: MarcaComboResponse,
    private val confirmar: MutableState<Pair<ConfirmacionMarca, MarcaComboResponse>?>
) {
    operator fun invoke() {
        confirmar.value = ConfirmacionMarca.ELIMINAR to marca
    }
}
