package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteEstadoCuentaViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasScreen
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
import org.koin.core.context.GlobalContext

@Composable
private fun ClienteVentasContent(clienteId: Long, modifier: Modifier) {
    // Keys explícitas por pantalla.
    val ventasViewModel: VentasViewModel = viewModel(key = "cliente-ventas") { ventasInitializer(this) }
    // Fixed keys tie each ViewModel to this screen's slot in the store, so recomposition returns
    // the same instance instead of recreating it.
    val detalleViewModel: VentaDetalleViewModel = viewModel(key = "cliente-venta-detalle") { ventaDetalleInitializer(this) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
    // On export, any format other than PDF is saved as an Excel file; a failed save reports the
    // fixed message passed below.
    VentasScreen(
        viewModel = ventasViewModel,
        detailViewModel = detalleViewModel,
        onExport = { archivo ->
            guardarArchivoComo(
                suggestedName = archivo.nombre,
                contenido = archivo.contenido,
                tipo = if (archivo.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL,
                failureMessage = "No se pudo exportar el archivo"
            )
        },
            clienteId = clienteId,
            titleOverride = "Historial de ventas",
        )
    }
}

/** Resuelve el [ClienteEstadoCuentaViewModel] desde el scope raíz de Koin. */
private fun clienteEstadoCuentaInitializer(extras: CreationExtras): ClienteEstadoCuentaViewModel {
    // GlobalContext.get() throws if Koin has not been started.
    val koin = GlobalContext.get()
    return koin.scopeRegistry.rootScope.get<ClienteEstadoCuentaViewModel>()
}
