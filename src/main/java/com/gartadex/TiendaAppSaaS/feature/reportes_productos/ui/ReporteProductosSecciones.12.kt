package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Fuga
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.Motor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * The "tnum" feature gives digits equal widths, so amounts and percentages keep their width as
 * values change.
 */
private val TNUM = TextStyle(fontFeatureSettings = "tnum")

// Margen mínimo plausible; por debajo, el costo se considera dudoso.
private val MARGEN_PISO_PLAUSIBLE = Decimal("-100")

/** Contenido del card "Tu MOTOR": verde + nombre + (Q y %). */
@Composable
private fun motorCardContent(cs: ColorScheme, motor: Motor?, ty: Typography) {
    Column(
        modifier = Modifier.padding(Dimens.SpaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
    ) {
        RotuloIcono(AppIcons.bolt, "Tu motor", cs.successGreen)
        // A null motor shows only the no-sales text, with no name or figures.
        if (motor == null) {
            AppText(
                "Sin ventas en el período",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
        } else {
            // Two lines with ellipsis keep long product names from growing the card.
            AppText(
                motor.nombre,
                style = ty.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            // Amount and share of profit share one line, with the label style merged with tabular
            // digits.
            AppText(
                "${motor.utilidadQ.formatCurrencyWithSymbol()}  |  " +
                    "${motor.porcentajeDeUtilidad.pctEntero()} de tu utilidad",
                style = ty.labelSmall.merge(TNUM),
                color = cs.onSurfaceVariant,
            )
        }
    }
}

/** Contenido del card "Tu FUGA": rojo + nombre + (mensaje según margen). */
@Composable
private fun fugaCardContent(cs: ColorScheme, fuga: Fuga?, ty: Typography) {
    Column(
        modifier = Modifier.padding(Dimens.SpaceExtraLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
    ) {
        RotuloIcono(AppIcons.waterDrop, "Tu fuga", cs.dangerRed)
        // A null fuga shows only the no-sales text; the margin branches below need a non-null
        // fuga.
        if (fuga == null) {
            AppText(
                "Sin ventas en el período",
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
            )
        } else {
            AppText(
                fuga.nombre,
                style = ty.titleSmall,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            when {
                // Checked before the sign test: margins under the floor are also negative, so in
                // the other order they would get the below-cost message instead of the catalog
                // warning.
                fuga.margenPct.menorQue(MARGEN_PISO_PLAUSIBLE) -> {
                    // Margen fuera de rango plausible: advertencia,
                    // NO mensaje de "vende bajo costo" ni %.
                    AppText(
                        "Costo dudoso o sin capturar",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                    AvisoChip("Revisá catálogo", cs.warningAccent)
                }
                // A margin of exactly zero has signum 0, so it falls to the last branch and shows
                // its percentage rather than a below-cost warning.
                fuga.margenPct.signum() < 0 -> {
                    // Vende a pérdida real (margen negativo plausible).
                    AppText(
                        "Vende, pero lo estás dando bajo costo",
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                    AvisoChip("Revisá precio", cs.dangerRed)
                }
                else -> {
                    AppText(
                        "vende mucho, deja ${fuga.margenPct.pctEntero()}",
                        style = ty.labelSmall.merge(TNUM),
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
    }
}
