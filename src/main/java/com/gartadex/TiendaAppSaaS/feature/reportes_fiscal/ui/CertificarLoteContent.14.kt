package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.CandidatoConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Card listing the sales left out of the batch; each one can be marked to
// bring it back into the batch.
@Composable
private fun ColumnScope.FueraDeLoteCard(
    ventas: List<CandidatoConsolidacion>,
    onReorganizar: () -> Unit,
    onReincluir: (Long) -> Unit,
    onVer: ((Long) -> Unit)?,
    habilitado: Boolean,
) {
    val cs = AppTheme.colorScheme
    AppElevatedCard {
        Column {
            Row(
                modifier = Modifier.fillMaxWidth()
                    .padding(Dimens.spaceLarge, Dimens.spaceLarge, Dimens.spaceSmall, Dimens.spaceSmall),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                TileFiscal(cs.surfaceVariant) { fueraDeLoteTileContent(cs) }
                // Weight 1f gives the text all leftover width, keeping the button at the right
                // edge.
                Column(Modifier.weight(1f)) {
                    AppText(
                        "Fuera de lote (${ventas.size})",
                        style = AppTheme.typography.titleSmall,
                        fontWeight = FontWeight.SemiBold,
                        color = cs.onSurface,
                    )
                    AppText(
                        "No se certifican ahora. Marcalas para devolverlas.",
                        style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant,
                    )
                }
                // The same habilitado flag gates this button and every row checkbox.
                AppTextButton(onClick = onReorganizar, enabled = habilitado) {
                    AppText("Reorganizar")
                }
            }
            // Every row here is outside the batch, so its box always starts unchecked; ticking it
            // passes the sale id to onReincluir instead of toggling local state. When onVer is
            // null, rows get no view action. With an empty list only the header is shown.
            ventas.forEach { v ->
                VentaLoteRow(
                    venta = v,
                    checked = false,
                    checkHabilitado = habilitado,
                    onCheckedChange = { onReincluir(v.ventaId) },
                    onVer = onVer?.let { f -> { f(v.ventaId) } },
                )
            }
            // Leaves a gap below the last row, or below the header when the list is empty.
            Spacer(Modifier.height(Dimens.spaceSmall))
        }
    }
}
