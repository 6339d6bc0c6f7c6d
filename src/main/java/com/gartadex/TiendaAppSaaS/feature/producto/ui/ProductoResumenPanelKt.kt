/*
 * Renders a summary card for one product presentation, with its name and tags on the left and its
 * selling price on the right. The prices are resolved once at the top: the regular price falls
 * back to zero, an offer counts only when its flag is true and its amount is positive, and an
 * alternative discount counts only when positive. Informative subdivisions are parsed per input
 * value and, when there are any, show a clickable second line. Clicking that line sets a local
 * flag that shows PrecioPorSubdivisionDialog until its dismiss callback clears the flag.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.favoritoAmarillo
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.PresentacionProductoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

@Composable
internal fun PrecioVentaCard(pres: PresentacionProductoResponse) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A missing sale price still renders, as zero formatted as currency, rather than hiding the
    // price column.
    val precioCentral = pres.precioVenta ?: Decimal.ZERO
    // Comparing with true treats a null activoOferta as inactive. A zero or negative offer price
    // also becomes null, so an active offer of 0 falls through to the regular-price branch.
    val oferta = pres.precioOferta?.takeIf { pres.activoOferta == true && it.signum() > 0 }
    // Resolved regardless of any offer, but only displayed in the no-offer branch below.
    val descuentoAlt = pres.precioDescuento?.takeIf { it.signum() > 0 }
    // Keyed on the raw field, so parsing reruns only when that value changes, not on every
    // recomposition.
    val subdivisiones = remember(pres.subdivisionesInformativas) { parseSubdivisiones(pres.subdivisionesInformativas) }
    // Plain remember without a key, so the dialog flag survives recomposition but is not reset
    // when pres changes.
    var popupSubdivisiones by remember { mutableStateOf(false) }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .border(1.dp, appDividerColor, AppTheme.shapes.large)
            .background(cs.surface)
            .padding(horizontal = Dimens.spaceMedium, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1f gives this column all the width the price column leaves, so long names
        // ellipsize instead of pushing the price off the card.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            // Nombre central + tags (favorito, factor, principal).
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                if (pres.precioFavorito == true) {
                    AppIcon(icon = AppIcons.star, contentDescription = "Favorito", modifier = Modifier.size(16.dp), tint = cs.favoritoAmarillo)
                }
                // The name also takes weight 1f inside its row, which keeps the tags after it
                // visible at the row's end.
                AppText(
                    text = pres.nombrePresentacion,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ty.titleSmall,
                    modifier = Modifier.weight(1f),
                )
                SubtleTag("x${pres.factorConversion.sinCeros()}", cs.secondaryContainer, cs.onSecondaryContainer)
                if (pres.esPrincipal) {
                    SubtleTag("Principal", cs.primaryContainer, cs.onPrimaryContainer)
                }
            }

            // Línea secundaria: la presentación + cada subdivisión informativa con su cantidad.
            // Solo se ve cuando el producto tiene subdivisiones; si no, no hay segunda línea.
            if (subdivisiones.isNotEmpty()) {
                // One interaction source is shared by the hover modifier and clickable, so both
                // react to the same pointer events. Clickable gets no indication, which leaves
                // appHover as the only visual feedback.
                val interaction = remember { MutableInteractionSource() }
                // Example: a presentation named Caja with one subdivision of cantidad 6 and nombre
                // Unidad yields "Caja x6 Unidad". Each further subdivision appends another "
                // x<cantidad> <nombre>" segment.
                val descripcion = buildString {
                    append(pres.nombrePresentacion)
                    subdivisiones.forEach { append(" x${it.cantidad} ${it.nombre}") }
                }
                AppText(
                    text = descripcion,
                    color = cs.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                    style = ty.labelSmall,
                    modifier = Modifier
                        .padding(top = 2.dp)
                        .appHover(interactionSource = interaction)
                        .clickable(interactionSource = interaction, indication = null) { popupSubdivisiones = true },
                )
            }
        }

        // Precio de venta de esta presentación (Decimal directo del DTO)
        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.End) {
            // With a valid offer, the regular price is struck through above the offer price, and a
            // labelled icon marks it as an offer.
            if (oferta != null) {
                AppText(
                    text = precioCentral.formatCurrencyWithSymbol(),
                    color = cs.onSurfaceVariant,
                    style = ty.labelMedium.merge(TNUM).copy(textDecoration = TextDecoration.LineThrough),
                )
                AppText(
                    text = oferta.formatCurrencyWithSymbol(),
                    color = cs.primary,
                    fontWeight = FontWeight.Bold,
                    style = ty.titleLarge.merge(TNUM),
                )
                Row(
                    modifier = Modifier.padding(top = 2.dp),
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(3.dp),
                ) {
                    AppIcon(icon = AppIcons.localOffer, contentDescription = null, modifier = Modifier.size(12.dp), tint = cs.tertiary)
                    AppText(
                        text = "En oferta",
                        color = cs.tertiary,
                        fontWeight = FontWeight.Medium,
                        style = ty.labelSmall,
                    )
                }
            } else {
                AppText(
                    text = precioCentral.formatCurrencyWithSymbol(),
                    color = cs.primary,
                    fontWeight = FontWeight.Bold,
                    style = ty.titleLarge.merge(TNUM),
                )
                // Only reached without a valid offer, so the alternative price and the offer price
                // never appear together.
                if (descuentoAlt != null) {
                    AppText(
                        text = "Alt. ${descuentoAlt.formatCurrencyWithSymbol()}",
                        color = cs.secondary,
                        modifier = Modifier.padding(top = 2.dp),
                        style = ty.labelSmall.merge(TNUM),
                    )
                }
            }
        }
    }

    // The dialog is part of the composition only while the flag is set. It receives precioCentral,
    // the regular price, even when an offer is active.
    if (popupSubdivisiones) {
        PrecioPorSubdivisionDialog(
            nombre = pres.nombrePresentacion,
            precio = precioCentral,
            subdivisiones = subdivisiones,
            onDismiss = { popupSubdivisiones = false },
        )
    }
}
