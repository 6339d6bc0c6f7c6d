package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.LotesConsolidacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

// Selector that lets the user pick the size of a fiscal sales lot,
// with the explanatory text shown beneath it.
@Composable
private fun SelectorTamanoLote(
    tamanoLote: Int,
    habilitado: Boolean,
    onTamanoLote: (Int) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        SeccionLabelFiscal("Ventas por lote")
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            // One button per size in LotesConsolidacion.TAMANOS, in that order. If tamanoLote is
            // not one of those sizes, no button shows as selected. When habilitado is false, every
            // button is disabled together.
            LotesConsolidacion.TAMANOS.forEach { t ->
                AppToolbarButton(
                    onClick = { onTamanoLote(t) },
                    label = "$t ventas",
                    enabled = habilitado,
                    selected = t == tamanoLote,
                    contentDescription = "$t ventas",
                )
            }
        }
        // This explanation is a fixed string. The Q50 limit and the eligibility rule are not read
        // from LotesConsolidacion, so the text has to be kept in step by hand.
        AppText(
            text = "Solo entran ventas de contado a consumidor final menores a Q50. " +
                "Lotes más grandes, menos documentos.",
            color = AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.bodySmall,
            modifier = Modifier.padding(horizontal = Dimens.spaceSmall),
        )
    }
}
