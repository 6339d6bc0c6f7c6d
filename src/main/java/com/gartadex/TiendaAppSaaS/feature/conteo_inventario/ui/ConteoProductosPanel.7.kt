package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoRegistroResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoMiniatura
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Cabecera de la tarjeta de producto: miniatura, estado, cantidad contada, fechas de captura,
// stock del sistema, diferencia e importe.
@Composable
private fun CabeceraProducto(
    item: ConteoItemResponse,
    thumb: String,
    registros: List<ConteoRegistroResponse>,
    total: Decimal
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top
    ) {
        // When the name is null, the thumbnail label falls back to the product id, e.g. "Producto
        // #15".
        ProductoMiniatura(item.productoNombre ?: "Producto #${item.productoId}", thumb)
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            horizontalAlignment = Alignment.Start
        ) {
            ConteoItemEstadoChip(item.estado)
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.Bottom
            ) {
                AppText(textoCantidad(total), style = ty.headlineMedium.merge(TNUM), color = cs.onSurface, fontWeight = FontWeight.Bold, maxLines = 1)
                // The unit is shown only when present and not blank.
                item.unidadMedida?.takeIf { it.isNotBlank() }?.let {
                    AppText(it, style = ty.titleSmall, color = cs.onSurfaceVariant)
                }
            }
            // Resumen de capturas: cuántas veces se contó este producto y en qué fechas.
            AppText("contadas en ${registros.size} captura(s)", style = ty.labelSmall, color = cs.onSurfaceVariant)
            // "Primera" and "Última" take the list's first and last entries as given, with no
            // sorting. A single capture shows the same date twice. If that entry has no date, its
            // row is skipped.
            registros.firstOrNull()?.fechaRegistro?.let {
                InfoFila(AppIcons.schedule, "Primera", formatFechaLarga(it))
            }
            registros.lastOrNull()?.fechaRegistro?.let {
                InfoFila(AppIcons.schedule, "Última", formatFechaLarga(it))
            }
            // Without a system quantity, both the "Sistema" and "Diferencia" rows are omitted.
            item.cantidadSistema?.let { sis ->
                InfoFila(AppIcons.inventory2, "Sistema", "${textoCantidad(sis)} ${item.unidadMedida ?: ""}".trim())
                // The difference row is nested so it never appears without the system quantity;
                // only positive values get an explicit "+", and zero shows without a sign.
                item.diferencia?.let { dif ->
                    InfoFila(AppIcons.scale, "Diferencia", if (dif.signum() > 0) "+${textoCantidad(dif)}" else textoCantidad(dif))
                }
            }
            DineroItem(item, total)
        }
    }
}
