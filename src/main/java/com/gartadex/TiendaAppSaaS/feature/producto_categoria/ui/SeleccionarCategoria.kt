package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.CategoriaProductoResponse

/** Enfoca la fila y selecciona la categoría: con botones de confirmación la marca en el viewModel, si no delega en elegir. */
internal class SeleccionarCategoria(
    private val index: Int,
    private val thisItemsIndexed: LazyItemScope,
    private val showConfirmButtons: Boolean,
    private val viewModel: CategoriaViewModel,
    private val cat: CategoriaProductoResponse,
    private val elegir: (CategoriaProductoResponse) -> Unit,
    private val focusedIndexDelegate: MutableState<Int>,
    private val foco: FocusRequester,
) : () -> Unit {
    override fun invoke() {
        focusedIndexDelegate.value = index
        // requestFocus can throw when the requester is not attached; runCatching swallows that so
        // the selection below still runs.
        runCatching { foco.requestFocus() }
        // Confirm-button mode only marks the category; elegir is never called here.
        if (showConfirmButtons) viewModel.select(cat)
        else elegir(cat)
    }
}
