package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Tabular figures so the digits of amounts line up.
internal val TNUM_FISCAL = TextStyle(fontFeatureSettings = "tnum")

/**
 * The ColumnScope receiver means this must be called inside a Column.
 */
@Composable
private fun ColumnScope.MetricaCardContent(
    titulo: String,
    valor: String,
    extra: @Composable ColumnScope.() -> Unit,
    punto: Color,
    tipografia: Typography,
    colores: ColorScheme,
    onClick: (() -> Unit)?,
    metaIzq: Pair<String, String>,
    metaDer: Pair<String, String>,
) {
    // Padding -> punto+título -> valor (display) -> metadatos -> extra.
    Column(
        modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
        horizontalAlignment = Alignment.Start,
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Fixed 9.dp marker in the punto colour, centred against the title by the Row's
            // vertical alignment.
            Box(
                Modifier
                    .size(9.dp)
                    .clip(AppTheme.shapes.extraSmall)
                    .background(punto),
            )
            // weight(1f) gives the title all width left after the dot and chevron, so a long title
            // ellipsizes on one line instead of pushing the chevron off.
            AppText(
                text = titulo,
                modifier = Modifier.weight(1f),
                color = colores.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = tipografia.labelLarge,
            )
            // onClick is only checked for null here; the chevron just marks the card as tappable.
            if (onClick != null) {
                AppIcon(AppIcons.chevronRight, null, color = colores.onSurfaceVariant)
            }
        }
        // Valor display, auto-size: hasta headlineMedium, baja si la métrica es larga.
        AppText(
            text = valor,
            color = colores.onSurface,
            fontWeight = FontWeight.ExtraBold,
            style = tipografia.headlineMedium.merge(TNUM_FISCAL),
            maxLines = 1,
            autoSize = TextAutoSize.StepBased(
                minFontSize = tipografia.titleMedium.fontSize,
                maxFontSize = tipografia.headlineMedium.fontSize,
            ),
        )
        // This top padding is added on top of the Column's 6.dp spacing.
        AppDivider(modifier = Modifier.padding(top = Dimens.spaceSmall))
        // Footer de metadatos en mini-columnas a mitad de card.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = 6.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.Top,
        ) {
            // Equal weights split the footer into two equal halves whatever the text lengths; each
            // Pair is passed as first, then second.
            MetaDatoFiscal(metaIzq.first, metaIzq.second, Modifier.weight(1f))
            MetaDatoFiscal(metaDer.first, metaDer.second, Modifier.weight(1f))
        }
        // extra is the last child of the padded Column, so it gets the same card padding and 6.dp
        // spacing as the rows above.
        extra()
    }
}
