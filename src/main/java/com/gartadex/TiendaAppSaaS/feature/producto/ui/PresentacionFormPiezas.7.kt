package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Section title with a short help text below it.
@Composable
private fun Titulo(titulo: String, ayuda: String) {
    // The small 2.dp gap keeps the help text close to its title.
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        AppText(
            titulo,
            style = AppTheme.typography.labelLarge,
            color = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        AppText(
            ayuda,
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
    }
}

// Read-only field: label on the left, value on the right.
@Composable
private fun CampoFijo(label: String, valor: String) {
    val cs = AppTheme.colorScheme
    // clip comes before background so the fill follows the rounded shape. padding comes after so
    // the fill also covers the padded area around the texts.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .background(cs.surface)
            .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight makes the value get measured first at its own width. The label then takes
        // only the leftover space, which pushes the value to the right edge.
        AppText(
            label,
            modifier = Modifier.weight(1f),
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
        AppText(
            valor,
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurface,
            fontWeight = FontWeight.Bold,
        )
    }
}
