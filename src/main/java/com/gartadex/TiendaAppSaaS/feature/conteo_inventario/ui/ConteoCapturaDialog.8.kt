package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Content of one presentation row: its name, base and stock tags,
// the conversion factor and the unit cost.
@Composable
private fun ColumnScope.FilaPresentacionContent(
    costo: Decimal?,
    p: ConteoPresentacionUi,
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme,
    abrevBase: String?,
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.SpaceLarge, vertical = Dimens.SpaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // This column takes all width left after the cost column, which keeps its natural size at
        // the end of the row.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The name uses a non-filling weight, so it ellipsizes on one line while the tags
                // after it keep their full width.
                AppText(
                    text = p.nombre,
                    style = ty.bodyMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f, fill = false),
                )
                if (p.esBase) {
                    SubtleTag(
                        texto = "Base",
                        background = cs.primaryContainer,
                        foreground = cs.onPrimaryContainer,
                    )
                }
                if (!p.visibleEnInventario) {
                    SubtleTag(
                        texto = "Fuera de inventario",
                        background = cs.surfaceVariant,
                        foreground = cs.onSurfaceVariant,
                    )
                }
            }
            // A conversion factor is shown only for non-base presentations that have one; the base
            // presentation is the unit the factor refers to.
            if (!p.esBase) {
                p.factor?.let { factor ->
                    val etiqueta = abrevBase ?: p.unidadAbrev
                    AppText(
                        text = "×${textoCantidad(factor)} $etiqueta",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
        }
        // With no cost, the whole right column is omitted rather than shown empty.
        costo?.let {
            Column(horizontalAlignment = Alignment.End) {
                AppText(
                    text = formatCurrencyWithSymbol(it),
                    style = ty.bodyMedium.merge(TNUM),
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                )
                // A null or blank abbreviation falls back to "unidad", so the label never reads
                // just "por ".
                val sufijo = p.unidadAbrev.takeIf { s -> !s.isNullOrBlank() } ?: "unidad"
                AppText(
                    text = "por $sufijo",
                    style = ty.labelSmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                )
            }
        }
    }
}
