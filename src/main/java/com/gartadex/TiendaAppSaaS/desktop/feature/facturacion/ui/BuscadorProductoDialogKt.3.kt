package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Lists the components of a combo, each with its name, optional presentation and quantity.
@Composable
private fun ColumnScope.DetalleComboContenido(
    ty: Typography,
    cs: ColorScheme,
    combo: ComboUiModel,
) {
    AppText("Incluye", style = ty.labelLarge, fontWeight = FontWeight.SemiBold, color = cs.primary)
    // With no components, only the "Incluye" heading is shown.
    combo.componentes.forEach { comp ->
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // Weight 1 gives the name column whatever width the quantity leaves, so the quantity
            // always stays visible and long names are cut to one line.
            Column(Modifier.weight(1f)) {
                AppText(
                    comp.nombre,
                    style = ty.bodySmall,
                    fontWeight = FontWeight.Medium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                // The presentation line is drawn only when the component has one, so rows can
                // differ in height.
                comp.presentacionNombre?.let {
                    AppText(it, style = ty.labelSmall, color = cs.onSurfaceVariant)
                }
            }
            AppText(
                "×${formatCantidad(comp.cantidad)}",
                style = ty.bodyMedium,
                fontWeight = FontWeight.Bold,
            )
        }
    }
}

// Add-to-cart button for a combo; disabled when it is out of stock.
@Composable
private fun ColumnScope.DetalleComboAgregar(
    onAgregar: () -> Unit,
    agotado: Boolean,
) {
    AppButton(
        onAgregar,
        modifier = Modifier.fillMaxWidth(),
        enabled = !agotado,
    ) {
        AppIcon(AppIcons.shoppingCart, null, modifier = Modifier.size(18.dp))
        Spacer(Modifier.width(Dimens.spaceMedium))
        // The label changes along with the disabled state, so an out-of-stock combo shows why the
        // button does nothing.
        AppText(if (agotado) "Sin existencia" else "Agregar al carrito")
    }
}
