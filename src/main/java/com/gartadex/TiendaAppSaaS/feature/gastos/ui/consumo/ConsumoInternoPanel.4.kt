package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Warning panel for insufficient stock: a heading with its icon, one line per missing item,
// and a closing note about adjusting amounts.
@Composable
private fun StockAdvertencia(faltantes: List<FaltanteConsumo>) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The clip comes before the background so the error color follows the rounded shape, and the
    // padding comes after so the content sits inside the tinted area.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.errorContainer)
            .padding(horizontal = 12.dp, vertical = 10.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // The icon has no content description because the heading beside it carries the
            // meaning.
            AppIcon(AppIcons.warning, contentDescription = null, modifier = Modifier.size(15.dp), tint = cs.onErrorContainer)
            AppText(
                "Existencia insuficiente",
                style = ty.labelMedium,
                fontWeight = FontWeight.SemiBold,
                color = cs.onErrorContainer,
            )
        }
        // One row per item in the given order; an empty list leaves just the heading and the
        // closing note.
        faltantes.forEach { f ->
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                // Only the name takes weight, so it fills the leftover width and is cut to one
                // line with an ellipsis, keeping the four quantity labels whole on long names.
                AppText(
                    f.nombre,
                    modifier = Modifier.weight(1f),
                    style = ty.bodySmall,
                    color = cs.onErrorContainer,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The connecting words are faded to 0.7 alpha so the semi-bold amounts stand out.
                AppText("necesita", style = ty.labelSmall, color = cs.onErrorContainer.copy(alpha = 0.7f))
                AppText(f.textoNecesita, style = ty.labelSmall, fontWeight = FontWeight.SemiBold, color = cs.onErrorContainer)
                AppText("hay", style = ty.labelSmall, color = cs.onErrorContainer.copy(alpha = 0.7f))
                AppText(f.textoDisponible, style = ty.labelSmall, fontWeight = FontWeight.SemiBold, color = cs.onErrorContainer)
            }
        }
        AppText(
            "Ajusta las cantidades: el servidor rechaza el consumo si no alcanza.",
            style = ty.labelSmall,
            color = cs.onErrorContainer.copy(alpha = 0.75f),
        )
    }
}
