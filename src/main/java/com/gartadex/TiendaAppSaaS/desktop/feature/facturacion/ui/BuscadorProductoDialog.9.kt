package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Level list of a combo: name, product count and fill quantity, with the level's price on the right.
@Composable
private fun ColumnScope.DetalleSurtidoNiveles(ty: Typography, cs: ColorScheme, combo: ComboUiModel) {
    AppText("Niveles", style = ty.labelLarge, color = cs.primary, fontWeight = FontWeight.SemiBold)
    // With no levels, only the "Niveles" header is drawn.
    combo.niveles.forEach { nivel ->
        Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weight makes this column take the width the price leaves, so the price stays on
            // the right edge.
            Column(modifier = Modifier.weight(1f)) {
                AppText(nivel.nombre, style = ty.bodySmall, fontWeight = FontWeight.Medium)
                AppText(
                    "${nivel.figuras.size} productos, llena ${formatCantidad(nivel.topeCantidad)}",
                    style = ty.labelSmall, color = cs.onSurfaceVariant,
                )
            }
            AppText(formatCurrencyWithSymbol(nivel.precioVenta), style = ty.bodyMedium, fontWeight = FontWeight.Bold, color = cs.primary)
        }
    }
}

// Button to build the combo; only enabled when the combo has levels.
@Composable
private fun ColumnScope.DetalleSurtidoArmar(combo: ComboUiModel, onArmar: () -> Unit) {
    AppButton(onArmar, Modifier.fillMaxWidth(), combo.niveles.isNotEmpty()) {
        Text("Confirmar surtido")
    }
}
