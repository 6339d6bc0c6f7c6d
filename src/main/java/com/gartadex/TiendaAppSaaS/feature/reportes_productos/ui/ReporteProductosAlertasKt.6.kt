package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.PictureAsPdf
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ReporteVentaDetalleSheet(
    detalle: ReporteVentaDetalle?,
    onDismiss: () -> Unit
) {
    // When there is no detail, nothing is composed, so the sheet disappears.
    detalle ?: return

    // Uses a 12-hour clock with an AM/PM marker in the device locale. The formatter is rebuilt on
    // every recomposition. fecha is read as epoch milliseconds.
    val sdf = java.text.SimpleDateFormat("dd/MM/yyyy hh:mm a", java.util.Locale.getDefault())

    ModalBottomSheet(onDismissRequest = onDismiss) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Text(
                text = "${detalle.comprobante} #${detalle.venta.secuencia}",
                fontWeight = FontWeight.Bold,
                style = MaterialTheme.typography.titleMedium
            )
            Text(
                text = sdf.format(java.util.Date(detalle.venta.fecha)),
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray
            )
            Text(
                text = detalle.venta.metodoPago.orEmpty(),
                style = MaterialTheme.typography.bodySmall,
                color = Color.Gray
            )

            Spacer(modifier = Modifier.height(8.dp))
            HorizontalDivider()

            // A null cliente, or one where esReal() is false, hides the whole client block.
            AnimatedVisibility(visible = detalle.cliente?.esReal() == true) {
                Column {
                    Spacer(modifier = Modifier.height(8.dp))
                    Text("CLIENTE", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall, color = Color.Gray)
                    Spacer(modifier = Modifier.height(4.dp))
                    Text(detalle.cliente?.nombre.orEmpty(), style = MaterialTheme.typography.bodySmall)
                    
                    // A blank document or address is skipped rather than printed empty.
                    detalle.cliente?.documento?.takeIf { it.isNotBlank() }?.let { doc ->
                        Text("DOC: $doc", style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                    }
                    
                    detalle.cliente?.direccion?.takeIf { it.isNotBlank() }?.let { dir ->
                        Text(dir, style = MaterialTheme.typography.bodySmall, color = Color.Gray)
                    }
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            Text("DETALLE", fontWeight = FontWeight.Bold, style = MaterialTheme.typography.labelSmall, color = Color.Gray)
            Spacer(modifier = Modifier.height(4.dp))

            detalle.lineas.forEach { linea ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween
                ) {
                    // Reads as the quantity, an "x" and the name, for example "2x  Arroz".
                    Text(
                        text = "${linea.cantidad}x  ${linea.nombre}",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                    Text(
                        text = Formatters.soles(linea.subtotal),
                        style = MaterialTheme.typography.bodySmall,
                        fontWeight = FontWeight.Bold,
                        color = MaterialTheme.colorScheme.onSurface
                    )
                }
                // Only a null observation is skipped. An empty string still adds an empty text
                // line.
                linea.observacion?.let { obs ->
                    Text(
                        text = obs,
                        style = MaterialTheme.typography.labelSmall,
                        color = Gold,
                        fontStyle = FontStyle.Italic,
                        modifier = Modifier.padding(start = 8.dp)
                    )
                }
            }

            Spacer(modifier = Modifier.height(8.dp))
            HorizontalDivider()
            Spacer(modifier = Modifier.height(8.dp))

            Table(columns = listOf(TableColumn("CONCEPTO"), TableColumn("MONTO", weight = 0.5f))) {
                
                // Op. Gravada is the total minus the tax, shown only when the total exceeds the
                // tax. For example, a total of 118 with a tax of 18 shows 100.00. When the tax
                // equals the total, the row is left out.
                if (detalle.venta.total > detalle.venta.impuesto) {
                    TableRow("Op. Gravada", Formatters.soles(detalle.venta.total - detalle.venta.impuesto))
                }
                // The tax row is hidden when the tax is zero. TOTAL below is always shown.
                if (detalle.venta.impuesto > 0) {
                    TableRow("I.G.V.", Formatters.soles(detalle.venta.impuesto))
                }
                TableRow("TOTAL", Formatters.soles(detalle.venta.total), bold = true)
            }

            Spacer(modifier = Modifier.height(16.dp))
        }
    }
}

@Composable
private fun ReporteCard(
    fabTooltip: String,
    onFabClick: () -> Unit,
    content: @Composable () -> Unit
) {
    Box(modifier = Modifier.fillMaxWidth()) {
        AppCard {
            Column(modifier = Modifier.padding(16.dp), content = { content() })
        }
        // Declared after the card so it draws on top of it. The negative offset insets it 12dp
        // from the bottom-end corner.
        FabTooltip(
            tooltip = fabTooltip,
            icon = Icons.Outlined.PictureAsPdf,
            onClick = onFabClick,
            modifier = Modifier
                .align(Alignment.BottomEnd)
                .offset(x = (-12).dp, y = (-12).dp)
        )
    }
}

@Composable
private fun AvisoPdfDialog(aviso: AvisoPdf, onDismiss: () -> Unit) {
    // The when has no else, because AvisoPdf is sealed. A new subtype will not compile until it
    // gets a branch here.
    when (aviso) {
        is AvisoPdf.Listo -> TipDialog(onDismiss = onDismiss, title = aviso.titulo, body = aviso.texto)
        is AvisoPdf.Error -> TipDialog(onDismiss = onDismiss, title = "Error", body = aviso.texto)
    }
}

private sealed interface AvisoPdf {
    data class Listo(val titulo: String, val texto: String) : AvisoPdf
    data class Error(val texto: String) : AvisoPdf
}
