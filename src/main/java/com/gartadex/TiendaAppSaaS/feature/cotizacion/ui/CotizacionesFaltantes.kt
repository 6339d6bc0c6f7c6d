package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.AvisoArchivo
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonVariant
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

// Piezas de la pantalla de cotizaciones que no existían en ningún archivo, escritas desde sus llamadas.

/** Cambio en vivo de una cotización de la lista, con el cliente al que pertenece si se conoce. */
sealed interface CotizacionCambio {
    data class Actualizada(val clienteId: Long?, val id: Long?) : CotizacionCambio
    data class Eliminada(val clienteId: Long?, val id: Long) : CotizacionCambio
}

internal val CotizacionesViewModel.cambiosCotizacion: Flow<CotizacionCambio>
    get() = cambioEnVivo.map { id ->
        CotizacionCambio.Actualizada(uiState.value.page.content.firstOrNull { it.id == id }?.clienteId, id)
    }

/** Evento del detalle: la cotización abierta se cerró. */
data object CotizacionCerrada : CotizacionDetalleEvento

internal typealias CotizacionCambiada = CotizacionDetalleEvento.Actualizada

internal fun CotizacionDetalleViewModel.abrir(cotizacion: CotizacionResumenResponse) = abrir(cotizacion.id, cotizacion)

internal fun CotizacionDetalleViewModel.refrescarSiEsDelCliente(clienteId: Long?) {
    val abierta = uiState.value.resumen ?: return
    if (clienteId == null || abierta.clienteId == clienteId) recargarEnVivo(null)
}

internal fun CotizacionDetalleViewModel.quitarDelPanelSiDelCliente(clienteId: Long?, id: Long) {
    if (uiState.value.cotizacionId == id && (clienteId == null || uiState.value.resumen?.clienteId == clienteId)) cerrar()
}

internal fun CotizacionesViewModel.notificarCerrado() = cerrarDetalle()

internal fun CotizacionesViewModel.marcarGuardadoArchivo(guardado: Boolean) =
    if (guardado) archivoGuardado("Archivo de cotizaciones guardado") else archivoGuardado(null)

/** Lista con panel lateral: en ancho suficiente el panel va a la derecha, si no debajo. */
@Composable
internal fun AdaptiveListLayout(
    panelWeight: Float,
    spacing: Dp,
    duoMinWidth: Dp,
    panelModifier: Modifier,
    header: @Composable () -> Unit,
    modifier: Modifier = Modifier,
    panel: @Composable (Modifier) -> Unit,
    content: @Composable () -> Unit,
) {
    BoxWithConstraints(modifier) {
        val duo = maxWidth >= duoMinWidth
        Column(Modifier.fillMaxSize().padding(spacing), verticalArrangement = Arrangement.spacedBy(spacing)) {
            header()
            if (duo) {
                Row(Modifier.fillMaxWidth().weight(1f), horizontalArrangement = Arrangement.spacedBy(spacing)) {
                    Box(Modifier.weight(1f - panelWeight)) { content() }
                    panel(panelModifier.weight(panelWeight))
                }
            } else {
                Box(Modifier.fillMaxWidth().weight(1f)) { content() }
                panel(Modifier.fillMaxWidth())
            }
        }
    }
}

@Composable
internal fun CotizacionesPageHeader(
    ui: CotizacionesUiState,
    actions: CotizacionesActions,
    puedeExportar: Boolean,
    exportDisponible: Boolean,
) {
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            AppText(text = "Cotizaciones", fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
            AppButton(onClick = actions.abrirFiltro, text = "Filtros", variant = AppButtonVariant.SECONDARY)
            if (puedeExportar && exportDisponible) {
                AppButton(onClick = { actions.onExportar(ExportFormato.PDF) }, text = "PDF", enabled = !ui.isExportando, variant = AppButtonVariant.SECONDARY)
                AppButton(onClick = { actions.onExportar(ExportFormato.EXCEL) }, text = "Excel", enabled = !ui.isExportando, variant = AppButtonVariant.SECONDARY)
            }
            AppButton(onClick = actions.refresh, text = "Actualizar", variant = AppButtonVariant.SECONDARY)
        }
        AppTextField(value = ui.busqueda, onValueChange = actions.onBusquedaChange, placeholder = "Buscar por número o cliente", modifier = Modifier.fillMaxWidth())
        Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            AppButton(onClick = { actions.onEstadoChange(null) }, text = "Todas",
                variant = if (ui.filtroEstado == null) AppButtonVariant.Primary else AppButtonVariant.SECONDARY)
            EstadoCotizacion.entries.forEach { estado ->
                AppButton(onClick = { actions.onEstadoChange(estado) }, text = estado.etiqueta,
                    variant = if (ui.filtroEstado == estado) AppButtonVariant.Primary else AppButtonVariant.SECONDARY)
            }
        }
        ui.avisoExportacion?.let { aviso ->
            Row(verticalAlignment = Alignment.CenterVertically) {
                AppText(text = when (aviso) { is AvisoArchivo.Listo -> aviso.nombre; is AvisoArchivo.Error -> aviso.mensaje; else -> "" }, modifier = Modifier.weight(1f))
                AppButton(onClick = actions.cerrarAvisoExportacion, text = "Cerrar", variant = AppButtonVariant.SECONDARY)
            }
        }
    }
}

@Composable
internal fun CotizacionesList(ui: CotizacionesUiState, actions: CotizacionesActions) {
    Column(Modifier.fillMaxSize()) {
        when {
            ui.error != null -> AppText(text = ui.error)
            ui.isLoading && ui.itemsVisibles.isEmpty() -> AppText(text = "Cargando cotizaciones…")
            ui.itemsVisibles.isEmpty() -> AppText(text = "No hay cotizaciones")
        }
        LazyColumn(Modifier.weight(1f).fillMaxWidth()) {
            items(ui.itemsVisibles, key = { it.id }) { c ->
                Row(
                    Modifier.fillMaxWidth().clickable { actions.abrirCotizacion(c) }.padding(vertical = 8.dp),
                    horizontalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    AppText(text = c.documento(), fontWeight = if (ui.cotizacionAbiertaId == c.id) FontWeight.Bold else null, modifier = Modifier.weight(1f))
                    AppText(text = c.nombreVisible(), modifier = Modifier.weight(2f))
                    AppText(text = c.fechaEmision.take(10), modifier = Modifier.weight(1f))
                    AppText(text = EstadoCotizacion.from(c.estado).etiqueta, modifier = Modifier.weight(1f))
                    AppText(text = c.total.toString(), modifier = Modifier.weight(1f))
                }
            }
        }
        AppPagination(page = ui.page.number, totalPages = ui.page.totalPages, loading = ui.isLoading, onPage = actions.cargarPagina)
    }
    if (ui.mostrarFiltro) {
        CotizacionFiltroDialog(
            draft = ui.filtroDraft,
            hoy = ui.hoy,
            clienteDisponible = ui.filtroClienteDisponible,
            buscador = ui.clienteBuscador,
            errorClientes = ui.errorClientes,
            onUpdateDraft = actions.onFiltroDraftChange,
            onBuscarCliente = actions.onClienteFiltroQueryChange,
            onElegirCliente = { it?.let(actions.elegirClienteFiltro) },
            onAplicar = actions.aplicarFiltro,
            onLimpiar = actions.limpiarFiltros,
            onDismiss = actions.cerrarFiltro,
        )
    }
}

/** Panel lateral con el detalle de la cotización abierta; nada si no hay una abierta. */
@Composable
internal fun CotizacionesPanelCliente(
    detalle: CotizacionDetalleViewModel,
    actions: CotizacionesActions,
    irACaja: ((Long) -> Unit)?,
    modifier: Modifier,
) {
    val state by detalle.uiState.collectAsState()
    if (state.cotizacionId == null) return
    CotizacionDetallePanel(
        cotizacion = state.resumen,
        detalle = state.detalle,
        isLoadingDetalle = state.isLoading,
        errorDetalle = state.error != null,
        onReintentar = actions.refrescarCotizacion,
        onCerrar = actions.cerrarCotizacion,
        modifier = modifier,
    )
}
