package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun FilaResumenPago(rotulo: String, valor: String) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The label takes weight 1f, so it fills the leftover width and the value always sits at
        // the row's right edge.
        AppText(rotulo, Modifier.weight(1f), color = cs.onSurfaceVariant, style = ty.bodySmall)
        // The value uses the label's bodySmall style with TNUM merged on top.
        AppText(valor,
            color = cs.onSurface, style = ty.bodySmall.merge(TNUM),
            fontWeight = FontWeight.SemiBold)
    }
}
