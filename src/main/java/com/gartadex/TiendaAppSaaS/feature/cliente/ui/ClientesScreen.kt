package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoUbicacionViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend

@Composable
fun ClientesScreen(
    viewModel: ClienteViewModel,
    segmentos: SegmentoUbicacionViewModel,
    guardarArchivo: suspend (ArchivoClientes) -> Boolean,
    // Slots opcionales con el contenido de historial de ventas, estado de
    // cuenta y cotizaciones del hub del cliente
    historialVentas: (@Composable (clienteId: Long, modifier: Modifier) -> Unit)? = { _, _ -> },
    estadoCuenta: (@Composable (clienteId: Long, modifier: Modifier) -> Unit)? = { _, _ -> },
    cotizaciones: (@Composable (clienteId: Long, modifier: Modifier) -> Unit)? = { _, _ -> },
    // Deep link desde otros módulos: se abre la gestión de este cliente y
    // la pantalla avisa con `onClienteSolicitadoAbierto`
    clienteSolicitado: Long? = null,
    onClienteSolicitadoAbierto: () -> Unit = {},
    // Devuelve al módulo de origen cuando se llegó por navegación cruzada
    volverAlOrigen: () -> Unit = {},
) {
    val state by viewModel.uiState.collectAsState()
    // Rebuilt only when the ViewModel instance changes, so every reference stays bound to the
    // current ViewModel.
    val actions = remember(viewModel) {
        ClientesActions(
            viewModel::updateBusqueda,
            viewModel::buscar,
            viewModel::limpiarBusqueda,
            viewModel::abrirFiltroAvanzado,
            viewModel::cerrarFiltroAvanzado,
            viewModel::updateFiltroDraft,
            viewModel::aplicarFiltroAvanzado,
            viewModel::limpiarFiltroAvanzado,
            viewModel::quitarFiltro,
            viewModel::cargarPagina,
            viewModel::cambiarPageSize,
            viewModel::refresh,
            viewModel::seleccionar,
            viewModel::abrirEditar,
            viewModel::abrirCrear,
            viewModel::refreshDetalle,
            { if (!viewModel.atras()) viewModel.cerrarPanel() },
            viewModel::exportar,
            viewModel::cerrarAvisoExportacion,
        )
    }
    val permisos = PermisosClientes(
        viewModel.puedeCrear,
        viewModel.puedeEditar,
        viewModel.puedeVerCredito,
        viewModel.puedeExportar
    )

    // El Hub reemplaza al listado completo. Se verifica que el detalle en
    // memoria corresponda al ID del hub.
    val hubId = state.hubClienteId
    if (hubId != null) {
        // A detail belonging to another client becomes null, so the hub never shows stale data for
        // `hubId`.
        val detalleEnMemoria = state.detalle?.takeIf { it.id == hubId }
        ClienteHubContent(
            detalleEnMemoria,
            state.hubSeccion,
            viewModel::seleccionarSeccion,
            {
                // Inside the hub, back goes first to the module of origin, then one step back in
                // the ViewModel, and closes the panel only when there is no step left.
                if (state.hubDesdeOtroModulo) volverAlOrigen()
                else if (!viewModel.atras()) viewModel.cerrarPanel()
            },
            // Etiqueta contextual según se llegó desde otro módulo o desde Clientes
            if (state.hubDesdeOtroModulo) "Centro de control" else "Clientes",
            { modifier -> historialVentas?.invoke(hubId, modifier) },
            { modifier -> estadoCuenta?.invoke(hubId, modifier) },
            { modifier -> cotizaciones?.invoke(hubId, modifier) },
        )
    } else ClientesContent(state, actions, permisos) { modifier ->
        // Listas del diálogo: se usan las del SegmentoUbicacionViewModel
        ClienteManagementPanel(viewModel, segmentos, modifier)
    }

    DialogResponseBackend(viewModel.dialogState, viewModel::cerrarDialogo)
    // Carga inicial solo si hace falta
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
    // Navegación desde otros módulos: se abre la gestión del cliente
    // solicitado y se avisa para limpiar el pedido
    LaunchedEffect(clienteSolicitado) {
        // This runs again only when the requested ID changes; a null request does nothing.
        clienteSolicitado?.let { id ->
            viewModel.abrirGestionDesde(id)
            onClienteSolicitadoAbierto()
        }
    }
    // El archivo exportado nace en el ViewModel y se persiste desde el host
    // con `guardarArchivo`; el ViewModel recibe el resultado
    val guardarState = rememberUpdatedState(guardarArchivo)
    LaunchedEffect(viewModel) {
        // Collection suspends on each save, so exported files are persisted one at a time, in
        // order.
        viewModel.archivoExportado.collect { archivo ->
            val guardado = runCatching { guardarState.value(archivo) }.getOrDefault(false)
            viewModel.notificarResultadoExportacion(guardado)
        }
    }
}
