package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.runtime.State
import kotlinx.coroutines.flow.FlowCollector

// Passes each emitted value to the callback currently held in the state.
internal class ConsumoInternoRegistradoCollector(
    private val registrado: State<(Long) -> Unit>
) : FlowCollector<Long> {
    override suspend fun emit(value: Long) {
        // Reads the state on each emission, so a replaced callback takes effect without restarting
        // collection.
        registrado.value(value)
    }
}
