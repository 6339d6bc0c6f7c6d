package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// A row that shows a label and a description beside a switch.
@Suppress("LongParameterList")
@Composable
private fun SwitchFila(
    label: String,
    descripcion: String,
    checked: Boolean,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    val cs = AppTheme.colorScheme
    // spacedBy keeps a fixed gap between text and switch, and CenterVertically keeps the switch
    // centred when the description wraps onto several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives the text column all the width left after the switch, so long labels wrap
        // instead of pushing the switch off the row's end.
        Column(
            modifier = Modifier.weight(1f),
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(label, color = cs.onSurface, style = AppTheme.typography.bodyMedium)
            AppText(
                descripcion,
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
        }
        AppSwitch(checked = checked, onCheckedChange = onChange, enabled = enabled)
    }
}
