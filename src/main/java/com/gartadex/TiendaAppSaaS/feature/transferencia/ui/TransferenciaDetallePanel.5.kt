package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.response.TransferenciaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun transferenciaDetalleCerrar(callbacks: TransferenciaDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(callbacks.onCerrar) { transferenciaDetalleCerrarIcono(cs) }
}

@Composable
private fun ColumnScope.fichaBodegas(data: TransferenciaDetalleResponse) {
    // Origin and destination always get a row, with "—" when the name is null; the optional rows
    // after them are omitted entirely when null.
    InfoFila(AppIcons.warehouse, "Bodega origen", data.bodegaOrigenNombre ?: "—")
    InfoFila(AppIcons.warehouse, "Bodega destino", data.bodegaDestinoNombre ?: "—")
    data.motivoTraslado?.let { InfoFila(AppIcons.description, "Motivo", it) }
    data.referenciaExterna?.let { InfoFila(AppIcons.tag, "Referencia externa", it) }
    data.observacion?.let { InfoFila(AppIcons.notes, "Observación", it) }
}

@Composable
private fun ColumnScope.fichaTotales(data: TransferenciaDetalleResponse) {
    InfoFila(AppIcons.inventory2, "Productos", data.totalItems.toString())
    // The units total is in the base unit, not in each product's own unit.
    InfoFila(AppIcons.tag, "Unidades (base)", textoCantidad(data.totalUnidades))
    InfoFila(AppIcons.payments, "Valor del traslado", formatCurrencyWithSymbol(data.valorTotal), resaltado = true)
}

@Composable
private fun ColumnScope.fichaFechas(data: TransferenciaDetalleResponse, creadoPor: String, esActiva: Boolean) {
    InfoFila(AppIcons.calendarToday, "Fecha de creación", formatFechaLarga(data.fechaCreacion))
    InfoFila(AppIcons.person, "Creado por (usuario)", creadoPor)
    // Cancellation rows appear only for a non-active transfer; the reason row is also skipped when
    // it is null and is tinted with the error color.
    if (!esActiva) {
        InfoFila(AppIcons.cancel, "Fecha de anulación", formatFechaLarga(data.fechaAnulacion))
        data.motivoAnulacion?.let {
            InfoFila(AppIcons.notes, "Motivo de anulación", it, AppTheme.colorScheme.error)
        }
    }
}

@Composable
private fun ColumnScope.fichaProductos(data: TransferenciaDetalleResponse, thumbs: Map<Long, String>) {
    // Dividers go only between products, never before the first; an empty item list renders
    // nothing.
    data.items.forEachIndexed { i, item ->
        if (i > 0) AppDivider()
        // A product with no entry in thumbs gets a null thumbnail rather than being skipped.
        LineaDetalle(item, thumbs[item.productoId])
    }
}

@Composable
private fun anularIcono(cs: ColorScheme) {
    AppIcon(AppIcons.notes, null, tint = cs.onSurfaceVariant)
}

// Mientras se envía la anulación, el botón muestra un indicador en lugar del texto.
@Composable
private fun RowScope.anularBoton(estado: AnularTransferenciaState, cs: ColorScheme) {
    if (estado.isSubmitting) {
        AppCircularProgressIndicator(Modifier.size(18.dp), cs.onError, Dimens.progressStroke)
    } else {
        AppText("Anular")
    }
}
