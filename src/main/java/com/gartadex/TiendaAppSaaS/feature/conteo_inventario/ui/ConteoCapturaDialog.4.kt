package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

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

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws the reference-cost row of the capture dialog: an icon, the cost label, the formatted
// amount with its optional unit, and a note about the cost per presentation.
// Nothing is drawn when there is no cost.
@Composable
private fun CostoReferencia(costo: Decimal?, unidad: String?) {
    val colores = AppTheme.colorScheme
    val tipo = AppTheme.typography
    // With no cost there is no row at all, so no empty tinted box or placeholder takes up space in
    // the dialog.
    if (costo == null) return
    // The modifier order matters: clip comes before background so the half-transparent tint
    // follows the rounded shape, and padding comes after background so the spacing stays inside
    // the tinted area.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(colores.secondaryContainer.copy(alpha = 0.5f))
            .padding(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppIcon(AppIcons.sell, null, tint = colores.onSecondaryContainer)
        // The weight lets the text column take the width the icon leaves.
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), horizontalAlignment = Alignment.Start) {
            AppText("Costo de referencia", style = tipo.labelSmall, color = colores.onSecondaryContainer)
            Row(verticalAlignment = Alignment.Bottom, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppText(costo.formatCurrencyWithSymbol(), fontWeight = FontWeight.Bold, style = tipo.titleMedium.merge(TNUM), color = colores.onSecondaryContainer)
                // A null or blank unit shows no suffix; otherwise it is lowercased, so "Caja"
                // reads "por caja".
                unidad?.takeIf { it.isNotBlank() }?.let { AppText("por ${it.lowercase()}", style = tipo.labelMedium, color = colores.onSecondaryContainer) }
            }
            AppText("El costo de cada presentación es este por su factor, no el de compra", style = tipo.labelSmall, color = colores.onSecondaryContainer)
        }
    }
}
