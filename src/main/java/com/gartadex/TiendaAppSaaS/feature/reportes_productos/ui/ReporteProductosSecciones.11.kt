package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.ProductoKpis
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Hero card: gross profit of the products, its delta and the margin.
@Composable
private fun HeroUtilidadCard(kpis: ProductoKpis) {
    // Typography and colours are read once for all the texts below.
    val ty = MaterialTheme.typography
    val cs = MaterialTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppText(
                text = "Utilidad bruta de tus productos",
                color = cs.onSurfaceVariant,
                style = ty.labelMedium,
            )
            // maxLines = 1 keeps the hero amount on a single line. Merging TNUM adds tabular
            // figures while keeping headlineMedium's size and line height.
            AppText(
                text = kpis.utilidadBrutaQ.formatCurrencyWithSymbol(),
                color = cs.primary,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                style = ty.headlineMedium.merge(TNUM),
            )
            // The delta and margin share one row, centred vertically so labels of different
            // heights line up.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                DeltaTexto(kpis.utilidadDeltaPct)
                // The margin label shares the title's labelMedium style and onSurfaceVariant
                // colour, so only the amount stands out in primary and bold.
                AppText(
                    text = "margen " + kpis.margenPct.pctEntero(),
                    color = cs.onSurfaceVariant,
                    style = ty.labelMedium,
                )
            }
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════
// HELPERS COMUNES
// ════════════════════════════════════════════════════════════════════════════

// Tabular figures so amounts line up.
private val TNUM = TextStyle(fontFeatureSettings = "tnum")
