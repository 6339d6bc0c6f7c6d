package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Small rounded chip with an icon and a label, both drawn in the same foreground colour.
 */
@Composable
private fun EstadoChip(label: String, icono: ImageVector, bg: Color, fg: Color) {
    Row(
        modifier = Modifier
            .clip(AppTheme.shapes.small)
            .background(bg)
            .padding(horizontal = 10.dp, vertical = Dimens.SpaceSmall),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no content description because the label beside it already carries the
        // text.
        AppIcon(icono, null, modifier = Modifier.size(12.dp), tint = fg)
        AppText(text = label, style = AppTheme.typography.labelSmall, color = fg, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun CardDatos(detalle: VentaDetalleResponse) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier = Modifier.fillMaxWidth()) {
        Column(modifier = Modifier.padding(Dimens.SpaceMedium), verticalArrangement = Arrangement.spacedBy(0.dp)) {
            AppText("Datos del envío", style = AppTheme.typography.labelLarge, fontWeight = FontWeight.SemiBold)
            Spacer(Modifier.height(Dimens.SpaceSmall))
            // listOfNotNull keeps every pair, since a Pair is never null even when its value is,
            // so hiding empty rows relies on the check in the loop. The price gets a literal
            // dollar sign, grouping and no decimals, so 12500.0 shows as "$12,500" in an English
            // locale.
            val filas = listOfNotNull(
                "Entidad de envío" to detalle.entidadEnvio,
                "Modalidad" to detalle.modalidadEntrega?.replace("_", " "),
                "Precio del envío" to detalle.precioEnvio?.let { "$%,.0f".format(it) },
                "Responsable del costo" to detalle.responsableCosto?.replaceFirstChar { it.uppercase() },
            )
            filas.forEach { (label, value) ->
                // Rows without a value are not shown
                if (value == null) return@forEach
                Row(modifier = Modifier.fillMaxWidth().padding(vertical = 3.dp)) {
                    // The fixed label width lines up every value in one column.
                    AppText(label, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant, modifier = Modifier.width(152.dp))
                    AppText(value, style = AppTheme.typography.bodySmall)
                }
            }
        }
    }
}
