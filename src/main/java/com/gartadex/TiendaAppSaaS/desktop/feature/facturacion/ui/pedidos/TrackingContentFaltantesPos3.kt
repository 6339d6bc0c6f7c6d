package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pedidos

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.EstadoLogistico
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta
import com.gartadex.TiendaAppSaaS.ui.common.components.AppBadgeChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import kotlinx.datetime.DateTimeUnit
import kotlinx.datetime.minus
import kotlinx.datetime.plus

// Seguimiento de pedidos mientras TrackingContent.kt (otra versión del estado, con AppDataTable,
// Modalidad, StatusBadge) sigue fuera del build. Cuando aquel compile, este archivo sobra.

/** Pedidos del día: fecha, filtros, tabla (abrir / avanzar estado) y el detalle de la venta abierta. */
@Composable
fun TrackingContent(
    state: TrackingUiState,
    acciones: TrackingAcciones,
    modifier: Modifier = Modifier,
    detalle: @Composable (Modifier) -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    Column(modifier.fillMaxSize(), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppTextButton(onClick = { acciones.onFecha(state.fecha.minus(1, DateTimeUnit.DAY)) }, text = "‹")
            AppText(state.fechaEtiqueta, fontWeight = FontWeight.SemiBold)
            AppTextButton(onClick = { acciones.onFecha(state.fecha.plus(1, DateTimeUnit.DAY)) }, text = "›", enabled = state.fecha < state.hoy)
            AppBadgeChip(label = "Mi usuario", isSelected = state.soloMiUsuario, onClick = { acciones.onSoloMiUsuario(!state.soloMiUsuario) })
            AppBadgeChip(label = "Todos los estados", isSelected = state.estadoFiltro == null, onClick = { acciones.onEstado(null) })
            ESTADOS_FILTRO_TRACKING.forEach { e ->
                AppBadgeChip(label = etiquetaChipEstado(e), isSelected = state.estadoFiltro == e, onClick = { acciones.onEstado(e) })
            }
            AppTextButton(onClick = acciones.onRefresh, text = "Actualizar (F5)")
        }
        state.error?.let { AppText(it, color = cs.error) }
        if (state.ventaAbiertaId != null) {
            detalle(Modifier.weight(1f).fillMaxWidth())
            return@Column
        }
        if (state.isLoading && state.items.isEmpty()) AppText("Cargando...")
        else if (state.cargado && state.items.isEmpty()) AppText("Sin pedidos para esta fecha.", color = cs.onSurfaceVariant)
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            items(state.items, key = { it.id }) { v ->
                val estado = EstadoLogistico.entries.firstOrNull { it.name == v.estadoLogistico }
                val siguiente = siguienteEstadoTracking(TipoVenta.entries.firstOrNull { it.name == v.tipoVenta }, estado)
                Row(Modifier.fillMaxWidth().clickable { acciones.onAbrir(v) }.padding(vertical = Dimens.spaceSmall),
                    verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    AppText("#${v.numeroInterno}", modifier = Modifier.weight(0.5f))
                    AppText(v.nombreCliente ?: v.nombreReferencia ?: "Consumidor final", modifier = Modifier.weight(2f), maxLines = 1)
                    AppText(estado?.let { etiquetaEstadoTracking(it) } ?: v.estadoVenta, modifier = Modifier.weight(1f))
                    AppText(v.total.formatCurrencyWithSymbol(), modifier = Modifier.weight(1f))
                    if (v.puedeAvanzarLogistica && siguiente != null) {
                        AppTextButton(onClick = { acciones.onAvanzar(v) }, enabled = v.id !in state.avanzando,
                            text = "→ ${etiquetaEstadoTracking(siguiente)}")
                    }
                }
            }
        }
        if (state.totalPages > 1) Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
            AppTextButton(onClick = { acciones.onPagina(state.page - 1) }, text = "Anterior", enabled = state.page > 0)
            AppText("${state.page + 1} / ${state.totalPages}")
            AppTextButton(onClick = { acciones.onPagina(state.page + 1) }, text = "Siguiente", enabled = state.page + 1 < state.totalPages)
        }
    }
}
