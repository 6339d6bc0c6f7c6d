package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Contenido de una opción seleccionable: radio, título y descripción.
 * La descripción se tiñe con el color del contenedor primario cuando la opción está elegida.
 */
@Composable
private fun ColumnScope.opcionContenido(
    selected: Boolean,
    label: String,
    description: String,
    enabled: Boolean,
    cs: ColorScheme,
) {
    Row(
        modifier = Modifier
            .padding(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        // onClick is null, so the radio only shows the selected state and takes no taps of its
        // own; changing the selection is left to whatever wraps this content.
        AppRadioButton(selected = selected, onClick = null, enabled = enabled, modifier = Modifier.size(20.dp))
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(text = label, style = AppTheme.typography.bodyLarge, fontWeight = FontWeight.SemiBold)
            // When selected, the description uses onPrimaryContainer at 0.8 alpha, so it stays
            // dimmer than the label.
            AppText(
                text = description,
                style = AppTheme.typography.bodySmall,
                color = if (selected) cs.onPrimaryContainer.copy(alpha = 0.8f) else cs.onSurfaceVariant,
            )
        }
    }
}
