package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.clickable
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

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Part of the configuracion_ventas content screen: the radio option row
 * with its label and optional description.
 */
@Composable
private fun OpcionRadio(
    label: String,
    descripcion: String?,
    seleccionada: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Clip comes before the clickable so the hover and press feedback stay inside the rounded
    // shape. When disabled, the row gets no hover, pointer or click modifier at all, so taps do
    // nothing.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .then(
                if (enabled) Modifier
                    .appHover()
                    .desktopPointer()
                    .clickable(onClick = onClick)
                else Modifier,
            )
            .padding(vertical = Dimens.spaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        // The row's clickable carries the tap, so the radio gets no handler of its own.
        AppRadioButton(
            selected = seleccionada,
            onClick = null,
            enabled = enabled,
        )

        // Children align to the top, so this padding sets the label's offset from the row's top
        // edge.
        Column(
            modifier = Modifier
                .weight(1f)
                .padding(top = Dimens.spaceMedium),
        ) {
            AppText(
                text = label,
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
                fontWeight = if (seleccionada) FontWeight.SemiBold else FontWeight.Normal,
            )
            // Only null skips the description; an empty string still adds a text.
            if (descripcion != null) {
                AppText(
                    text = descripcion,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}
