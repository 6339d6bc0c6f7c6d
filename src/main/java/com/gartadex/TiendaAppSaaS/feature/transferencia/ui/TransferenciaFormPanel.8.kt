package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/** One line of a transfer: thumbnail, product name, quantity in presentation and base units, and a remove button. */
@Composable
private fun LineaForm(linea: TransferenciaLineaForm, thumb: String, aritmetica: AritmeticaDecimal, bloqueado: Boolean, onQuitar: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(start = Dimens.spaceLarge, top = Dimens.spaceMedium, end = Dimens.spaceSmall, bottom = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        ProductoMiniatura(linea.productoNombre, thumb)
        // Weight 1 gives the text column whatever width the thumbnail and button leave, so long
        // names ellipsize instead of pushing the button out of the row.
        Column(Modifier.weight(1f)) {
            AppText(
                linea.productoNombre, color = cs.onSurface, fontWeight = FontWeight.SemiBold,
                overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.bodyMedium,
            )
            // Both quantities pass through cantidad2 with the same aritmetica, so presentation and
            // base amounts are formatted alike.
            AppText(
                "${cantidad2(linea.cantidad, aritmetica)} ${linea.presentacionNombre} (${linea.unidadAbrev}) = " +
                    "${cantidad2(linea.cantidadBase, aritmetica)} u. base",
                color = cs.onSurfaceVariant, overflow = TextOverflow.Ellipsis, maxLines = 1, style = ty.labelSmall,
            )
        }
        AppTooltip(text = "Quitar") {
            // While bloqueado is true the button ignores clicks, so onQuitar is never called for a
            // locked line.
            IconButton(onClick = onQuitar, enabled = !bloqueado) {
                // Tint drops from the error colour to the muted variant so a locked button also
                // looks inactive.
                Icon(Icons.Filled.Close, contentDescription = null, tint = if (bloqueado) cs.onSurfaceVariant else cs.error)
            }
        }
    }
}
