/*
 * Builds the sales screen by joining a list view model and a detail view model into one
 * VentasActions bundle, then renders the list content with the detail monitor placed inside it. On
 * entry it either pins the given client or loads data if needed. While it stays composed it passes
 * detail events to VentaDetalleCollector and saves each exported file through the caller's
 * guardarArchivo, reporting the outcome back to the list view model. Server-sent updates are
 * switched off when the screen leaves composition.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.network.dto.PageResponse
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.FelResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoDetalleItemResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaPagoResponse
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import kotlin.ranges.coerceIn
import kotlinx.datetime.LocalDate

@Composable
fun VentasScreen(
  viewModel: VentasViewModel,
  detalle: VentaDetalleViewModel,
  guardarArchivo: suspend (ArchivoVentas) -> Boolean,
  clienteId: Long? = null,
  titulo: String? = "Ventas",
) {
  val state by viewModel.uiState.collectAsState()
  // Keyed on both view models, so the bundle of method references and lambdas is rebuilt only when
  // either instance changes, not on every recomposition.
  val actions = remember(viewModel, detalle) {
    VentasActions(
      viewModel::updateBusqueda,
      viewModel::buscar,
      viewModel::limpiarBusqueda,
      viewModel::abrirFiltroAvanzado,
      viewModel::cerrarFiltroAvanzado,
      viewModel::updateFiltroDraft,
      viewModel::aplicarFiltroAvanzado,
      viewModel::buscarProductoFiltro,
      viewModel::elegirProductoFiltro,
      viewModel::limpiarFiltroAvanzado,
      viewModel::quitarFiltro,
      viewModel::cargarPagina,
      viewModel::cambiarPageSize,
      viewModel::refresh,
      { id ->
        viewModel.marcarAbierta(id)
        // Opening a sale touches both view models: the list marks the id as open and the detail
        // view model loads it.
        detalle.abrir(id)
      },
      {
        // Closing mirrors opening, clearing the detail in both view models.
        viewModel.cerrarDetalle()
        detalle.cerrar()
      },
      {
        // Step back inside the detail first; close it only when there is nothing left to go back to.
        if (!detalle.atras()) {
          viewModel.cerrarDetalle()
          detalle.cerrar()
        }
      },
      detalle::refresh,
      viewModel::exportar,
      viewModel::cerrarAvisoExportacion,
      viewModel::cerrarEscaneo,
      viewModel::editarDesdeEscaneo,
      viewModel::reintentarEscaneo,
      efectuarEscaneo = { viewModel.buscarPorCodigoBarras(viewModel.uiState.value.escaneoReferencia) },
    )
  }

  // The trailing lambda receives a modifier from VentasContent and places the detail monitor with
  // it; detalle.uiState is handed over as is rather than collected here.
  VentasContent(
    state = state,
    actions = actions,
    puedeExportar = viewModel.puedeExportar,
    titulo = titulo,
  ) { modifier ->
    VentasMonitorContent(
      detalleState = detalle.uiState,
      actions = actions,
      modifier = modifier,
      vm = detalle,
    )
  }

  // Shows the backend response dialog held in viewModel.dialogState and dismisses it through
  // cerrarDialogo.
  DialogResponseBackend(
    viewModel.dialogState,
    viewModel::cerrarDialogo,
  )

  // Reruns whenever clienteId changes, reading state as it is at launch. Example: with client 5
  // loaded and clienteId 7, the open sale is closed, then fijarCliente(7) runs; with no client
  // loaded only fijarCliente runs; with a null clienteId, cargarSiEsNecesario decides whether to
  // load.
  LaunchedEffect(viewModel, clienteId) {
    if (clienteId != null) {
      // A different client than the one loaded closes the open sale first.
      val current = state.clienteId
      if (current != null && current != clienteId) actions.cerrarVenta()
      viewModel.fijarCliente(clienteId)
    } else {
      viewModel.cargarSiEsNecesario()
    }
  }

  DisposableEffect(viewModel) {
    // Runs when the screen leaves composition or the view model instance changes.
    onDispose { viewModel.desactivarSse() }
  }

  LaunchedEffect(viewModel, detalle) {
    // Collects detail events for as long as both view models stay the same, handing each one to a
    // collector that can reach the actions and the list view model.
    detalle.evento.collect(VentaDetalleCollector(actions, viewModel))
  }

  // Lets the long-running collector below call the newest guardarArchivo without restarting when
  // the caller passes a new lambda.
  val guardar by rememberUpdatedState(guardarArchivo)
  // For each exported file, takeIf yields its name when guardar returns true and null otherwise,
  // so a failed save is reported as archivoGuardado(null).
  LaunchedEffect(viewModel) {
    viewModel.archivoExportado.collect { archivo ->
      viewModel.archivoGuardado(archivo.nombre.takeIf { guardar(archivo) })
    }
  }
}

@Composable
private fun AvisoArchivoBanner(
    aviso: AvisoArchivo,
    onCerrar: () -> Unit,
) {
    // Listo passes true, the file name and a title; Error passes false and the message with no
    // title.
    when (aviso) {
        is AvisoArchivo.Listo -> AppAvisoBanner(
            true,
            aviso.nombre,
            onCerrar,
            titulo = "Archivo listo",
        )
        is AvisoArchivo.Error -> AppAvisoBanner(
            false,
            aviso.mensaje,
            onCerrar,
        )
    }
}


@Composable
private fun VentasContentCard(
    state: VentasUiState,
    actions: VentasActions
) {
}

@Composable
private fun Header(
    state: VentasUiState,
    actions: VentasActions,
    puedeExportar: Boolean,
    titulo: String
) {
}
