// Segunda forma de VistaCliente (con área multimedia, tarjeta del cliente con puntos y textos de
// reposo), escrita contra otro EstadoPantalla: copia que el build deja fuera; la ventana del
// cliente y la vista previa usan VistaCliente(estado, urlDeImagen, ...).
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

/**
 * vistaPreviaPkg chooses between two layouts. One is a row with the media panel at 40% and the
 * client card, line list and total at 60%. The other is a box with the client card on top, then
 * columns split 62/38: list and total on the left, media and idle texts on the right. Both use a
 * linear gradient background: three greys for the dark palette, or white with an 8% tint in the
 * middle for the light one.
 */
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
    // All sizes below go through e.d with the scale fixed at 1f.
    val e = Escala(1f)
    if (vistaPreviaPkg) {
        Row(modifier.fillMaxSize().background(Brush.linearGradient(if (paletaOscura) listOf(Color(0xFF333333), Color(0xFF1A1A1A), Color(0xFF111111)) else listOf(Color(0xFFFFFFFF), ClientePrimario.copy(alpha = 0.08f), Color(0xFFFFFFFF))))) {
            PanelAreaComum(Modifier.weight(0.4f), contenidoMultimedia)
            Spacer(Modifier.width(e.d(20)))
            Column(Modifier.weight(0.6f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(e.d(12))) {
                if (ui.clienteEnCaja) {
                    TarjetaCliente(ui.clienteNombre, ui.clientePuntos, e)
                }
                // weight(1f, fill = false) lets the list take at most its share without
                // stretching; the total panel, with a full weight, takes the remaining height.
                ListaLineas(ui, marca, urlDeImagen, e, desplazamiento, vistaPreviaPkg, Modifier.weight(1f, fill = false))
                PanelTotal(ui, Modifier.weight(1f))
            }
        }
    } else {
        Box(modifier.fillMaxSize().background(Brush.linearGradient(if (paletaOscura) listOf(Color(0xFF333333), Color(0xFF1A1A1A), Color(0xFF111111)) else listOf(Color(0xFFFFFFFF), ClienteDestaqueFria.copy(alpha = 0.08f), Color(0xFFFFFFFF))))) {
            Column(Modifier.fillMaxSize().padding(top = e.d(16))) {
                if (ui.clienteEnCaja) {
                    TarjetaCliente(ui.clienteNombre, ui.clientePuntos, e)
                }
                Spacer(Modifier.height(e.d(12)))
                Row(Modifier.fillMaxSize().padding(horizontal = e.d(16)), horizontalArrangement = Arrangement.spacedBy(e.d(16))) {
                    Column(Modifier.weight(0.62f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(e.d(12))) {
                        // Here the list fills all free height in its column, and the total keeps
                        // its natural height underneath.
                        ListaLineas(ui, marca, urlDeImagen, e, desplazamiento, vistaPreviaPkg, Modifier.weight(1f))
                        PanelTotal(ui, Modifier.fillMaxWidth())
                    }
                    Column(Modifier.weight(0.38f).fillMaxHeight(), verticalArrangement = Arrangement.spacedBy(e.d(12))) {
                        // The card colour follows paletaOscura, and the media area inside has a
                        // fixed height of 260 units through e.d.
                        Card(Modifier.fillMaxWidth(), shape = RoundedCornerShape(e.d(16)), colors = CardDefaults.cardColors(containerColor = if (paletaOscura) Color(0xFF1A1A1A) else Color(0xFFFFFFFF)), elevation = CardDefaults.cardElevation(e.d(4))) {
                            PanelAreaComum(Modifier.fillMaxWidth().height(e.d(260)), contenidoMultimedia)
                        }
                        // idle is read only in this layout; the row layout ignores it and never
                        // shows the idle texts.
                        if (idle) {
                            TextosIdle(Modifier.fillMaxWidth().padding(e.d(12)), e)
                        }
                    }
                }
            }
        }
    }
}
