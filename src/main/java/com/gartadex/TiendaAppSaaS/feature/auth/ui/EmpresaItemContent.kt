/*
 * Renders one row of a lazy company list: the company at the given index shows as selected when
 * its id equals the shared selected id, and is disabled while submitting.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.EmpresaSeleccionResponse

private class EmpresaItemContent(
    private val items: List<EmpresaSeleccionResponse>,
    private val isSubmitting: Boolean,
    private val selectedId: MutableState<Long?>,
    private val onSeleccionar: (Long) -> Unit,
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        // Throws if index is outside items.
        val empresa = items[index]
        val isSelected = selectedId.value == empresa.id
        val optionEnabled = !isSubmitting
        // Remembered per state holder and company, so the same action instance is passed across
        // recompositions until either changes.
        val onSelect = remember(selectedId, empresa) { SelectEmpresaAction(empresa, selectedId) }
        val onConfirm = remember(onSeleccionar, empresa) { EmpresaConfirmAction(onSeleccionar, empresa) }
        EmpresaOption(
            empresa,
            isSelected,
            optionEnabled,
            onSelect,
            onConfirm,
        )
    }
}
