/*
 * Click action for one counterpart row: it moves the keyboard focus index to the row, toggles the
 * selection and sends input focus back to the search field. Two counterparts match only when both
 * id and tipo are equal.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel

internal class SeleccionarContraparteAction(
    private val i: Int,
    private val item: ContraparteUiModel,
    private val thisItemsIndexed: LazyItemScope,
    private val foco: MutableState<Int>,
    private val elegida: MutableState<ContraparteUiModel?>,
    private val focoBusqueda: FocusRequester
) : () -> Unit {

    override fun invoke() {
        // Keeps arrow-key navigation continuing from the clicked row.
        foco.value = i
        // Pulsar la contraparte ya elegida la deselecciona
        elegida.value = if (elegida.value?.id == item.id &&
            elegida.value?.tipo == item.tipo
        ) null else item
        // Any exception from requestFocus is dropped; the foco and selection updates have already
        // been applied.
        runCatching { focoBusqueda.requestFocus() }
    }
}
