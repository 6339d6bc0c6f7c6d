package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/** Segmented Control: la opción activa usa `primary`/`onPrimary`. */
@Composable
private fun Segmento(
    opciones: List<Pair<String, String>>, // (título, subtítulo)
    seleccion: Int,
    onSeleccion: (Int) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .background(cs.surfaceContainerHigh)
            .padding(Dimens.segmentedControlPadding),
        horizontalArrangement = Arrangement.spacedBy(Dimens.segmentedControlPadding),
        verticalAlignment = Alignment.Top,
    ) {
        // Each option is active only when its index equals seleccion. A value outside 0..lastIndex
        // highlights no option, and an empty list draws an empty bar.
        opciones.forEachIndexed { idx, (titulo, sub) ->
            val activo = idx == seleccion
            // weight(1f) splits the width equally among the options. clip comes before background
            // so the highlight takes the rounded shape. clickable comes before padding so the
            // padded area also responds to clicks.
            Column(
                modifier = Modifier
                    .weight(1f)
                    .clip(AppTheme.shapes.small)
                    .background(if (activo) cs.primary else Color.Transparent)
                    .appHover().desktopPointer()
                    .clickable { onSeleccion(idx) }
                    .padding(vertical = 6.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.Top,
            ) {
                AppText(
                    titulo,
                    style = AppTheme.typography.labelLarge,
                    color = if (activo) cs.onPrimary else cs.onSurface,
                )
                // On the active option the subtitle uses onPrimary at 80% alpha, so it stays
                // readable on primary but ranks below the title.
                AppText(
                    sub,
                    style = AppTheme.typography.labelSmall,
                    color = if (activo) cs.onPrimary.copy(alpha = 0.80f) else cs.onSurfaceVariant,
                )
            }
        }
    }
}
