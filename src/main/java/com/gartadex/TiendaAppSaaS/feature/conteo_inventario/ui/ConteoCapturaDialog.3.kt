package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.Fmt
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectableCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSelectionIndicator

// Selectable presentation row inside the inventory count dialog.
@Composable
private fun FilaPresentacion(
    p: ConteoPresentacionUi,
    abrevBase: String,
    costo: Decimal,
    seleccionada: Boolean,
    seleccionable: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    AppSelectableCard(
        selected = seleccionada,
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = seleccionable
    ) {
        Row(
            Modifier.padding(Spacing.md),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppSelectionIndicator(selected = seleccionada)
            // weight(1f) lets the text column take the width left after the indicator.
            Column(Modifier.weight(1f)) {
                // A row that can't be selected shows its name in the muted color, matching the
                // card being passed enabled = false.
                Text(
                    p.nombreDisplay(abrevBase),
                    style = ty.bodyLarge,
                    color = if (seleccionable) cs.onSurface else cs.onSurfaceVariant,
                )
                // Costo del empaque: calculado de la base × factor.
                Text(
                    "Costo: ${Fmt.money(costo * Decimal.of(p.factor.toLong()))}",
                    style = ty.bodyMedium,
                    color = cs.onSurface,
                )
                // Shows the base unit cost without the factor, next to the package total above.
                // For example, costo 2.50 with factor 12 shows "Costo: 30.00" and "Valor unitario:
                // 2.50".
                Text(
                    "Valor unitario: ${Fmt.money(costo)}",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}
