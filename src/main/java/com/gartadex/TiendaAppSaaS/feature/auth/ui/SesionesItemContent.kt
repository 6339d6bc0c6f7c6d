/*
 * Draws one saved-session row: the item at an index is read as a SesionGuardada, its flags are
 * derived, and they are passed to SesionOption with remembered callbacks.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada

private class SesionesItemContent(
    private val items: List<Any?>,
    private val entrando: Boolean,
    private val entrandoId: Long?,
    private val selectedId: MutableState<Long?>,
    private val onEntrar: (Long) -> Unit
) {
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // Each item must be a SesionGuardada, or this cast throws.
        val sesion = items[index] as SesionGuardada
        val isSelected = selectedId.value == sesion.usuarioEmpresaId
        // While any session is entering, every row is disabled, not only the one entering.
        val enabled = !entrando
        val isEntrando = entrandoId == sesion.usuarioEmpresaId
        // Kept across recompositions until selectedId or sesion changes; clicking marks this row's
        // id as selected.
        val onSelect = remember(selectedId, sesion) {
            { selectedId.value = sesion.usuarioEmpresaId }
        }
        val onEntrarSesion = remember(onEntrar, sesion) {
            { onEntrar(sesion.usuarioEmpresaId) }
        }
        SesionOption(
            sesion = sesion,
            selected = isSelected,
            enabled = enabled,
            entrando = isEntrando,
            onSelect = onSelect,
            onAccess = onEntrarSesion
        )
    }
}
