/*
 * Stores a company's id into shared selection state when invoked, marking it selected without
 * confirming; repeating the call leaves the state unchanged.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.runtime.MutableState
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.response.EmpresaSeleccionResponse

internal class SelectEmpresaAction(
    private val empresa: EmpresaSeleccionResponse,
    private val selectedId: MutableState<Long?>,
) : () -> Unit {
    override fun invoke() {
        selectedId.value = empresa.id
    }
}
