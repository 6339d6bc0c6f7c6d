package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteEstadoPill
import com.gartadex.TiendaAppSaaS.feature.producto.data.remote.response.ProductoListadoUiResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/** Estilo numérico de la columna Costo. */
private val ESTILO_COSTO: TextStyle = TNUM

/** Una fila de la tabla, clickeable entera: miniatura · nombre+NUEVO · código · stock con unidad ·
 *  costo (según el toggle) · categoría · estado — pesos según [col]. */
@Composable
private fun ProductoRowItem(
    item: ProductoListadoUiResponse,
    col: ColumnasProducto,
    selected: Boolean,
    focused: Boolean,
    mostrarCostos: Boolean,
    anchoCosto: Dp,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One interaction source feeds both the hover modifier and clickable, so hover tracks the same
    // pointer state that clicks use. Ripple is off (indication = null), so hover and the selection
    // background are the only feedback.
    val interaction = remember { MutableInteractionSource() }
    val colorTexto = if (selected) cs.onPrimaryContainer else cs.onSurface
    // On a selected row both colors come from onPrimaryContainer, so text stays readable on
    // primaryContainer. Secondary text uses alpha 0.7.
    val colorSub = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant

    // The row never takes focus itself (canFocus = false). The focus border appears only when the
    // caller passes focused, so keyboard navigation has to be driven from outside.
    Row(
        Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            // Borde del item enfocado.
            .then(if (focused) Modifier.border(
                Dimens.focusBorderWidth,
                cs.primary
            ) else Modifier)
            // Hover del mouse, aplicado antes del clickable.
            .appHover(interactionSource = interaction)
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(top = 6.dp, end = Dimens.spaceLarge, bottom = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Miniatura
        Box(Modifier.width(Dimens.productoMiniaturaColumnWidth), contentAlignment = Alignment.Center) {
            val (urlImagen, varianteImagen) = imagenListado(item)
            ProductoMiniatura(item.nombre, urlImagen, selected, varianteImagen)
        }
        // Nombre + pill NUEVO
        Row(
            Modifier
                .weight(col.nombre)
                .padding(end = Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the name only the space left after the pill, so a long name gets an
            // ellipsis while NUEVO stays visible.
            AppText(
                text = item.nombre,
                color = colorTexto,
                fontWeight = FontWeight.SemiBold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall,
                modifier = Modifier.weight(1f).padding(end = 4.dp),
            )
            if (item.esNuevo) {
                NuevoPill()
            }
        }
        // Código
        AppText(
            text = item.codigo,
            style = ty.labelSmall,
            color = colorSub,
            align = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(col.codigo),
        )
        // Stock (con su unidad de venta al lado, si tiene).
        AppText(
            text = stockConUnidad(item.stock, item.unidad),
            style = ty.labelSmall.merge(TNUM),
            color = colorTexto,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(col.stock),
        )
        // Costo según el toggle; el Box centra el texto de ancho fijo.
        Box(Modifier.weight(col.costo), contentAlignment = Alignment.Center) {
            // Every row gets the same anchoCosto width with end alignment, so amounts line up on
            // their last digit across rows while the Box centers the block in the column.
            AppText(
                text = costoTabla(item.precioCosto, mostrarCostos),
                style = ty.labelSmall.merge(ESTILO_COSTO),
                color = colorTexto,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                align = TextAlign.End,
                modifier = Modifier.width(anchoCosto),
            )
        }
        // Categoría (se omite en modo compacto).
        if (!col.compacta) {
            // In compact mode both Categoría and Estado are skipped, not just Categoría. The
            // header has to drop the same two weights, or the columns shift.
            AppText(
                text = item.categoriaNombre,
                style = ty.labelSmall,
                color = colorSub,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(col.categoria),
            )
            // Estado
            Box(Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
                ClienteEstadoPill(item.estado)
            }
        }
    }
    // The divider sits outside the Row, so it gets neither the selection background nor the click.
    AppDivider()
}
