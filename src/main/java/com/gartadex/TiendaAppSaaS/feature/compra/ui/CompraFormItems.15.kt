package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Key-value row: the label takes the remaining width, the value sits at the end.
@Composable
fun FilaKV(label: String, valor: String, color: Color? = null, primario: Boolean = false) {
    val cs = AppTheme.colorScheme
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // The end padding keeps a gap between a long label and the value.
        AppText(label, Modifier.weight(1f).padding(end = Dimens.spaceSmall),
            color = cs.onSurfaceVariant,
            style = AppTheme.typography.labelSmall)
        // An explicit color overrides primario's color, but primario still sets the bold weight.
        // With neither given, the value uses onSurface at medium weight.
        AppText(valor,
            color = color ?: if (primario) cs.primary else cs.onSurface,
            fontWeight = if (primario) FontWeight.Bold else FontWeight.Medium,
            style = AppTheme.typography.bodySmall.merge(TNUM))
    }
}
