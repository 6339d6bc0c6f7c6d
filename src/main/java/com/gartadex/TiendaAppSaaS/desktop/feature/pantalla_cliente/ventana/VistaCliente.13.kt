package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.ventana

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.TotalesPantalla
import com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain.EstadoPantalla
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// PANEL DE TOTAL
// ---------------------------------------------------------------------------
/**
 * Contenido del panel de total: el monto a pagar, el último producto o el cobro
 * en curso, y el pie con cliente, ahorro y resumen.
 */
@Composable
private fun PanelTotalContent(
    estado: EstadoPantalla,
    marca: MarcaLinea,
    urlDeImagen: (String) -> String,
    totales: TotalesPantalla,
    cobrando: Boolean,
    e: Escala,
    ty: Typography,
    cs: ColorScheme,
    texto: Color,
    tenue: Color,
) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(e.d(40)),
        verticalArrangement = Arrangement.spacedBy(e.d(32)),
    ) {
        // Total protagonista
        Column(verticalArrangement = Arrangement.spacedBy(e.d(8))) {
            AppText(
                text = "Total a pagar",
                color = tenue,
                style = ty.titleLarge.tam(e, 30),
            )
            // El total es protagonista: comprime si el monto es muy largo.
            AppText(
                text = formatoMonto(totales.total, estado.moneda),
                color = texto,
                style = ty.displayLarge.tam(e, 120),
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(minFontSize = 28.sp, maxFontSize = e.sp(120)),
                modifier = Modifier.fillMaxWidth(),
            )
        }

        // Último producto agregado o el cobro en curso (`cobrando`), centrados.
        // Usa el espacio restante para empujar el pie al final.
        Box(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth(),
            contentAlignment = Alignment.Center,
        ) {
            // While charging, the charge in progress takes the place of the last product. Both
            // fill the same weighted box, so the footer stays at the bottom either way.
            if (cobrando) {
                CobroEnCurso(
                    estado = estado,
                    texto = texto,
                    tenue = tenue,
                    e = e,
                )
            } else {
                UltimoProducto(estado, marca, urlDeImagen, e)
            }
        }

        // Pie: cliente, ahorro opcional y resumen.
        Column(verticalArrangement = Arrangement.spacedBy(e.d(14))) {
            // The customer row is hidden when there is no order, when the trimmed name is blank,
            // or when it equals "Cliente general" in any letter case, so only a named customer is
            // shown.
            val clienteNombre = estado.pedido?.clienteNombre?.trim()
                ?.takeIf { it.isNotBlank() && !it.equals("Cliente general", ignoreCase = true) }
            if (clienteNombre != null) {
                FilaPie("Cliente", clienteNombre, tenue, texto, e)
            }
            // A savings row appears only for a positive amount; zero or negative hides it. While
            // charging, it uses the plain text color instead of the success green.
            if (totales.ahorro > 0) {
                FilaTotal(
                    "Ahorro", formatoMonto(totales.ahorro, estado.moneda),
                    tenue,
                    if (cobrando) texto else cs.successGreen,
                    e,
                )
            }
            // Both footer entries use weight(1f), so they split the row width evenly whatever the
            // length of their values.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(e.d(24)),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                FilaPie("Artículos", totales.totalItems,
                    tenue,
                    texto, e, Modifier.weight(1f))
                // The count of distinct lines is converted to text here, while totalItems is
                // passed as it is.
                FilaPie("Productos distintos", totales.cantidadLineas.toString(),
                    tenue,
                    texto, e, Modifier.weight(1f))
            }
        }
    }
}
