package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Section header composable: draws an uppercase label with its padding and theme styling.
@Composable
private fun SeccionHeader(titulo: String) {
    // The title is uppercased locale-independently, so the caller's casing never shows. The small
    // bottom padding keeps the header close to the items under it.
    AppText(
        text = titulo.uppercase(),
        modifier = Modifier.padding(start = 16.dp, top = 10.dp, end = 0.dp, bottom = 4.dp),
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.primary,
        fontWeight = FontWeight.Bold
    )
}
