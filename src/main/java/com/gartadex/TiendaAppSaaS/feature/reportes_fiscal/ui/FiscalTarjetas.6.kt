package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain.FiscalComprasResumen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

// Card that warns about purchase invoices without tax credit; shows nothing when there are none.
@Composable
fun AvisoSinCredito(
    compras: FiscalComprasResumen,
    onVerSinCredito: (() -> Unit)?,
    modifier: Modifier = Modifier,
) {
    // A zero or negative count shows nothing, so the texts below can assume at least one invoice.
    if (compras.facturasSinCredito <= 0L) return
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Undefined-regime invoices switch the card to warning mode, changing the tint, background,
    // icon and second line together.
    val hayPendientes = compras.facturasRegimenSinDefinir > 0L
    val acento = if (hayPendientes) cs.warningAccent else cs.onSurfaceVariant
    // Remembered so hover state survives recomposition.
    val interaction = remember { MutableInteractionSource() }
    val base = Modifier
        .fillMaxWidth()
        .clip(AppTheme.shapes.large)
        .background(
            if (hayPendientes) cs.warningAccent.copy(alpha = 0.12f)
            else cs.surfaceVariant.copy(alpha = 0.5f)
        )
    Row(
        modifier = modifier
            .then(base)
            .then(
                if (onVerSinCredito != null) {
                    // Ripple is turned off; the shared interaction source lets appHover supply the
                    // hover feedback for the same pointer state the click uses.
                    Modifier
                        .appHover(true, interaction)
                        .clickable(
                            interactionSource = interaction,
                            indication = null,
                            role = Role.Button,
                            onClick = onVerSinCredito,
                        )
                } else {
                    // Without a callback the card is not clickable and has no button role.
                    Modifier
                }
            )
            .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(10.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative because the text carries the message.
        AppIcon(
            if (hayPendientes) AppIcons.Warning else AppIcons.Info,
            contentDescription = null,
            tint = acento,
        )
        Column(Modifier.weight(1f)) {
            // Only exactly 1 takes the singular, e.g. "1 factura", "3 facturas".
            val facturas = if (compras.facturasSinCredito == 1L) "factura" else "facturas"
            AppText(
                text = "${compras.facturasSinCredito} $facturas sin crédito por " +
                    compras.montoSinCredito.formatCurrencyWithSymbol(),
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = ty.bodySmall,
            )
            // The count is shown only in warning mode, even though it is computed for every card.
            val proveedores = if (compras.proveedoresSinDefinir == 1L) "proveedor" else "proveedores"
            AppText(
                text = if (hayPendientes) {
                    "${compras.proveedoresSinDefinir} $proveedores sin régimen fiscal. " +
                        "Si son de régimen general, clasifícalos para recuperar el crédito."
                } else {
                    "Proveedores de pequeño contribuyente o exentos."
                },
                color = cs.onSurfaceVariant,
                style = ty.bodySmall,
            )
        }
        // The chevron appears only when the card is tappable.
        if (onVerSinCredito != null) {
            AppIcon(
                AppIcons.ChevronRight,
                contentDescription = null,
                tint = cs.onSurfaceVariant,
            )
        }
    }
}
