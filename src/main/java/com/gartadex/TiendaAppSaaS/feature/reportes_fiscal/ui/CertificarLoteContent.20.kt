package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Stateless card: the caller owns the expanded flag and flips it through onToggle.
 */
@Composable
private fun CertificadosCard(
    lotes: List<LoteEmitido>, abierta: Boolean, onToggle: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    // Total sales across all lots, e.g. lots of 4 and 2 sales give 6; an empty list gives 0.
    val ventas = lotes.sumOf { it.numVentas }

    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column {
            // Cabecera (toda pulsable para plegar/expandir).
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .plegable(onToggle)
                    .padding(Dimens.spaceLarge),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TileFiscal(bg = getSuccessGreen(cs).copy(alpha = 0.16f)) {
                    AppIcon(AppIcons.check, "Certificados", tint = getSuccessGreen(cs), modifier = Modifier.size(Dimens.iconMedium))
                }
                // Takes the remaining width so the chevron stays pinned to the end.
                Column(modifier = Modifier.weight(1f)) {
                    AppText("Ya certificados (${lotes.size})",
                        style = ty.titleSmall, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
                    // The singular form appears only when the total is exactly 1, so an empty list
                    // reads "0 ventas en documentos por lote".
                    AppText(if (ventas == 1) "1 venta en documentos por lote" else "$ventas ventas en documentos por lote",
                        style = ty.bodySmall, color = cs.onSurfaceVariant)
                }
                AppIcon(
                    icon = if (abierta) AppIcons.expandLess else AppIcons.expandMore,
                    contentDescription = if (abierta) "Ocultar" else "Ver",
                    tint = cs.onSurfaceVariant,
                )
            }

            // Lista de lotes emitidos (al expandir).
            AnimatedVisibility(visible = abierta) {
                Column(modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceSmall)) {
                    for ((i, l) in lotes.withIndex()) {
                        // Dividers go only between rows, so n lots get n − 1 dividers.
                        if (i > 0) HorizontalDivider(thickness = 0.5.dp)
                        Row(
                            modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            Column(modifier = Modifier.weight(1f)) {
                                // A lot that holds a single sale (desde equal to hasta) reads
                                // "Venta #5"; otherwise the range uses an en dash, e.g. desde 3
                                // and hasta 7 give "Ventas #3–#7".
                                val rango = if (l.desde == l.hasta) "Venta #${l.desde}" else "Ventas #${l.desde}–#${l.hasta}"
                                AppText(rango, style = ty.bodyMedium, color = cs.onSurface)
                                // Solo la parte de fecha de la marca de emisión.
                                AppText("${l.emitidos.take(10)} · ${l.numVentas} ventas",
                                    style = ty.bodySmall, color = cs.onSurfaceVariant)
                            }
                            AppIcon(AppIcons.check, "Certificado hecho", tint = getSuccessGreen(cs),
                                modifier = Modifier.size(Dimens.iconMedium))
                        }
                    }
                }
            }
        }
    }
}
