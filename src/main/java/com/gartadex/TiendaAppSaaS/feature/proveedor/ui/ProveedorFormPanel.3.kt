package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.RegimenFiscalProveedor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRadioButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// One option row of the supplier tax-regime panel: its selection radio button,
// its background and border when chosen, and its two text lines.
@Composable
private fun OpcionRegimen(
    r: RegimenFiscalProveedor,
    elegido: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Order matters: clip comes before background so the fill follows the large shape, and padding
    // comes last so the whole row, padding included, takes clicks. The single enabled flag gates
    // hover, pointer and click together.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(
                if (elegido) cs.primaryContainer.copy(alpha = 0.5f)
                else cs.surfaceVariant.copy(alpha = 0.4f),
            )
            .then(if (elegido) Modifier.border(1.dp, cs.primary, AppTheme.shapes.large) else Modifier)
            .appHover(enabled)
            .desktopPointer(enabled)
            .clickable(enabled = enabled, onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The button shares the row's onClick, so tapping either one selects this option.
        AppRadioButton(selected = elegido, onClick = onClick, enabled = enabled)
        // weight(1f) gives the text the width left over after the radio button, so long
        // descriptions wrap inside the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                regimenEtiqueta(r),
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Medium,
            )
            AppText(
                regimenDescripcion(r),
                style = AppTheme.typography.bodySmall,
                color = cs.onSurfaceVariant,
            )
        }
    }
}
