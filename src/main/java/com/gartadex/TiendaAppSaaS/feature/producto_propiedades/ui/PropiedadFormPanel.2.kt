package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Status strip showing whether the property is active or inactive.
@Composable private fun EstadoFranja(activo: Boolean) {
    val cs = AppTheme.colorScheme
    // Clip comes before background so the surfaceVariant fill follows the medium shape's corners.
    // Padding comes after, so the fill also covers the padded area.
    Row(
        Modifier.fillMaxWidth().clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant).padding(Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Icon and tint both follow activo: checkCircle in primary when active, cancel in error
        // when inactive.
        AppIcon(
            if (activo) AppIcons.checkCircle else AppIcons.cancel,
            null,
            Modifier.size(18.dp),
            if (activo) cs.primary else cs.error,
        )
        // The label spells out the state, so it does not rest on icon color alone. Its color stays
        // onSurface either way.
        AppText(
            if (activo) "Propiedad activa" else "Propiedad inactiva",
            style = AppTheme.typography.labelMedium,
            color = cs.onSurface,
        )
    }
}
