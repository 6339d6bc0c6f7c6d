package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

@Composable
fun VentasScreen(
  viewModel: VentasViewModel,
  detalle: VentaDetalleViewModel,
  guardarArchivo: suspend (ArchivoVentas) -> Boolean,
  clienteId: Long? = null,
  titulo: String? = "Ventas",
) {
  val state by viewModel.uiState.collectAsState()
  // Keyed on both view models so the lambdas stay stable across recompositions and are rebuilt
  // only when a view model changes.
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
        viewModel.abrirDetalle(id)
        // Both view models must be updated: the list records which sale is open and the detail
        // loads it.
        detalle.cargar(id)
      },
      {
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
    )
  }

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
    )
  }

  DialogResponseBackend(
    viewModel.dialogState,
    viewModel::cerrarDialogo,
  )

  // Reruns whenever clienteId changes; state is read as it was at launch, so the check uses the
  // client the list last held.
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

  // Runs when the screen leaves composition or the view model is replaced.
  DisposableEffect(viewModel) {
    onDispose { viewModel.finalizarSesionSiDemo() }
  }

  LaunchedEffect(viewModel, detalle) {
    detalle.evento.collect { evento ->
      when (evento) {
        // A cancelled or scheduled sale closes the detail view in both view models.
        VentaDetalleUiEvent.VentaAnulada -> actions.cerrarVenta()
        VentaDetalleUiEvent.VentaMarcadaProgramada -> actions.cerrarVenta()
        is VentaDetalleUiEvent.VentaSincronizada -> {
          viewModel.actualizarDespuesDeSincronizarVenta(evento.ventaId)
        }
        VentaDetalleUiEvent.ComprobanteEnviado -> Unit
      }
    }
  }

  // The collector below runs for the whole life of the screen, so it reads the latest save
  // callback through this state instead of restarting and losing exports already queued.
  val guardar by rememberUpdatedState(guardarArchivo)
  LaunchedEffect(viewModel) {
    viewModel.archivoExportado.collect { archivo ->
      viewModel.onArchivoGuardado(guardar(archivo))
    }
  }
}
