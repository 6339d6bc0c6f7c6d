package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusProperties
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.combo.data.remote.response.ComboListadoResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Fila flex del listado de combos: orden Nombre → Código → Etiqueta → Precio → Estado,
 * con separador inferior; fila completa clickable. La miniatura vive en un slot de
 * ancho fijo para que nombre/código/etiqueta no se desplacen al haber o no imagen.
 */
@Composable
private fun ComboRowItem(
    item: ComboListadoResponse,
    col: ColumnasCombo,
    selected: Boolean,
    focused: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One interaction source feeds both appHover and clickable, so hover and press state come from
    // the same pointer events. It is remembered so that state survives recomposition.
    val interaction = remember { MutableInteractionSource() }
    val fg = if (selected) cs.onPrimaryContainer else cs.onSurface
    // On the primaryContainer background, secondary text uses onPrimaryContainer at 70% alpha
    // instead of onSurfaceVariant, to stay legible.
    val fgSec = if (selected) cs.onPrimaryContainer.copy(alpha = 0.7f) else cs.onSurfaceVariant
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (selected) cs.primaryContainer else Color.Transparent)
            .then(if (focused) Modifier.border(Dimens.focusBorderWidth, cs.primary) else Modifier)
            .appHover(interactionSource = interaction)
            // La fila no es un destino de foco propio; el click sigue funcionando.
            .focusProperties { canFocus = false }
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = Dimens.spaceLarge, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Slot fijo de la miniatura.
        Box(modifier = Modifier.width(ANCHO_IMAGEN), contentAlignment = Alignment.CenterStart) {
            ComboMiniatura(item.urlThumbnail, item.nombre, tamano = 36.dp)
        }
        AppText(
            text = item.nombre,
            modifier = Modifier
                .weight(col.nombre)
                .padding(end = Dimens.spaceSmall),
            color = fg,
            fontWeight = FontWeight.SemiBold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = ty.labelSmall,
        )
        AppText(
            text = item.codigoInterno,
            modifier = Modifier.weight(col.codigo),
            color = fgSec,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            style = ty.labelSmall,
        )
        // Etiqueta: se oculta en modo compacto. Sin etiqueta → "—".
        if (!col.compacta) {
            // With compacta the Box is not emitted at all, so its weight drops out and the
            // remaining weighted columns share the freed width proportionally.
            Box(modifier = Modifier.weight(col.etiqueta), contentAlignment = Alignment.CenterStart) {
                // A blank or whitespace-only etiqueta counts as missing and shows the dash instead
                // of an empty chip.
                val etiq = item.etiqueta?.takeIf { it.isNotBlank() }
                if (etiq == null) {
                    AppText(text = "\u2014", color = fgSec, style = ty.labelSmall)
                } else {
                    EtiquetaComboChip(etiqueta = etiq)
                }
            }
        }
        // Precio de venta alineado a la derecha: un surtido no tiene precio fijo
        // → se muestra "Precio variable".
        if (item.esSurtido) {
            AppText(
                text = "Precio variable",
                modifier = Modifier.weight(col.precio),
                color = fgSec,
                textAlign = TextAlign.End,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = ty.labelSmall,
            )
        } else {
            // A null precioVenta renders as a formatted zero rather than a dash. This text has no
            // ellipsis overflow, so a long amount is clipped.
            AppText(
                text = (item.precioVenta ?: Decimal.ZERO).formatCurrencyWithSymbol(),
                modifier = Modifier.weight(col.precio),
                color = fg,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.End,
                maxLines = 1,
                style = ty.labelSmall.merge(TNUM),
            )
        }
        // Estado: pill ACTIVO/INACTIVO.
        Box(modifier = Modifier.weight(col.estado), contentAlignment = Alignment.Center) {
            ComboEstadoPill(activo = item.estado)
        }
    }
    // The divider is a sibling after the Row, so it is outside the clickable, highlighted and
    // bordered area.
    AppDivider()
}
