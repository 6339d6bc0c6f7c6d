/*
 * Wraps the deactivate action for one brand so that it runs through conPermiso together with the
 * viewModel's puedeDesactivar flag.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import androidx.compose.runtime.MutableState

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse

import kotlin.Pair

internal class DesactivarMarcaConPermiso(
    private val conPermiso: (Boolean, () -> Unit) -> Unit,
    private val viewModel: MarcaViewModel,
    private val marca: MarcaComboResponse,
    private val confirmar: MutableState<Pair<ConfirmacionMarca, MarcaComboResponse>?>
) {
    operator fun invoke() {
        // The flag is read on each call, and the lambda only takes effect if conPermiso invokes
        // it.
        conPermiso(viewModel.puedeDesactivar) { DesactivarMarcaConfirmacion(marca, confirmar)() }
    }
}
