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
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.cobrosVentas
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Fila "Movimientos por ventas": es accionable, al tocarla se abre el detalle
 * de ventas. El chevron a la derecha marca que se navega.
 */
@Composable
private fun FilaVentas(state: SupervisionTurnoUiState, s: SupervisionTurnoResponse, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    // One remembered source is shared by appHover and clickable, so hover state follows the same
    // pointer that clicks. Ripple is turned off (indication = null), so appHover gives the only
    // visual feedback.
    val interaction = remember { MutableInteractionSource() }
    // Only the first entry of rutaDetalle counts. An empty route yields null, which leaves the row
    // unselected.
    val seleccionada = state.rutaDetalle.firstOrNull() == DestinoSupervision.Ventas
    Row(
        modifier = Modifier
            .fillMaxWidth()
            // Tinte suave en reposo; más intenso cuando su detalle está abierto.
            .background(cs.primaryContainer.copy(alpha = if (seleccionada) 0.85f else 0.4f))
            .appHover(interaction = interaction)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconoFila(AppIcons.receiptLong, cs.primary)
        // Weight 1 takes all leftover width, keeping the amount and chevron pinned to the right
        // edge.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                "Movimientos por ventas",
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyMedium,
            )
            AppText(
                "${s.ventasCantidad} ventas del turno",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
        }
        // The amount comes from the cobrosVentas extension on the response, not from a stored
        // field.
        AppText(
            s.cobrosVentas.formatCurrencyWithSymbol(),
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.bodyMedium.merge(TNUM),
        )
        // The chevron has no content description because the row's texts already describe the
        // action.
        AppIcon(
            AppIcons.chevronRight,
            null,
            modifier = Modifier.size(16.dp),
            tint = cs.onSurfaceVariant,
        )
    }
}
