package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Draws the status strip that shows the cash register state, the sync queue and the FEL state.
 */
@Composable
private fun EstadoSistemaStrip(state: CajaResumenUiState) {
    val cs = AppTheme.colorScheme
    // Entry order is fixed: register state first, sync queue second, FEL last.
    val estados = buildList {
        add(
            Triple(
                if (state.tieneApertura) "Caja abierta" else "Caja cerrada",
                if (state.tieneApertura) AppIcons.LockOpen else AppIcons.Lock,
                if (state.tieneApertura) cs.successGreen else cs.onSurfaceVariant
            )
        )
        // Any positive ventasSinSubir shows the count, so 3 gives "3 en cola"; zero or a negative
        // value shows "Sync al día" in green.
        add(
            Triple(
                if (state.ventasSinSubir > 0) "${state.ventasSinSubir} en cola" else "Sync al día",
                if (state.ventasSinSubir > 0) AppIcons.Sync else AppIcons.Cloud,
                if (state.ventasSinSubir > 0) cs.warningAccent else cs.successGreen
            )
        )
        // When FEL is off, its entry is left out entirely rather than shown as inactive, so the
        // strip holds two or three items.
        if (state.felActivo) add(Triple("FEL activo", AppIcons.Receipt, cs.successGreen))
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainerHigh.copy(alpha = 0.6f))
            .padding(horizontal = 12.dp, vertical = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        estados.forEach { (texto, icono, color) ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(5.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The icon has no content description because the label beside it carries the
                // meaning.
                AppIcon(icono, null, modifier = Modifier.size(14.dp), tint = color)
                AppText(
                    texto,
                    color = color,
                    style = AppTheme.typography.labelMedium,
                    maxLines = 1
                )
            }
        }
    }
}

/**
 * This `when` has no `else`, so adding a TabResumen value fails compilation until it is given an
 * icon here.
 */
private fun iconoDeTab(tab: TabResumen): ImageVector = when (tab) {
    TabResumen.VENTAS -> AppIcons.ReceiptLong
    TabResumen.COTIZACIONES -> AppIcons.RequestQuote
    TabResumen.GASTOS -> AppIcons.MoneyOff
    TabResumen.COMPRAS -> AppIcons.ShoppingCart
    TabResumen.MOVIMIENTOS -> AppIcons.SwapHoriz
}
