package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Contextual hero card for one presentation type: a title, a subtitle and an
// icon, chosen by the type.
@Composable
private fun HeroContextual(
    precio: Decimal?,
    tipo: String,
    acento: Color,
    fondo: Color,
) {
    val cs = AppTheme.colorScheme
    // Matching is exact and case-sensitive, so any other spelling takes the else branch. A null
    // price shows "Sin precio" for VENTA but "Compra" for COMPRA, and INVENTARIO never shows the
    // price at all.
    val (titulo, subtitulo, icono) = when (tipo) {
        "INVENTARIO" -> Triple("Inventario", "Presentación de control de stock, sin precio de venta", AppIcons.inventory2)
        "VENTA" -> Triple(
            precio?.formatCurrencyWithSymbol() ?: "Sin precio",
            "Precio de venta de esta presentación", AppIcons.sell,
        )
        "COMPRA" -> Triple(
            precio?.formatCurrencyWithSymbol() ?: "Compra",
            "Usada para registrar compras", AppIcons.shoppingCart,
        )
        else -> Triple(
            tipoPresentacionLabel(tipo),
            "Presentación de tipo ${tipoPresentacionLabel(tipo).lowercase()}", AppIcons.tune,
        )
    }
    // Clip comes before background so the fill follows the rounded shape. Padding comes last so
    // the content is inset inside the filled area.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // The icon has no content description because the title and subtitle below already state
        // the type.
        AppIcon(icon = icono, contentDescription = null, modifier = Modifier.size(30.dp), tint = acento)
        AppText(text = titulo, fontWeight = FontWeight.Bold, style = AppTheme.typography.titleLarge, color = acento)
        AppText(text = subtitulo, color = cs.onSurfaceVariant, textAlign = TextAlign.Center, style = AppTheme.typography.bodySmall)
    }
}
