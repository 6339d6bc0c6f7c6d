/*
 * Renders one row of a lazy counterpart list, marking it chosen or focused from shared mutable
 * states. Its click handler is a remembered selection action that shares the focus index and
 * chosen counterpart, and also gets the search field's focus requester.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel

// ▰▰▰ Lista perezosa de contrapartes ▰▰▰

class ContraparteItemContent(
    private val items: List<ContraparteUiModel>,
    private val focoState: MutableState<Int>,
    private val elegidaState: MutableState<ContraparteUiModel?>,
    private val focoBusqueda: FocusRequester,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items, so callers must pass only indices within the list.
        val item = items[index]
        val elegida = elegidaState.value
        // Seleccionada solo si coinciden tipo e id con la contraparte elegida
        val seleccionada = elegida?.tipo == item.tipo && elegida?.id == item.id
        val enFoco = index == focoState.value
        // Keyed so recompositions reuse one handler until the index, item, scope or states change.
        val seleccionAlSoltar = remember(focoState, index, elegidaState, item, scope) {
            SeleccionarContraparteAction(index, item, scope, focoState, elegidaState, focoBusqueda)
        }
        ContraparteItem(
            item = item,
            elegida = seleccionada,
            enfocada = enFoco,
            onClick = seleccionAlSoltar,
        )
    }
}
