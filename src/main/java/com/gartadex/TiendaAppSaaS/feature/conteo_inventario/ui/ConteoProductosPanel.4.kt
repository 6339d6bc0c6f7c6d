package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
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
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Draws one already registered product row of the counting panel: its thumbnail, name, code,
// captured quantity and capture count, with a focus border when selected.
@Composable
private fun FilaProductoRegistrado(
    item: ConteoItemResumenResponse,
    thumb: String,
    enfocada: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A product with no name falls back to its id, for example "Producto #42". The same text feeds
    // both the thumbnail and the title.
    val nombre = item.productoNombre ?: "Producto #${item.productoId}"
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.small)
            .then(if (enfocada) Modifier.border(Dimens.focusBorderWidth, cs.primary, AppTheme.shapes.small) else Modifier)
            .appHover()
            .desktopPointer()
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductoMiniatura(nombre, thumb)
        // weight(1f) gives the name column all remaining width. The quantity column and chevron
        // keep their natural size, and long names ellipsize instead of pushing them off the row.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                nombre,
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
                style = ty.bodyMedium,
            )
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                // The tag appears only when estado is exactly "RECHAZADO_CON_STOCK". The match is
                // case-sensitive, so any other spelling shows no tag.
                if (item.estado == "RECHAZADO_CON_STOCK") {
                    SubtleTag(
                        "Ya tenía stock",
                        container = cs.errorContainer,
                        content = cs.onErrorContainer
                    )
                }
                // A null or blank code is omitted entirely, so no empty label takes up spacing.
                item.productoCodigo?.takeIf { it.isNotBlank() }?.let {
                    AppText(
                        it,
                        color = cs.onSurfaceVariant,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = ty.labelSmall,
                    )
                }
            }
        }
        Column(horizontalAlignment = Alignment.End) {
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // A null cantidadEfectiva shows "—" rather than a number. A zero quantity is still
                // passed to textoCantidad and shown.
                AppText(
                    item.cantidadEfectiva?.let { textoCantidad(it) } ?: "—",
                    color = cs.primary,
                    fontWeight = FontWeight.Bold,
                    style = ty.titleSmall.merge(TNUM),
                )
                item.unidadMedida?.takeIf { it.isNotBlank() }?.let {
                    AppText(
                        it,
                        color = cs.primary,
                        style = ty.labelSmall,
                    )
                }
            }
            // Only a count of exactly 1 takes the singular form. Zero and every other value read
            // "N capturas".
            AppText(
                if (item.totalCapturas == 1) "1 captura" else "${item.totalCapturas} capturas",
                color = cs.onSurfaceVariant,
                style = ty.labelSmall,
            )
        }
        // The chevron is decorative, so it has no content description.
        AppIcon(AppIcons.chevronRight, null, Modifier.size(20.dp), cs.onSurfaceVariant)
    }
}
