package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.MutableState
import androidx.compose.ui.focus.FocusRequester

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse

/** Marca la fila enfocada, devuelve el foco a la tabla y notifica el click al padre. */
internal class ClickFilaEmpleado(
    private val index: Int,
    private val scope: LazyItemScope,
    private val onItemClick: (EmpleadoResumenResponse) -> Unit,
    private val item: EmpleadoResumenResponse,
    private val foco: MutableState<Int>,
    private val focoTabla: FocusRequester
) : () -> Unit {
    /**
     * Sets the focused index first; runCatching keeps a failed focus request from stopping the
     * click from reaching onItemClick.
     */
    override fun invoke() {
        foco.value = index
        scope.runCatching { focoTabla.requestFocus() }
        onItemClick(item)
    }
}
