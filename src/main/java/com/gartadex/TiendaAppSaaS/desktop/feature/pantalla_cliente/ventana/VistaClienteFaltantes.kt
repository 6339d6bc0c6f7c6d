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

// Piezas que la segunda forma de VistaCliente y ListaLineas llaman y no estaban en el programa.

internal val ClientePrimario: Color @Composable get() = AppTheme.colorScheme.primary
internal val ClienteDestaqueFria: Color @Composable get() = AppTheme.colorScheme.tertiary

/** Hay cliente nombrado (no "Cliente general") en la venta. */
internal val EstadoPantalla.clienteEnCaja: Boolean get() = clienteNombre != null
internal val EstadoPantalla.clienteNombre: String?
    get() = pedido?.clienteNombre?.trim()?.takeIf { it.isNotBlank() && !it.equals("Cliente general", ignoreCase = true) }
internal val EstadoPantalla.clientePuntos: Long? get() = null

@Composable
internal fun TarjetaCliente(nombre: String?, puntos: Long?, e: Escala) {
    AppText(
        listOfNotNull(nombre, puntos?.let { "$it puntos" }).joinToString("  ·  "),
        style = AppTheme.typography.titleLarge, modifier = Modifier.padding(horizontal = e.d(16)),
    )
}

@Composable
internal fun PanelAreaComum(modifier: Modifier, contenido: Any?) {
    Box(modifier)
}

@Composable
internal fun TextosIdle(modifier: Modifier, e: Escala) {
    AppText("Escanee o agregue productos", style = AppTheme.typography.headlineSmall, modifier = modifier)
}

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
