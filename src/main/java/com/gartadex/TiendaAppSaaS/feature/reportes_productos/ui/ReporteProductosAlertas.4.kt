package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.Spacer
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
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.PrecioSinAjustarItem
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * This draws one alert row for a product whose cost rose, showing the rise in the given mode.
 */
@Composable
private fun PrecioSinAjustarFila(item: PrecioSinAjustarItem, modo: ModoAlza) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // The flag revisarCompra switches the accent for the whole row. Flagged rows use the warning
    // accent, matching the banner below. Other rows use the danger red for the price rise.
    val color = if (item.revisarCompra) cs.warningAccent else cs.dangerRed

    Column(
        modifier             = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement  = Arrangement.spacedBy(Dimens.spaceMedium),
        horizontalAlignment  = Alignment.Start,
    ) {
        // ── Fila principal: foto + datos + alza ──
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment  = Alignment.Top,
        ) {
            FotoProductoAlerta(item.nombre, item.urlThumbnail)

            // The weight takes the space left after the photo, so a long name ellipsizes instead
            // of pushing the layout wider.
            Column(
                modifier            = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                horizontalAlignment = Alignment.Start,
            ) {
                Column(
                    modifier            = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                    horizontalAlignment = Alignment.Start,
                ) {
                    AppText(
                        text       = item.nombre,
                        style      = ty.bodyLarge,
                        fontWeight = FontWeight.SemiBold,
                        color      = cs.onSurface,
                        maxLines   = 1,
                        overflow   = TextOverflow.Ellipsis,
                    )
                    item.categoriaNombre?.let {
                        AppText(
                            text  = it,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                }
                Row(
                    modifier              = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
                    verticalAlignment     = Alignment.Bottom,
                ) {
                    DatoCosto("Costo anterior", item.costoAnterior.formatCurrencyWithSymbol(), destacado = false)
                    DatoCosto("Costo actual",   item.costoActual.formatCurrencyWithSymbol(),   destacado = true)
                    // The last-purchase column is omitted entirely when there is no date, and the
                    // cost columns keep their spacing.
                    item.fechaUltimaCompra?.let { DatoCosto("Última compra", it.corta(),       destacado = false) }

                    // The weighted spacer takes the leftover width, which pushes the rise column
                    // to the right edge.
                    Spacer(Modifier.weight(1f))

                    val alza = when (modo) {
                        // The percentage mode renders variacionCostoPct with one decimal place, so
                        // 20 appears as "+20.0%".
                        ModoAlza.PORCENTAJE -> "+${item.variacionCostoPct.toFixed(1)}%"
                        // The money mode shows the per-unit difference, not the new cost. For
                        // example, a cost going from 12.50 to 15.00 shows "+" and the formatted
                        // 2.50, followed by " c/u".
                        ModoAlza.MONEDA     -> "+${(item.costoActual - item.costoAnterior).formatCurrencyWithSymbol()} c/u"
                    }
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
                        AppText(
                            text  = "alza del costo",
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                        AppText(
                            text       = alza,
                            style      = ty.titleMedium.merge(TNUM),
                            fontWeight = FontWeight.Bold,
                            color      = color,
                        )
                    }
                }
            }
        }

        // The presentations table is only rendered when the item has at least one presentation.
        if (item.presentaciones.isNotEmpty()) {
            TablaPresentaciones(item, modo)
        }

        // The banner only appears for flagged rows, which are the same rows drawn with the warning
        // accent.
        if (item.revisarCompra) {
            Row(
                modifier              = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.medium)
                    .background(cs.warningContainer)
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment     = Alignment.CenterVertically,
            ) {
                // The icon has no content description because the text beside it carries the
                // message.
                AppIcon(
                    imageVector        = AppIcons.warning,
                    contentDescription = null,
                    modifier           = Modifier.size(Dimens.smallIconSize),
                    tint               = cs.warningAccent,
                )
                AppText(
                    text  = "Alza inusual: revisa el costo y la presentación de las dos últimas compras antes de cambiar el precio.",
                    style = ty.bodySmall,
                    color = cs.onSurface,
                )
            }
        }
    }
}
