package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Row for a long-running operation: a spinner next to two text lines.
@Composable
private fun ProgresoOperacionLarga(
    detalle: String,
    advertencia: String =
        "Puede tardar un buen rato. No cierres la app ni salgas de esta pantalla hasta que termine.",
) {
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge)) {
        // Fixed size keeps the spinner steady, and the row's vertical centering lines it up with
        // the middle of the two text lines.
        AppCircularProgressIndicator(modifier = Modifier.size(28.dp), strokeWidth = 3.dp)
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
            horizontalAlignment = Alignment.Start,
        ) {
            // The detail is the main message, so it gets the larger style and full-contrast color.
            AppText(detalle, style = AppTheme.typography.bodyMedium, color = cs.onSurface)
            // The warning is secondary, so it is smaller and muted; by default it tells the user
            // not to close the app or leave the screen.
            AppText(advertencia, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
    }
}
