package com.gartadex.TiendaAppSaaS.ui.common.components

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons

@Composable
private fun AppBadgeChipFilas() {
    AppSurface(color = AppTheme.colorScheme.background) {
        // spacedBy puts 8.dp only between chips, never before the first or after the last; the
        // padding covers the edges.
        Row(
            modifier = Modifier.padding(Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(8.dp)
        ) {
            // Only this chip is selected, so both states render side by side.
            AppBadgeChip("Todos", isSelected = true, onClick = {})
            AppBadgeChip("Bebidas", isSelected = false, onClick = {})
            AppBadgeChip("Lácteos", isSelected = false, onClick = {}, icon = AppIcons.inventory2)
        }
    }
}
