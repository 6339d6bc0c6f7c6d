package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechoso
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.CostoReferenciaSospechosoItem

// List content of the suspicious-cost detail: one card per item, keyed per item.
private fun LazyListScope.costoSospechosoDetalleItems(
    data: CostoReferenciaSospechoso,
    puedeCorregir: Boolean,
    onCorregir: (CostoReferenciaSospechosoItem) -> Unit,
    abiertos: MutableState<Boolean>
) {
    // Keys from costoSospechosoDetalleKey must be unique across data.items, since Compose rejects
    // duplicate keys in a lazy list.
    items(
        items = data.items,
        key = ::costoSospechosoDetalleKey
    ) { item ->
        SectionCard {
            Text(item.nombreProducto, fontWeight = FontWeight.Bold, maxLines = 3, overflow = TextOverflow.Ellipsis)
            // Underscores become spaces only for display; the check on severidad further down
            // still uses the raw value.
            Text("${item.nombreProveedor} | ${item.severidad.replace('_', ' ')}", fontSize = 12.sp, color = Color(0xFF667085), maxLines = 2, overflow = TextOverflow.Ellipsis)
            Spacer(modifier = Modifier.height(8.dp))
            InfoLine("Costo base", "S/ ${formatearCostoSospechoso(item.costoBase)}")
            InfoLine("Ultimo detectado", "S/ ${formatearCostoSospechoso(item.costoVariante)} (${formatearCostoSospechosoPorcentaje(item.variacion)})")
            InfoLine("Ref. proveedor", formatearCostoSospechosoFecha(item.fechaCosto))
            InfoLine("Ref. cliente", formatearCostoSospechosoFecha(item.fechaVenta))
            Spacer(modifier = Modifier.height(8.dp))
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Only the exact value "CRITICA" is labelled as a possible error; every other
                // severity, including other casings, shows "REVISAR".
                Etiqueta(if (item.severidad == "CRITICA") "POSIBLE ERROR" else "REVISAR", Color(0xFFFFE4E6))
                Etiqueta("Mediana Lista", Color(0xFFDBEAFE))
                if (puedeCorregir) {
                    // The weighted spacer takes the free width so the button sits at the row's
                    // end.
                    Spacer(modifier = Modifier.weight(1f))
                    // The callback gets the item of this card.
                    Button(onClick = { onCorregir(item) }) { Text("Corregir") }
                } else {
                    Spacer(modifier = Modifier.height(12.dp))
                    Text(
                        "Solo el administrador puede corregir costos sospechosos.",
                        fontSize = 12.sp,
                        color = Color(0xFF667085),
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        }
    }
}
