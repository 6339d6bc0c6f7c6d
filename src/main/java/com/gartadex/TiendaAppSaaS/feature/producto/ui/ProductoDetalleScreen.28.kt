package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.compra.ui.sinCeros
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Secondary details of a cost history entry: context, discount, reason and expiry date.
@Composable
private fun FlowRowScope.HistorialCostoFlowContent(
   contexto: String?,
   descuento: Decimal?,
   motivo: String?,
   vence: String?,
   ty: Typography,
   cs: ColorScheme,
   linea: CompraDetalleLineaResponse,
) {
   // Each detail is drawn only when non-null, so the flow row holds just the details that exist;
   // an empty string still renders.
   if (contexto != null) {
      AppText(
         contexto,
         style = ty.labelSmall,
         color = cs.onSurfaceVariant,
         maxLines = 2,
         overflow = TextOverflow.Ellipsis,
      )
   }
   if (descuento != null) {
      // The amount is always shown; the percentage is prepended only when the line's discount type
      // is "PORCENTAJE" and a percentage value is present, otherwise the text falls back to the
      // amount alone.
      val descuentoTexto =
         if (linea.descuentoTipo == "PORCENTAJE" && linea.descuentoPorcentaje != null) {
            "Descuento ${linea.descuentoPorcentaje.sinCeros()}% (${descuento.formatCurrencyWithSymbol()})"
         } else {
            "Descuento ${descuento.formatCurrencyWithSymbol()}"
         }
      AppText(descuentoTexto, style = ty.labelSmall, color = cs.onSurfaceVariant)
   }
   // The reason is wrapped in quotes and kept to one ellipsized line so a long reason cannot push
   // the other details down.
   if (motivo != null) {
      AppText(
         "\"$motivo\"",
         style = ty.labelSmall.copy(fontStyle = FontStyle.Italic),
         color = cs.onSurfaceVariant,
         maxLines = 1,
         overflow = TextOverflow.Ellipsis,
      )
   }
   if (vence != null) {
      Row(
         horizontalArrangement = Arrangement.spacedBy(3.dp),
         verticalAlignment = Alignment.CenterVertically,
      ) {
         // No content description is given because the text beside it already states the expiry
         // date.
         AppIcon(
            AppIcons.eventAvailable,
            null,
            tint = cs.onSurfaceVariant,
            modifier = Modifier.size(13.dp),
         )
         AppText(
            "Vence: ${vence.fechaSoloDia()}",
            style = ty.labelSmall,
            color = cs.onSurfaceVariant,
         )
      }
   }
}

// Content of the unlock text button in the blocked sale card.
@Composable
private fun RowScope.VentaBloqueadaDesbloquearContent(cs: ColorScheme) {
   AppText("Desbloquear", color = cs.onErrorContainer)
}

// Edit button placed at the top end corner of the internal note card.
@Composable
private fun BoxScope.NotaInternaEditarButton(
   onEditar: () -> Unit,
   cs: ColorScheme,
) {
   // The button is aligned to the top end of the enclosing box, then inset 4dp from both edges.
   AppIconButton(
      onClick = onEditar,
      modifier = Modifier.align(Alignment.TopEnd).padding(top = 4.dp, end = 4.dp),
   ) {
      AppIcon(
         AppIcons.edit,
         "Editar nota interna",
         tint = cs.onSurfaceVariant,
         modifier = Modifier.size(Dimens.smallIconSize),
      )
   }
}
