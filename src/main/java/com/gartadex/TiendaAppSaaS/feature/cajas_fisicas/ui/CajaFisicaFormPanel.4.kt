package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * A method that is disabled but still active keeps full opacity, so a choice that is locked on
 * still reads as on.
 */
@Composable
private fun MetodoPago(label: String, activo: Boolean, enabled: Boolean, onChange: () -> Unit) {
    // Un método deshabilitado e inactivo se muestra atenuado.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
    ) {
        // The new checked value is ignored, so onChange must flip activo itself; otherwise the
        // switch snaps back on recomposition.
        AppSwitch(checked = activo, onCheckedChange = { onChange() }, enabled = enabled)
        AppText(
            text = label,
            style = AppTheme.typography.bodyMedium,
            color = AppTheme.colorScheme.onSurface,
            modifier = if (!enabled && !activo) Modifier.alpha(0.5f) else Modifier,
        )
    }
}
/**
 * The label is inserted into the sentence exactly as given.
 */
@Composable
private fun SinCuenta(metodo: String) {
    AppText(
        text = "Necesitas una cuenta bancaria para cobrar con $metodo. " + "Créala en Fuentes de dinero.",
        style = AppTheme.typography.labelSmall,
        color = AppTheme.colorScheme.onSurfaceVariant,
    )
}
