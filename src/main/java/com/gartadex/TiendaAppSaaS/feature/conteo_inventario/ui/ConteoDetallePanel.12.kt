package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun BotonCerrar(callbacks: ConteoDetalleCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = callbacks.onCerrar,
        icon = { IconoCerrar(cs) },
    )
}

/** Bloque de ficha al estilo de ClienteDetallePanel (InfoFila). */
@Composable
private fun ColumnScope.FichaConteoCliente(esInicial: Boolean, data: ConteoDetalleResponse) {
    // The warehouse row appears only for the initial count. conteoGeneral null counts as false, so
    // it falls back to bodegaNombre and then "Bodega principal".
    if (esInicial) {
        InfoFila(
            icon = AppIcons.warehouse,
            label = "Bodega revisada",
            value = if (data.conteoGeneral == true) "Todas las bodegas" else (data.bodegaNombre ?: "Bodega principal"),
        )
    }
    InfoFila(AppIcons.person, "Asignada a", data.asignadoANombre ?: "Sin asignar")
    // The observation row is omitted entirely when null, not shown empty.
    data.observacion?.let { InfoFila(AppIcons.notes, "Observación", it) }
}

@Composable
private fun ColumnScope.FichaConteoTotales(data: ConteoDetalleResponse) {
    InfoFila(AppIcons.tag, "Unidades contadas", texto(data.totalUnidadesContadas))
    InfoFila(AppIcons.trendingUp, "Ajuste positivo (sobrante)", texto(data.totalAjustePositivo))
    InfoFila(AppIcons.trendingDown, "Ajuste negativo (faltante)", texto(data.totalAjusteNegativo))
    // The cost row shows only when puedeVerCostoTotal is exactly true; null hides it like false. A
    // null valorAjuste shows as zero.
    if (data.puedeVerCostoTotal == true) {
        InfoFila(AppIcons.payments, "Valor del ajuste", formatCurrencyWithSymbol(data.valorAjuste ?: Decimal.ZERO), emphasize = true)
    }
}

@Composable
private fun ColumnScope.FichaConteoFechas(data: ConteoDetalleResponse, cs: ColorScheme) {
    InfoFila(AppIcons.calendarToday, "Fecha de creación", formatFechaLarga(data.fechaCreacion))
    // Without a creator name, the raw creadoPor value is shown after a "#".
    InfoFila(AppIcons.person, "Creada por", data.creadoPorNombre ?: "#${data.creadoPor}")
    data.fechaConfirmacion?.let { InfoFila(AppIcons.checkCircle, "Fecha de confirmación", formatFechaLarga(it)) }
    // The cancellation reason is shown only when fechaAnulacion is present. A reason without a
    // date is never displayed.
    data.fechaAnulacion?.let {
        InfoFila(AppIcons.cancel, "Fecha de anulación", formatFechaLarga(it))
        data.motivoAnulacion?.let { m -> InfoFila(AppIcons.notes, "Motivo de anulación", m, valueColor = cs.error) }
    }
}

@Composable
private fun ColumnScope.FichaConteoAyuda(items: List<ConteoItemResponse>, cs: ColorScheme) {
    AppText(
        text = if (items.isEmpty()) "Todavía no hay productos. Empieza a capturar."
        else "La lista completa con buscador se abre desde \"Ver productos ya registrados\".",
        style = AppTheme.typography.labelSmall,
        color = cs.onSurfaceVariant,
    )
}

@Composable
private fun ColumnScope.FichaConteoProductos(
    items: List<ConteoItemResponse>,
    cs: ColorScheme,
    state: ConteosUiState,
    data: ConteoDetalleResponse,
    esBorrador: Boolean,
    permisos: ConteoDetallePermisos,
    callbacks: ConteoDetalleCallbacks,
) {
    // An empty list shows only this hint, so ConteoRevisionProductos is never given an empty list.
    if (items.isEmpty()) {
        AppText(
            text = "Todavía no hay productos. Agrégalos desde la captura.",
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
    } else {
        // Item actions are blocked while another operation is in progress.
        val ocupado = state.itemEnAccion != null || state.confirmarItem != null || state.registro != null
        ConteoRevisionProductos(
            conteoId = data.id,
            items = items,
            thumbs = state.thumbs,
            contextoItem = remember(esBorrador, permisos, state, ocupado) {
                { item: ConteoItemResponse ->
                    ConteoItemContexto(
                        esBorrador,
                        permisos.puedeCapturar,
                        permisos.puedeQuitarItem,
                        state.itemEnAccion == item.id,
                        ocupado,
                    )
                }
            },
            acciones = ConteoRevisionAcciones(
                onRegistrar = callbacks.onRegistro,
                onToggleTerminado = callbacks.onTerminar,
                onTocarRecuadro = callbacks.onRecontar,
                onEliminar = callbacks.onQuitarItem,
                onEliminarRegistro = callbacks.onEliminarRegistro,
            ),
        )
    }
}
