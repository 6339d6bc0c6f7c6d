package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.HistorialCostoProductoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// Purchase-cost history section of the product detail screen, with its title,
// loading, error, empty and list states.
@Composable
private fun HistorialCostos(state: ProductoUiState, onReintentar: () -> Unit) {

    val cs = AppTheme.colorScheme
    // Only show the history when it belongs to the currently selected product.
    val historial = if (state.historialProductoId == state.selectedId) state.historialCostos else emptyList()

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        TituloBloque("Historial de costos") {
            // This small header spinner appears on every load, including a reload over existing
            // rows, where it is the only progress cue.
            if (state.isHistorialLoading) {
                AppCircularProgressIndicator(modifier = Modifier.size(14.dp), color = cs.primary)
            }
        }
        // An error replaces the section only when there is nothing to show, so rows already loaded
        // stay visible after a failed refresh; passing the loading flag lets the retry view
        // reflect a retry in progress.
        if (state.historialError != null && historial.isEmpty()) {
            ErrorSeccionView(
                mensaje = state.historialError,
                onReintentar = onReintentar,
                enCarga = state.isHistorialLoading,
            )
        } else if (state.isHistorialLoading && historial.isEmpty()) {
            // The large centered spinner is used only on a first load with no rows and no error.
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceMedium),
                contentAlignment = Alignment.Center
            ) {
                AppCircularProgressIndicator(modifier = Modifier.size(20.dp))
            }
        } else if (historial.isEmpty()) {
            AppText(
                text = "Sin registros de compra",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
                modifier = Modifier.padding(vertical = 4.dp),
            )
        } else {
            // Column is not lazy, so every history entry is composed at once.
            historial.forEach { HistorialCostoCard(it) }
        }
    }
}

/**
 * One purchase entry: supplier and effective date on the left, quantity and box cost
 * right-aligned.
 */
@Composable
fun HistorialCostoCard(item: HistorialCostoProductoResponse) {

    val cs = AppTheme.colorScheme

    AppCard(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(Dimens.radiusSmall),
        containerColor = cs.surface,
        border = BorderStroke(0.5.dp, cs.outlineVariant),
    ) {
        Row(
            modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight makes this column take the remaining width, pushing the quantity and cost
            // column to the trailing edge.
            Column(modifier = Modifier.weight(1f)) {
                // A null name and a blank name both fall back to "Sin proveedor".
                AppText(
                    text = item.proveedorNombre?.ifBlank { "Sin proveedor" } ?: "Sin proveedor",
                    style = AppTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                )
                AppText(
                    text = formatFechaCosto(item.fechaVigencia),
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall
                )
            }
            Spacer(Modifier.width(Dimens.spaceSmall))
            Column(horizontalAlignment = Alignment.End) {
                AppText(
                    text = formatCantidadCorta(item.cantidad),
                    style = AppTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold),
                )
                AppText(
                    text = formatMontoTabular(item.costoCaja),
                    color = cs.primary,
                    style = AppTheme.typography.bodySmall.copy(fontWeight = FontWeight.SemiBold)
                )
            }
        }
    }
}
