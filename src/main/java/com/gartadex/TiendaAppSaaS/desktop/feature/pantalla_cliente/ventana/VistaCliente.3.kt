package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.snapshotFlow
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla

@Composable
fun VistaCliente(
    ui: EstadoPantalla,
    contenidoMultimedia: Any?,
    idle: Boolean,
    marca: MarcaLinea?,
    paletaOscura: Boolean,
    vistaPreviaPkg: Boolean,
    urlDeImagen: (String) -> String,
    desplazamiento: DesplazamientoCliente? = null,
    modifier: Modifier = Modifier,
) {
    val e = Escala(1f)
    if (vistaPreviaPkg) {
        Row(modifier.fillMaxSize().background(Brush.linearGradient(if (paletaOscura) listOf(Color(3355443), Color(1710618), Color(1118481)) else listOf(Color(16777215), ClientePrimario.copy(alpha = 0.08f), Color(16777215))))) {
            // Weights split the width left after the 20-unit spacer: 40% media, 60% lines and
            // total.
            PanelAreaComum(Modifier.weight(0.4f), contenidoMultimedia)
            Spacer(Modifier.width(e.d(20)))
            Column(Modifier.weight(0.6f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(e.d(12))) {
                if (ui.clienteEnCaja) {
                    TarjetaCliente(ui.clienteNombre, ui.clientePuntos, e)
                }
                // fill = false lets the list shrink to its content, so PanelTotal takes the
                // leftover height instead of half of it.
                ListaLineas(ui, marca, urlDeImagen, e, desplazamiento, vistaPreviaPkg, Modifier.weight(1f, fill = false))
                PanelTotal(ui, Modifier.weight(1f))
            }
        }
    } else {
        Box(modifier.fillMaxSize().background(Brush.linearGradient(if (paletaOscura) listOf(Color(3355443), Color(1710618), Color(1118481)) else listOf(Color(16777215), ClienteDestaqueFria.copy(alpha = 0.08f), Color(16777215))))) {
            Column(Modifier.fillMaxSize().padding(top = e.d(16))) {
                if (ui.clienteEnCaja) {
                    TarjetaCliente(ui.clienteNombre, ui.clientePuntos, e)
                }
                Spacer(Modifier.height(e.d(12)))
                Row(Modifier.fillMaxSize().padding(horizontal = e.d(16)), horizontalArrangement = Arrangement.spacedBy(e.d(16))) {
                    Column(Modifier.weight(0.62f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(e.d(12))) {
                        // Here the list fills all height left after the total panel, which keeps
                        // the total pinned at the bottom.
                        ListaLineas(ui, marca, urlDeImagen, e, desplazamiento, vistaPreviaPkg, Modifier.weight(1f))
                        PanelTotal(ui, Modifier.fillMaxWidth())
                    }
                    // Media column takes 38% of the row, the lines column 62%, with a 16-unit gap
                    // between them.
                    Column(Modifier.weight(0.38f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(e.d(12))) {
                        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(e.d(16)), colors = CardDefaults.cardColors(containerColor = if (paletaOscura) Color(1710618) else Color(16777215)), elevation = CardDefaults.cardElevation(e.d(4))) {
                            PanelAreaComum(Modifier.fillMaxWidth().height(e.d(260)), contenidoMultimedia)
                        }
                        if (idle) {
                            TextosIdle(Modifier.fillMaxWidth().padding(e.d(12)), e)
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun ListaLineas(estado: EstadoPantalla, marca: MarcaLinea?, urlDeImagen: (String) -> String, e: Escala, desplazamiento: DesplazamientoCliente?, vistaPrevia: Boolean, modifier: Modifier) {
    val lista = rememberLazyListState()
    val cantidadLineas = estado.lineas.size
    // Scroll to the marked line whenever the mark or the number of lines changes
    LaunchedEffect(marca, cantidadLineas) {
        // When no line matches the mark, or there is no mark, indexOfFirst returns -1 and the list
        // keeps its current position.
        val indice = estado.lineas.indexOfFirst { it.lineaId == marca?.lineaId }
        if (indice >= 0) {
            lista.animateScrollToItem(indice)
        }
    }
    // Without a shared DesplazamientoCliente each view scrolls on its own and no position is
    // exchanged.
    if (desplazamiento != null) {
        if (vistaPrevia) {
            // Preview publishes its scroll position
            LaunchedEffect(lista) {
                snapshotFlow { lista.firstVisibleItemIndex }.collect(PosicionCollector(lista, desplazamiento))
            }
        } else {
            // Client view follows the published scroll position
            LaunchedEffect(lista) {
                desplazamiento.indice.collect(IndiceCollector(lista))
            }
        }
    }
    LazyColumn(modifier, state = lista, verticalArrangement = Arrangement.spacedBy(e.d(12))) {
        listaLineasContenido(estado, marca, urlDeImagen, e, this)
    }
}
