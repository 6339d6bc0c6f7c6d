package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppDashedDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Maqueta de comprobante de venta con datos fijos y un sello opcional de "PAGADO".
 */
@Composable
private fun EscenaComprobanteContent(
    cs: androidx.compose.material3.ColorScheme,
    mostrarSello: Boolean,
    formato: FormatoCompartirUi,
    ty: androidx.compose.material3.Typography,
) {
    Box(Modifier.fillMaxWidth()) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainerHigh)
                .padding(Dimens.spaceMedium + 2.dp),
            verticalArrangement = Arrangement.spacedBy(3.dp),
        ) {
            // Only TICKET gets the ticket heading; every other format shows the generic receipt
            // title.
            AppText(
                if (formato == FormatoCompartirUi.TICKET) "TICKET DE VENTA" else "COMPROBANTE DE VENTA",
                style = ty.labelSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold,
            )
            AppText(
                "DOC-000184", style = ty.labelSmall, color = cs.onSurfaceVariant,
            )
            AppDashedDivider()
            // Fixed sample line: 3 × 12.0 = 36.0. The TOTAL row repeats 36.0, so changing quantity
            // or price here means updating the total too.
            FilaMock("Gaseosa 600 ml", "3 × ${quetzales(12.0)}", quetzales(36.0), compacta = true)
            AppDashedDivider()
            Row(Modifier.fillMaxWidth()) {
                AppText("TOTAL", Modifier.weight(1f), style = ty.labelSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                AppText(quetzales(36.0), style = ty.labelSmall, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            }
        }

        if (mostrarSello) {
            // Drawn after the Column inside the same Box, so the stamp overlays the receipt. Its
            // end padding equals the Column's inner padding, keeping it within the content inset.
            // The border comes after rotate, so the frame tilts with the text.
            Box(
                Modifier
                    .align(Alignment.CenterEnd)
                    .padding(end = Dimens.spaceMedium + 2.dp)
                    .rotate(-12f)
                    .border(1.5.dp, cs.primary.copy(alpha = .70f), AppTheme.shapes.small)
                    .padding(horizontal = Dimens.spaceMedium, vertical = 2.dp),
            ) {
                // Same 0.70 alpha as the border, so the text and frame match.
                AppText(
                    "PAGADO",
                    style = ty.labelSmall,
                    color = cs.primary.copy(alpha = .70f),
                    fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}
