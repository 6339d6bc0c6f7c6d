package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio

// Marks the row as selected locally and then notifies the selection.
internal class MarcarYSeleccionarEmpresa(
    private val empresa: EmpresaCambio,
    private val onSeleccionar: (EmpresaCambio) -> Unit,
    private val marcadaId: MutableState<Long?>
) : () -> Unit {
    /**
     * Marks first, so marcadaId already holds this company's id when onSeleccionar runs.
     */
    override operator fun invoke() {
        marcadaId.value = empresa.empresaId
        onSeleccionar(empresa)
    }
}
