package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Row that displays one label and its value, with the value optionally
// highlighted in the error color.
@Composable
private fun FilaDato(label: String, valor: String, resaltar: Boolean = false) {
    val cs = AppTheme.colorScheme
    // spacedBy keeps a fixed gap between label and value.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 2.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // Unweighted, so the label is measured first at its natural width; a long label narrows
        // the value's space.
        AppText(
            text = label,
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelSmall,
        )
        // Weight 1f gives the value all width left after the label, so End alignment pins it to
        // the right edge.
        AppText(
            text = valor,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.labelSmall,
            color = if (resaltar) cs.error else cs.onSurface,
            textAlign = TextAlign.End,
            fontWeight = FontWeight.SemiBold,
        )
    }
}
