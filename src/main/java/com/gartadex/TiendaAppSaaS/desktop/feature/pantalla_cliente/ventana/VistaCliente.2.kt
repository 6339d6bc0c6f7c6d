package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun Venta(
    estado: EstadoPantalla,
    cobrando: Boolean,
    marca: MarcaLinea,
    urlDeImagen: (String) -> String,
    e: Escala,
    desplazamiento: DesplazamientoCliente,
    vistaPrevia: Boolean,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxSize().padding(e.d(40)),
        horizontalArrangement = Arrangement.spacedBy(e.d(32)),
    ) {
        // The 1.75 and 1.0 weights split the width left after padding and the 32 spacing between
        // this column and PanelTotal, so this side gets 1.75/2.75, about 64%.
        Column(
            modifier = Modifier.weight(1.75f).fillMaxHeight(),
            verticalArrangement = Arrangement.spacedBy(e.d(24)),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(e.d(20)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Weight 1.0 gives the store name all the width the "Su compra" label does not
                // use, so a long name is cut to one line with an ellipsis instead of squeezing the
                // label.
                Column(
                    modifier = Modifier.weight(1.0f),
                    verticalArrangement = Arrangement.spacedBy(e.d(2)),
                ) {
                    AppText(
                        estado.tienda.nombre,
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        overflow = TextOverflow.Ellipsis,
                        maxLines = 1,
                        style = tam(ty.headlineMedium, e, 36),
                    )
                    // The cashier row is shown only when an operator name is present
                    estado.pos.operador?.takeIf { !it.isBlank() }?.let {
                        FilaPie("Cajero", it, cs.onSurfaceVariant, cs.onSurface, e)
                    }
                }
                AppText(
                    "Su compra",
                    color = cs.onSurfaceVariant,
                    style = tam(ty.headlineSmall, e, 32),
                )
            }
            // Weight 1.0 limits the list to the height left below the header row.
            ListaLineas(
                estado, marca, urlDeImagen, e, desplazamiento, vistaPrevia,
                Modifier.weight(1.0f).fillMaxWidth(),
            )
        }
        PanelTotal(
            estado, cobrando, marca, urlDeImagen, e,
            Modifier.weight(1.0f).fillMaxHeight(),
        )
    }
}
