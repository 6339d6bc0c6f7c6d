/*
 * Draws one company row of a lazy list by index. It works out the marked, chosen and dimmed flags
 * from the UI state and marcadaId, then passes them with two click handlers to FilaEmpresa.
 * marcadaId holds a single id, so marking a row replaces any earlier mark.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio

private class FilaEmpresaItem(
    private val items: List<Any?>,
    private val state: CambioEmpresaUiState,
    private val ocupado: Boolean,
    private val onSeleccionar: (EmpresaCambio) -> Unit,
    private val marcadaId: MutableState<Long?>
) : @Composable (LazyItemScope, Int) -> Unit {
    @Composable
    override fun invoke(scope: LazyItemScope, index: Int) {
        val item = items[index]
        // Throws if the entry is not an EmpresaCambio, so items must hold only companies.
        val empresa = item as EmpresaCambio
        // Null when this company has no entry in pendientesPorEmpresa.
        val locales = state.pendientesPorEmpresa[empresa.empresaId]
        val marcada = marcadaId.value == empresa.empresaId
        val elegida = state.empresaElegidaId == empresa.empresaId
        // While ocupado, every row is disabled and all rows except the chosen one are dimmed; for
        // example, with empresaElegidaId 5 only the row with id 5 stays undimmed.
        FilaEmpresa(
            empresa = empresa,
            pendientes = locales,
            marcada = marcada,
            elegida = elegida,
            atenuada = ocupado && state.empresaElegidaId != empresa.empresaId,
            enabled = !ocupado,
            onMarcar = remember(empresa, onSeleccionar) {
                MarcarYSeleccionarEmpresa(empresa, onSeleccionar, marcadaId)
            },
            onEntrar = remember(onSeleccionar, empresa) {
                SeleccionarEmpresa(onSeleccionar, empresa)
            }
        )
    }
}
