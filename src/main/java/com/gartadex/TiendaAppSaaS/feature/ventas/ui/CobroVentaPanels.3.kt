package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun AbonoCard(abono: VentaPagoDetalleItemResponse, onEditarInfo: (() -> Unit)?) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Los abonos anulados se muestran atenuados.
    val alpha = if (abono.eliminado) 0.45f else 1f
    // from() may return null for an unrecognized tipoPago; the icon then falls back to the generic
    // payments icon and the label to the raw tipoPago text.
    val tipo = TipoPagoVenta.from(abono.tipoPago)
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        Box(
            Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(if (abono.eliminado) cs.surfaceContainerHigh else cs.primaryContainer.copy(alpha = 0.6f)),
            contentAlignment = Alignment.Center,
        ) {
            AppIcon(
                imageVector = tipo?.icono() ?: AppIcons.payments,
                contentDescription = null,
                modifier = Modifier.size(Dimens.smallIconSize),
                tint = if (abono.eliminado) cs.onSurfaceVariant.copy(alpha = alpha) else cs.primary.copy(alpha = alpha),
            )
        }
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
                AppText(
                    text = tipo?.label() ?: abono.tipoPago,
                    fontWeight = FontWeight.SemiBold,
                    style = ty.bodyMedium,
                    color = cs.onSurface.copy(alpha = alpha),
                    modifier = Modifier.weight(1f),
                )
                // A voided payment shows the "Anulado" tag in place of the amount and never offers
                // the edit action, so it cannot be edited from this row.
                if (abono.eliminado) {
                    SubtleTag("Anulado", cs.errorContainer, cs.onErrorContainer)
                } else {
                    // Full opacity is used here because this branch only runs for non-voided
                    // payments.
                    AppText(
                        text = formatCurrencyWithSymbol(abono.monto),
                        fontWeight = FontWeight.Bold,
                        style = ty.bodyMedium.merge(TNUM),
                        color = cs.onSurface,
                    )
                    // A null onEditarInfo hides the edit button entirely, so callers choose per
                    // row whether editing is allowed.
                    onEditarInfo?.let { abrir ->
                        AppTooltip("Editar info de pago", content = {
                            IconButton(onClick = abrir) {
                                AppIcon(
                                    imageVector = AppIcons.edit,
                                    contentDescription = null,
                                    modifier = Modifier.size(Dimens.smallIconSize),
                                    tint = cs.onSurfaceVariant,
                                )
                            }
                        })
                    }
                }
            }
            AppText(
                text = formatFechaHora(abono.fechaPago),
                style = ty.labelSmall,
                color = cs.onSurfaceVariant.copy(alpha = alpha),
            )
            // Null or blank fields are omitted, so no empty row is drawn; for example, "1234" is
            // shown as "•••• 1234".
            abono.terminacionTarjeta?.takeIf { it.isNotBlank() }?.let {
                DatoAbono(AppIcons.creditCard, "•••• $it", alpha)
            }
            abono.referencia?.takeIf { it.isNotBlank() }?.let {
                DatoAbono(AppIcons.tag, it, alpha)
            }
            // Change is listed only when strictly positive; null, zero or negative values are
            // skipped.
            abono.cambio?.takeIf { it.signum() > 0 }?.let {
                AppText("Cambio: ${formatCurrencyWithSymbol(it)}", style = ty.labelSmall, color = cs.onSurfaceVariant.copy(alpha = alpha))
            }
            abono.registradoPorNombre?.takeIf { it.isNotBlank() }?.let {
                DatoAbono(AppIcons.person, it, alpha)
            }
        }
    }
}
