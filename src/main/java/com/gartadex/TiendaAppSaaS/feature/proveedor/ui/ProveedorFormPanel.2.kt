package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Column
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
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

@Composable
private fun Campo(
    valor: String,
    onChange: (String) -> Unit,
    label: String,
    hint: String,
    error: String? = null,
    enabled: Boolean,
    modifier: Modifier = Modifier,
    singleLine: Boolean = true,
) {
    // The error replaces the hint in the supporting text and turns on the error state, so a field
    // never shows both at once. A multi-line field starts at two lines and grows to four.
    AppTextField(
        value = valor,
        onValueChange = onChange,
        label = label,
        modifier = modifier.fillMaxWidth(),
        supportingText = error ?: hint,
        isError = error != null,
        enabled = enabled,
        singleLine = singleLine,
        minLines = if (singleLine) 1 else 2,
        maxLines = if (singleLine) 1 else 4,
    )
}

@Composable
private fun Interruptor(
    titulo: String,
    descripcion: String,
    activo: Boolean,
    enabled: Boolean,
    onChange: (Boolean) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The text column takes all width the switch leaves, which keeps the switch at the end of
        // the row; the end padding keeps long descriptions off it.
        Column(modifier = Modifier.weight(1f).padding(end = Dimens.spaceMedium)) {
            AppText(titulo, style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium)
            AppText(descripcion, style = AppTheme.typography.bodySmall, color = AppTheme.colorScheme.onSurfaceVariant)
        }
        AppSwitch(checked = activo, onCheckedChange = onChange, enabled = enabled)
    }
}
