package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlin.math.roundToInt

/**
 * Tabular figures give every digit the same width, so the legend percentages line up from row to
 * row.
 */
private val TNUM = TextStyle(fontFeatureSettings = "tnum")

/**
 * Shows how sales are spread over the given segments. An empty list shows only the header and an
 * empty-state message.
 */
@Composable
private fun ConcentracionCard(
    segmentos: List<SegmentoConcentracion>,
    concentracionPct: Decimal,
) {
    val ty = MaterialTheme.typography
    val cs = MaterialTheme.colorScheme
    AppElevatedCard {
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppIcon(
                    AppIcons.donutLarge, null,
                    Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant,
                )
                AppText(
                    "Concentración", style = ty.labelMedium,
                    color = cs.onSurfaceVariant,
                )
            }
            if (segmentos.isEmpty()) {
                EstadoVacio("Sin ventas para mostrar")
            } else {
                // The threshold is strict: 60.5 shows the dependence message, but exactly 60 does
                // not.
                AppText(
                    if (concentracionPct.minus(Decimal("60")).signum() > 0) "Dependés de pocos productos"
                    else "No dependés de pocos productos",
                    style = ty.bodySmall,
                    color = cs.onSurface, weight = FontWeight.SemiBold,
                )
                // Barra única: grosor real por concentración
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(Dimens.chartStackHeight)
                        .clip(AppTheme.shapes.large),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                ) {
                                  // Compose rejects a weight of zero or less, so zero or negative
                                  // fractions are raised to 0.0001. Such a segment still gets a
                                  // hairline slice, and the bar never ends up with only invalid
                                  // weights.
                                  segmentos.forEach { seg ->
                    Box(
                        Modifier
                            .weight(seg.fraccion.coerceAtLeast(0.0001f))
                            .fillMaxHeight()
                            .background(seg.color),
                    )
                }
                }
                // Leyenda 2 columnas
                segmentos.chunked(2).forEach { fila ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                        verticalAlignment = Alignment.Top,
                    ) {
                        // Each legend entry takes weight 1, so the two entries in a row split its
                        // width equally.
                        fila.forEach { seg ->
                            Row(
                                modifier = Modifier.weight(1f),
                                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                                verticalAlignment = Alignment.CenterVertically,
                            ) {
                                Box(
                                    modifier = Modifier
                                        .size(Dimens.chartLegendSize)
                                        .clip(AppTheme.shapes.extraSmall)
                                        .background(seg.color),
                                )
                                // The label takes the leftover width and is cut with an ellipsis,
                                // so a long name never pushes the percentage out of view.
                                AppText(
                                    seg.etiqueta,
                                    modifier = Modifier.weight(1f),
                                    style = ty.labelSmall,
                                    color = cs.onSurface,
                                    maxLines = 1,
                                    overflow = TextOverflow.Ellipsis,
                                )
                                // This shows the raw fraction, not the adjusted bar weight. For
                                // example, 0.336 shows 34% and 0 shows 0%. Rounded values may not
                                // add up to 100.
                                AppText(
                                    "${(seg.fraccion * 100).roundToInt()}%",
                                    style = ty.labelSmall.merge(TNUM),
                                    color = cs.onSurfaceVariant,
                                    weight = FontWeight.SemiBold,
                                )
                            }
                        }
                        // fila impar: rellena el hueco para mantener la columna
                        if (fila.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
            }
        }
    }
}
