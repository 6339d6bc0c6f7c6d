/*
 * Adds one lazy-list row per user, marking a row selected when its usuarioEmpresaId equals
 * selectedId and focused when its index equals the shared foco state, which a click also updates.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse

private fun LazyListScope.UsuarioItemContent(
    items: List<UsuarioResumenResponse>,
    col: ColumnasUsuario,
    selectedId: Long?,
    foco: MutableState<Int>,
    onItemClick: (UsuarioResumenResponse) -> Unit,
    focoTabla: FocusRequester
) {
    // Keys join the id and the position, so two entries with the same id still get distinct keys;
    // for example, id 7 at index 2 gives "7-2". Because the index is part of the key, reordering
    // the list changes every moved row's key.
    itemsIndexed(
        items = items,
        key = { index, usuario -> "${usuario.usuarioEmpresaId}-$index" }
    ) { i, usuario ->
        UsuarioRowItem(
            usuario = usuario,
            col = col,
            isSelected = selectedId == usuario.usuarioEmpresaId,
            isFocused = i == foco.value,
            onClick = {
                // Mark the row as focused, pull focus back to the table, then report the click
                foco.value = i
                runCatching { focoTabla.requestFocus() }
                onItemClick(usuario)
            }
        )
    }
}
