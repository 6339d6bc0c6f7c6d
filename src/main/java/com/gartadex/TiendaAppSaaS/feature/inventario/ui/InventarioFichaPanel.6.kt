package com.gartadex.TiendaAppSaaS.feature.inventario.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.feature.inventario.data.remote.response.StockBodegaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.cantidadConUnidadBase
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoDisponibleInventario
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// One warehouse row of stock: its name, the available quantity and, when any, the blocked quantity.
@Composable
fun BodegaStockRow(item: StockBodegaResumenResponse, contexto: ContextoLote) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surface)
            .border(0.5.dp, cs.outlineVariant, AppTheme.shapes.large)
            .padding(Dimens.SpaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a warehouse name, the id is shown instead. The weight gives the name the
        // leftover width, so long names wrap to two lines and then ellipsize rather than squeezing
        // the quantities.
        AppText(
            text = item.nombreBodega ?: "Bodega #${item.bodegaId}",
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = ty.bodyMedium,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        Column(horizontalAlignment = Alignment.End) {
            // The available quantity is formatted with the context's base unit, selected
            // presentation and arithmetic, so it follows the current presentation choice.
            AppText(
                text = "Disponible ${textoDisponibleInventario(item.cantidadDisponible, contexto.unidadBaseNombre, contexto.presentacionSel, contexto.aritmetica)}",
                color = cs.successGreen,
                style = ty.labelLarge.merge(TNUM),
            )
            // Only a positive blocked quantity adds a line. Zero and negative values leave just
            // the available quantity.
            if (item.cantidadBloqueada.signum() > 0) {
                // The blocked quantity always shows in the base unit. It ignores the selected
                // presentation that the available quantity uses.
                AppText(
                    text = "Bloqueado ${cantidadConUnidadBase(item.cantidadBloqueada, contexto.unidadBaseNombre)}",
                    color = cs.error,
                    style = ty.labelLarge.merge(TNUM),
                )
            }
        }
    }
}
