package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Slider row: a fixed-width label followed by caller-supplied row content.
@Composable
private fun FilaDeslizador(
    etiqueta: String,
    contenido: @Composable RowScope.() -> Unit
) {
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // The fixed label width makes content in every stacked row start at the same horizontal
        // offset, whatever the label length; long labels wrap or clip instead.
        AppText(etiqueta, Modifier.width(76.dp), AppTheme.colorScheme.onSurface, style = AppTheme.typography.labelMedium)
        // Running in RowScope lets the content use Modifier.weight to take the remaining width.
        contenido()
    }
}
