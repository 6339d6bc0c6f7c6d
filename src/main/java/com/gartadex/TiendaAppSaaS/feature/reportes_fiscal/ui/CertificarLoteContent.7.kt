package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AddCircle
import androidx.compose.material.icons.filled.AutoMode
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material.icons.filled.ExpandMore
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard

/**
 * Card listing sales left out of the consolidation. Each row offers view and reinclude by idVenta,
 * and the button sends the whole set to the organizer.
 */
@Composable
private fun FueraDeLoteCard(
    ventas: List<CandidatoConsolidacion>,
    habilitado: Boolean,
    onReincluir: (Long) -> Unit,
    onReorganizar: () -> Unit,
    onVer: (Long) -> Unit
) {
    // With no sales the card is not drawn at all, so callers need no emptiness check of their own.
    if (ventas.isEmpty()) return
    val cs = AppTheme.colorScheme

    AppElevatedCard(Modifier.fillMaxWidth()) {
        Row(
            Modifier.fillMaxWidth(),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // A null content description marks the icon as decorative, since the text beside it
            // carries the meaning.
            Icon(Icons.Filled.OpenInNew, null, tint = cs.secondary, modifier = Modifier.size(18.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    "${ventas.size} lote${if (ventas.size > 1) "s" else ""} fuera del consolidado",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface
                )
                Text(
                    "Han quedado fuera porque su IGV falta o no coincide. Pueden reincluirse aqu\u00ed: la suma se recalcula y el Resumen Final se regenera solo.",
                    style = MaterialTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant
                )
            }
        }

        // Acción principal: llevar estos lotes al Organizador de Lotes.
        Button(
            onClick  = onReorganizar,
            enabled  = habilitado,
            modifier = Modifier.fillMaxWidth()
        ) {
            Icon(Icons.Filled.AutoMode, null, modifier = Modifier.size(16.dp))
            Spacer(Modifier.width(6.dp))
            Text("Ir al Organizador de Lotes \u2192")
        }

        ventas.forEach { v ->
            Row(
                Modifier.fillMaxWidth().padding(start = 2.dp),
                verticalAlignment     = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(6.dp)
            ) {
                // Any tipoDoc other than "FACTURA" or "NOTA_VENTA", including unexpected values,
                // is labelled "Bol.".
                val tipoLabel = when (v.tipoDoc) {
                    "FACTURA"    -> "Fac."
                    "NOTA_VENTA" -> "N.V."
                    else         -> "Bol."
                }
                Box(
                    Modifier.clip(RoundedCornerShape(3.dp)).background(cs.surfaceVariant)
                        .padding(horizontal = 4.dp, vertical = 2.dp)
                ) {
                    Text(
                        tipoLabel, style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.Bold, color = cs.onSurfaceVariant
                    )
                }
                // When numVenta is null the row falls back to the first 10 characters of fecha's
                // text form. The weight and maxLines = 1 keep a long label on one line without
                // pushing the amount and buttons off the row.
                Text(
                    v.numVenta?.let { "#$it" } ?: v.fecha.toString().take(10),
                    style = MaterialTheme.typography.labelSmall,
                    color = cs.onSurface, modifier = Modifier.weight(1f), maxLines = 1
                )
                Text(
                    "S/.${"%.2f".format(v.total)}",
                    style = MaterialTheme.typography.labelSmall,
                    fontWeight = FontWeight.SemiBold, color = cs.onSurface
                )
                // Viewing a sale is never gated by habilitado; only reinclusion and the organizer
                // button are.
                IconButton(
                    onClick = { onVer(v.idVenta) },
                    modifier = Modifier.size(28.dp)
                ) {
                    // "Ver" is the accessibility label for this icon-only button.
                    Icon(Icons.Filled.Visibility, "Ver", modifier = Modifier.size(16.dp), tint = cs.primary)
                }
                IconButton(
                    onClick = { onReincluir(v.idVenta) },
                    enabled = habilitado,
                    modifier = Modifier.size(28.dp)
                ) {
                    Icon(Icons.Filled.AddCircle, "Reincluir", modifier = Modifier.size(16.dp), tint = cs.primary)
                }
            }
        }
    }
}

/**
 * Collapsible, read-only list of sales under a titled header. Open state is held by the caller
 * through abierta and onToggle; this function keeps none.
 */
@Composable
private fun SeccionPlegable(
    icono: ImageVector,
    acento: Color,
    titulo: String,
    descripcion: String,
    ventas: List<CandidatoConsolidacion>,
    abierta: Boolean,
    onToggle: () -> Unit,
    onVer: (Long) -> Unit
) {
    if (ventas.isEmpty()) return
    val cs = AppTheme.colorScheme

    AppElevatedCard(Modifier.fillMaxWidth()) {
        // The whole header row toggles the section, not just the arrow icon.
        Row(
            Modifier.fillMaxWidth().clickable(onClick = onToggle),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            Icon(icono, null, tint = acento, modifier = Modifier.size(18.dp))
            Column(Modifier.weight(1f)) {
                Text(
                    "$titulo (${ventas.size})",
                    style = MaterialTheme.typography.bodyMedium,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface
                )
                Text(descripcion, style = MaterialTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            }
            Icon(
                if (abierta) Icons.Filled.ExpandMore else Icons.Filled.ChevronRight,
                null, tint = cs.onSurfaceVariant, modifier = Modifier.size(20.dp)
            )
        }

        // Rows are composed only while the section is open. Unlike FueraDeLoteCard, rows here have
        // no reinclude action.
        if (abierta) {
            ventas.forEach { v ->
                Row(
                    Modifier.fillMaxWidth().padding(start = 2.dp),
                    verticalAlignment     = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(6.dp)
                ) {
                    val tipoLabel = when (v.tipoDoc) {
                        "FACTURA"    -> "Fac."
                        "NOTA_VENTA" -> "N.V."
                        else         -> "Bol."
                    }
                    Box(
                        Modifier.clip(RoundedCornerShape(3.dp)).background(cs.surfaceVariant)
                            .padding(horizontal = 4.dp, vertical = 2.dp)
                    ) {
                        Text(
                            tipoLabel, style = MaterialTheme.typography.labelSmall,
                            fontWeight = FontWeight.Bold, color = cs.onSurfaceVariant
                        )
                    }
                    Text(
                        v.numVenta?.let { "#$it" } ?: v.fecha.toString().take(10),
                        style = MaterialTheme.typography.labelSmall,
                        color = cs.onSurface, modifier = Modifier.weight(1f), maxLines = 1
                    )
                    Text(
                        "S/.${"%.2f".format(v.total)}",
                        style = MaterialTheme.typography.labelSmall,
                        fontWeight = FontWeight.SemiBold, color = cs.onSurface
                    )
                    IconButton(
                        onClick = { onVer(v.idVenta) },
                        modifier = Modifier.size(28.dp)
                    ) {
                        Icon(Icons.Filled.Visibility, "Ver", modifier = Modifier.size(16.dp), tint = cs.primary)
                    }
                }
            }
        }
    }
}
