package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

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
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Progress section of the count dialog: the counted total, its unit and the
// per-warehouse breakdown.
@Composable
private fun FichaAvance(state: CapturaDialogoState) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A null abbreviation becomes an empty string. It then serves as the last fallback for the
    // total's unit label and as the suffix on each warehouse quantity.
    val abrevBase = state.abrevBase.orEmpty()

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.primaryContainer.copy(alpha = 0.4f))
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        AppText("Avance del conteo", style = ty.labelLarge, fontWeight = FontWeight.SemiBold,
            color = cs.onSurface)

        // When hayAvance is false, the total and breakdown are not drawn, even if they hold
        // values.
        if (!state.hayAvance) {
            AppText(
                "Sin capturas todavía. Serás el primero en contar este producto.",
                style = ty.labelMedium,
                color = cs.onSurfaceVariant,
            )
        } else {
            // Total en unidad base, prominente.
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Bottom,
            ) {
                // A null total still renders as zero once hayAvance is true. The row is never
                // hidden.
                AppText(
                    text = textoCantidad(state.yaCapturadoBase ?: Decimal.ZERO),
                    style = ty.headlineSmall.merge(TNUM),
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface,
                )
                (state.unidadBaseNombre ?: abrevBase)
                    .takeIf { it.isNotBlank() }
                    ?.let {
                        // The unit name is preferred over the abbreviation. If both are null or
                        // blank, no unit label is drawn.
                        AppText(it.lowercase(), style = ty.titleSmall, color = cs.onSurfaceVariant)
                    }
                // Only exactly 1 uses the singular. Zero reads "en 0 capturas".
                AppText(
                    text = if (state.yaCapturadoCapturas == 1L) "en 1 captura"
                    else "en ${state.yaCapturadoCapturas} capturas",
                    style = ty.labelMedium,
                    color = cs.onSurfaceVariant,
                )
            }

            // The "Dónde está" header appears only when there is at least one warehouse row under
            // it.
            if (state.yaCapturadoPorBodega.isNotEmpty()) {
                AppText(
                    "Dónde está",
                    style = ty.labelMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = cs.onSurfaceVariant,
                )
                state.yaCapturadoPorBodega.forEach { bodega ->
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        AppIcon(
                            AppIcons.warehouse,
                            null,
                            modifier = Modifier.size(16.dp),
                            tint = cs.onSurfaceVariant,
                        )
                        // Weight 1 gives the name all the width left over, so the quantity and
                        // count keep their full text. Only the name is cut to one line with an
                        // ellipsis.
                        AppText(
                            text = bodega.nombre,
                            style = ty.bodyMedium,
                            color = cs.onSurface,
                            modifier = Modifier.weight(1f),
                            maxLines = 1,
                            overflow = TextOverflow.Ellipsis,
                        )
                        // Cantidad por bodega en unidad base, etiquetada con su abreviatura.
                        AppText(
                            text = "${textoCantidad(bodega.cantidadBase)} $abrevBase".trim(),
                            style = ty.bodyMedium.merge(TNUM),
                            fontWeight = FontWeight.Bold,
                            color = cs.onSurface,
                            maxLines = 1,
                        )
                        // The same pluralisation applies per warehouse, so 0 shows "0 capturas".
                        AppText(
                            text = if (bodega.capturas == 1L) "1 captura"
                            else "${bodega.capturas} capturas",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                            maxLines = 1,
                        )
                    }
                }
            }
        }
    }
}
