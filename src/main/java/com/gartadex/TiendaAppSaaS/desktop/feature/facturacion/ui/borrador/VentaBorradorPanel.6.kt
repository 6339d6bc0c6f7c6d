package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Read-only view of the sale type: shows its icon and label as a selected badge
// under a "Tipo de venta" caption.
@Composable
private fun TipoVentaLectura(tipo: TipoVenta) {
    // The when has no else branch, so a new TipoVenta value will not compile until it gets an icon
    // and label here.
    val (icono, label) = when (tipo) {
        TipoVenta.DIRECTA -> AppIcons.Storefront to "Directa"
        TipoVenta.CON_PREPARACION -> AppIcons.AccessTime to "Con prep."
        TipoVenta.CON_PREP_Y_ENTREGA -> AppIcons.LocalShipping to "Con entrega"
    }
    Column(
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        AppText(
            text = "Tipo de venta",
            color = AppTheme.colorScheme.onSurface.copy(alpha = 0.55f),
            style = AppTheme.typography.labelSmall,
        )
        // Always selected with a no-op click so the chip only displays the current type; tapping
        // it changes nothing.
        AppBadgeChip(
            label = label,
            selected = true,
            onClick = {},
            leadingIcon = icono,
        )
    }
}
