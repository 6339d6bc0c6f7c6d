package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.coroutines.flow.FlowCollector

// Piezas que ListaLineas llama y no estaban en el programa.

/** La vista previa publica la primera fila visible para que la del cliente la siga. */
internal class PosicionCollector(
    @Suppress("unused") private val lista: LazyListState,
    private val desplazamiento: DesplazamientoCliente,
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        desplazamiento.desplazarA(value)
    }
}

/** La ventana del cliente sigue la posición publicada. */
internal class IndiceCollector(private val lista: LazyListState) : FlowCollector<Int> {
    override suspend fun emit(value: Int) = lista.animateScrollToItem(value)
}
