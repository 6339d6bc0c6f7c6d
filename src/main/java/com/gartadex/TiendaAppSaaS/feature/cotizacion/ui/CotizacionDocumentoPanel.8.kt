package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Label above its value, both in small text.
@Composable
private fun FilaTexto(
    label: String,
    valor: String
) {
    Column(modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp)) {
        // Muted variant color here and SemiBold on the value make the value read as the main
        // content.
        AppText(label, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
        AppText(valor, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.SemiBold)
    }
}

// Label and amount on one line; "destacado" renders it larger and bold.
@Composable
private fun FilaTotal(
    label: String,
    valor: String,
    destacado: Boolean
) {
    // SpaceBetween puts the label at the start and the amount at the end; Top alignment keeps
    // their first lines level if either wraps.
    Row(
        modifier = Modifier.fillMaxWidth().padding(vertical = 2.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.SpaceBetween
    ) {
        AppText(label, style = if (destacado) AppTheme.typography.titleSmall else AppTheme.typography.labelMedium, color = AppTheme.colorScheme.onSurface, fontWeight = if (destacado) FontWeight.Bold else FontWeight.Normal)
        // When not highlighted the amount still gets Medium weight against the label's Normal, so
        // figures stand out; both texts share one style so label and amount keep the same size.
        AppText(valor, style = if (destacado) AppTheme.typography.titleSmall else AppTheme.typography.labelMedium, color = AppTheme.colorScheme.onSurface, fontWeight = if (destacado) FontWeight.Bold else FontWeight.Medium)
    }
}
