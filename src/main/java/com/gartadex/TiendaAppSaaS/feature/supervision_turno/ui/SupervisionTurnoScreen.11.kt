package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Back button shown in the header.
@Composable
private fun EncabezadoSupervision(cs: ColorScheme, onVolver: () -> Unit) {
    AppIconButton(onClick = onVolver) {
        AppIcon(AppIcons.arrowBack, contentDescription = "Volver a Mi caja", tint = cs.onSurface)
    }
}

// Body of an indicator card: title row, amount (or a placeholder when missing) and note.
@Composable
private fun CuerpoIndicador(monto: Decimal?, destacado: Boolean, cs: ColorScheme, nota: String, icono: ImageVector, titulo: String) {
    // The column fills whatever size the enclosing card gives it.
    Column(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // A null description makes the icon decorative for screen readers, since the title
            // beside it already names the card. The destacado flag tints both this icon and the
            // amount with the primary color.
            AppIcon(icono, contentDescription = null, modifier = Modifier.size(16.dp),
                tint = if (destacado) cs.primary else cs.onSurfaceVariant)
            AppText(titulo, style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
        }
        // A null amount shows "No disponible" instead of a formatted zero, so a missing figure is
        // never read as 0. The typography is merged with TNUM, the same style the ventas screen
        // uses for amounts.
        AppText(
            monto?.formatCurrencyWithSymbol() ?: "No disponible",
            style = AppTheme.typography.titleLarge.merge(TNUM),
            fontWeight = FontWeight.Bold,
            color = if (destacado) cs.primary else cs.onSurface,
        )
        AppText(nota, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
    }
}
