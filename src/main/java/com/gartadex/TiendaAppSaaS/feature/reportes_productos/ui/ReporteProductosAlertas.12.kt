package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain.EventoCostoRegalia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.core.designsystem.dangerRed
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent

/** Línea con el detalle de un evento de costo de regalía. */
@Composable
private fun EventoRegaliaLinea(ev: EventoCostoRegalia) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant.copy(alpha = 0.4f))
            .padding(horizontal = 10.dp, vertical = 7.dp),
        verticalArrangement = Arrangement.spacedBy(1.dp),
    ) {
        // Cabecera: fecha · compra · proveedor.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // A null fecha shows "-" so the header keeps its three-column layout.
            AppText(ev.fecha?.corta() ?: "-", style = ty.labelSmall.merge(TNUM), color = cs.onSurfaceVariant)
            // Falls back to compraId when numeroCompra is null, so the header always shows some
            // purchase reference.
            AppText(
                "Compra #${ev.numeroCompra ?: ev.compraId}",
                style = ty.labelSmall.merge(TNUM),
                color = cs.onSurfaceVariant,
            )
            // The supplier appears only when proveedorNombre is non-null, and is kept to one
            // ellipsized line so a long name doesn't make the header taller.
            ev.proveedorNombre?.let {
                AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
        }
        // Detalle de la regalía recibida.
        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.Top,
        ) {
            // esCruzada alone picks the label; there is no third kind of bonus.
            val tipo = if (ev.esCruzada) "Bonificación cruzada" else "Bonificación grupal"
            // orEmpty turns a null presentacion into an empty string, which would leave a trailing
            // space after the quantity; trim removes it.
            AppText("$tipo: ${formatCantidad(ev.cantidad)} ${ev.presentacion.orEmpty()}".trim(),
                style = ty.labelMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            // The factor uses the same formatting as the quantity.
            AppText("×${formatCantidad(ev.factor)}", style = ty.labelMedium.merge(TNUM),
                color = cs.warningAccent)
        }
        AppText(
            "Valuada en ${formatCurrencyWithSymbol(ev.valorLinea)} " +
                "(${formatCurrencyWithSymbol(ev.costoUnitario)} c/u)",
            style = ty.labelSmall.merge(TNUM),
            color = cs.onSurfaceVariant,
        )
        // Dónde se dejó el costo contra el correcto.
        AppText(
            "Dejó ${formatCurrencyWithSymbol(ev.costoEscrito)} por unidad " +
                "contra ${formatCurrencyWithSymbol(ev.costoCorrecto)} real " +
                "(${ev.variacionPct.toFixed(0)}%)",
            style = ty.labelSmall.merge(TNUM),
            color = cs.dangerRed,
        )
    }
}
