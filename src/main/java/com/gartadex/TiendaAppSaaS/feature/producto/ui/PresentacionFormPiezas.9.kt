package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// This file holds part of the presentation form's top-level composables. It shows
// the pill selector and the labelled on/off switch row.
//
// Members declared in other parts of this file and used here:
// @Composable private fun PillsContent(valores: List<Int>, actual: Double, onElegir: (Double) -> Unit, etiqueta: (Int) -> String, flowRowScope: FlowRowScope)
@Composable
private fun Pills(
    valores: List<Int>, actual: Double, etiqueta: (Int) -> String, onElegir: (Double) -> Unit,
) {
    // Pills that don't fit the available width wrap onto further lines.
    FlowRow(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // PillsContent takes the FlowRowScope as an ordinary parameter, so the receiver is passed
        // in explicitly.
        PillsContent(valores, actual, onElegir, etiqueta, this)
    }
}

@Composable
private fun Interruptor(
    titulo: String, descripcion: String, activo: Boolean, onChange: (Boolean) -> Unit,
) {
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The text column takes whatever width the switch leaves, so long titles or descriptions
        // wrap instead of pushing the switch off the row. The end padding keeps the text clear of
        // it.
        Column(Modifier.weight(1f).padding(end = Dimens.spaceMedium)) {
            AppText(titulo, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurface, weight = FontWeight.Medium)
            AppText(descripcion, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant)
        }
        AppSwitch(checked = activo, onCheckedChange = onChange)
    }
}
