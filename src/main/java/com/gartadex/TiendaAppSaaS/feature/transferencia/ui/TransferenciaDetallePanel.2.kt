package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Header row: transfer code and status pill.
@Composable
private fun Encabezado(data: TransferenciaDetalleResponse) {
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        // The weight with fill = false lets a long code shrink to one ellipsized line so the
        // status pill stays visible, while a short code keeps its natural width.
        AppText(text = data.codigo, style = AppTheme.typography.titleLarge, color = cs.onSurface, fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f, fill = false), overflow = TextOverflow.Ellipsis, maxLines = 1)
        TransferenciaEstadoPill(data.estado)
    }
}

// Transfer summary split into sections: route, totals, audit and products.
@Composable
private fun FichaTransferencia(
    data: TransferenciaDetalleResponse,
    thumbs: Map<Long, String>,
    creadoPor: String,
) {
    // Derived once from the status and used only by the audit section.
    val esActiva = esTransferenciaActiva(data.estado)

    SeccionCliente(icon = AppIcons.SwapHoriz, title = "Traslado", subtitle = "Bodegas y motivo") {
        seccionTraslado(data)
    }

    SeccionCliente(icon = AppIcons.BarChart, title = "Totales", subtitle = "Resumen del traslado") {
        seccionTotales(data)
    }

    SeccionCliente(icon = AppIcons.CalendarToday, title = "Auditoría", subtitle = "Responsable y fechas") {
        seccionAuditoria(data, creadoPor, esActiva)
    }

    // The subtitle counts item lines, not units, and shows "0 línea(s)" when the transfer has no
    // items.
    SeccionCliente(icon = AppIcons.Inventory2, title = "Productos", subtitle = "${data.items.size} línea(s)") {
        seccionProductos(data, thumbs)
    }
}
