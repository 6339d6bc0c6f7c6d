package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FilaSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.GrupoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// One row of the supervision list: icon, texts, amounts and chevron for a single FilaSupervision.
@Composable
private fun FilaVista(fila: FilaSupervision, state: SupervisionTurnoUiState, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Hover and click share one interaction source so appHover reacts to the same pointer events.
    // With indication set to null there is no ripple.
    val interaction = remember { MutableInteractionSource() }
    // The row is highlighted only when it is the first entry of rutaDetalle. An empty route gives
    // null, so no row with a non-null destino is highlighted.
    val seleccionada = state.rutaDetalle.firstOrNull() == fila.destino
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (seleccionada) cs.primaryContainer.copy(alpha = 0.5f) else Color.Transparent)
            .appHover(interaction = interaction)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconoFila(
            icono = when {
                fila.esConsumo -> AppIcons.inventory2
                fila.grupo == GrupoSupervision.TRANSFERENCIAS -> AppIcons.swapHoriz
                fila.positivo -> AppIcons.arrowDownward
                else -> AppIcons.arrowUpward
            },
            color = when {
                fila.esConsumo -> cs.onSurfaceVariant
                fila.positivo -> cs.tertiary
                else -> cs.onSurface
            },
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(fila.titulo, style = ty.bodyMedium, color = cs.onSurface,
                fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Referencia, tipo y fecha como línea de metadatos.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                AppText(fila.referencia, style = ty.labelSmall, color = cs.onSurfaceVariant)
                if (fila.tipo.isNotBlank()) {
                    AppText(fila.tipo, style = ty.labelSmall, color = cs.onSurfaceVariant)
                }
                AppText(fecha(fila.fecha), style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
            if (fila.descripcion.isNotBlank()) {
                AppText(fila.descripcion, style = ty.labelSmall, color = cs.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Estado solo cuando está anulado.
            if (fila.estado.contains("ANULAD")) {
                AppText("Anulado", style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
        }
        // The 170 dp cap keeps the amounts narrow so the weighted text column takes the remaining
        // width.
        Column(
            modifier = Modifier.widthIn(max = 170.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End,
        ) {
            val enMovimientos = state.tab == TabSupervision.MOVIMIENTOS
            // In the movements tab the sign is shown by the prefix, which comes from fila.positivo
            // rather than the sign of monto, so a negative amount is flipped to its absolute
            // value. For example, -25 becomes 25 under "− ". Other tabs show monto unchanged,
            // including any minus sign it carries.
            val montoVisible = if (enMovimientos && fila.monto.signum() < 0) {
                Decimal.ZERO - fila.monto
            } else {
                fila.monto
            }
            AppText(
                buildString {
                    // The minus prefix is the typographic minus character, not an ASCII hyphen.
                    if (enMovimientos) append(if (fila.positivo) "+ " else "− ")
                    append(montoVisible.formatCurrencyWithSymbol())
                },
                style = ty.bodyMedium.merge(TNUM),
                color = when {
                    fila.esConsumo -> cs.onSurfaceVariant
                    else -> cs.onSurface
                },
                fontWeight = FontWeight.SemiBold,
            )
            // Consumption rows show a cost label instead of the document total. Other rows show no
            // total when montoDocumento is null.
            if (fila.esConsumo) {
                AppText("Costo de inventario", style = ty.labelSmall, color = cs.onSurfaceVariant)
            } else {
                fila.montoDocumento?.let {
                    AppText(
                        "Total " + it.formatCurrencyWithSymbol(),
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
        AppIcon(
            AppIcons.chevronRight,
            null,
            modifier = Modifier.size(14.dp),
            tint = cs.onSurfaceVariant,
        )
    }
}
