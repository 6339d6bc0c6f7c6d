/*
 * Renders one clickable row of a product result list for use inside a lazy list. A caller builds
 * one instance holding the shared results, focused index, colors, callbacks and thumbnail map,
 * then invokes it once per item index. Each row shows a thumbnail, the name, an optional code and
 * an add icon, and a click hands that product to onSeleccionar.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * State shared by every row invocation; thumbs is looked up by productoId, and a missing key gives
 * ProductoMiniatura a null thumbnail.
 */
class ResultadosItemContent(
    private val items: List<ConteoProductoUi>,
    private val focusIndex: Int,
    private val scheme: ColorScheme,
    private val callbacks: ConteoCapturaCallbacks,
    private val thumbs: Map<Long, String>,
) {
    /**
     * Being an operator invoke, the instance can be called like a function, for example
     * content(this, i) from an items block.
     */
    @Composable
    operator fun invoke(scope: LazyItemScope, index: Int) {
        // index must lie within items; an out-of-range index throws IndexOutOfBoundsException.
        val producto = items[index]
        // Only the row whose index equals focusIndex is highlighted, so a focusIndex of -1 or past
        // the end highlights none.
        val seleccionado = index == focusIndex
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.small)
                // The focused result gets a highlighted border
                .then(if (seleccionado) Modifier.border(Dimens.focusBorderWidth, scheme.primary, AppTheme.shapes.small) else Modifier)
                .appHover()
                .desktopPointer()
                .clickable {
                    // The row keeps no selection state of its own; it passes the whole product to
                    // the callback.
                    callbacks.onSeleccionar(producto)
                }
                .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            ProductoMiniatura(
                producto.nombre,
                thumbs[producto.productoId],
            )
            // weight(1f) gives the text column the leftover width, so the thumbnail and icon keep
            // their own size.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = producto.nombre,
                    style = AppTheme.typography.bodyMedium,
                    color = scheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                )
                // A null, empty or whitespace-only code skips the second line, leaving only the
                // name.
                if (!producto.codigo.isNullOrBlank()) {
                    AppText(
                        text = producto.codigo,
                        style = AppTheme.typography.labelSmall,
                        color = scheme.onSurfaceVariant,
                        maxLines = 1,
                    )
                }
            }
            // The icon has no click handler of its own; a tap on it triggers the row's click.
            AppIcon(AppIcons.add, "Agregar", tint = scheme.primary)
        }
    }
}
