package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.model.ConteoItemEstado
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen

// Result row of a finished count item: system and counted quantities, the time
// of the count and, for drafts, whether the item locks the stock.
@Composable
private fun ResultadoTerminado(item: ConteoItemResponse, esBorrador: Boolean) {
    val cs = AppTheme.colorScheme
    val estiloNum = AppTheme.typography.labelSmall.merge(TNUM)
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null system quantity drops the "Sistema" label entirely instead of printing an empty
        // value.
        item.cantidadSistema?.let {
            AppText("Sistema ${it.textoCantidad()}", color = cs.onSurfaceVariant, maxLines = 1, style = estiloNum)
        }
        // When cantidadContada is null the counted figure falls back to totalContado(item), so
        // this label is always shown with a number.
        AppText("Contado ${(item.cantidadContada ?: totalContado(item)).textoCantidad()}",
            color = cs.onSurfaceVariant, maxLines = 1, style = estiloNum)
        // The time label is skipped whenever horaRegistro returns an empty string.
        horaRegistro(item.fechaFinConteo).takeIf { it.isNotEmpty() }?.let { hora ->
            AppText("a las $hora", color = cs.onSurfaceVariant, maxLines = 1, style = estiloNum)
        }
    }

    // Solo en borradores cuyo item no esta AJUSTADO se indica si el item
    // bloquea el stock o si queda liberado para venta.
    if (esBorrador && item.estado != "AJUSTADO") {
        // bloqueaStock sets the text, icon and color together: locked items use the error color,
        // released items use successGreen.
        val (texto, icono, color) = ConteoItemEstado.bloqueaStock(item.estado).let { bloqueado ->
            if (bloqueado) Triple("Bloqueado hasta confirmar", AppIcons.Lock, cs.error)
            else Triple("Liberado para venta", AppIcons.LockOpen, cs.successGreen)
        }
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceSmall),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The icon has no content description because the text beside it says the same thing.
            AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(12.dp), tint = color)
            AppText(texto, color = color, fontWeight = FontWeight.SemiBold, maxLines = 1,
                style = AppTheme.typography.labelSmall)
        }
    }
}
