/*
 * Renders client-related desktop screens (a client's sales history and account statement) with
 * view models pulled from the global Koin container instead of being passed in. Each view model
 * comes from Compose's viewModel with an initializer lambda, so Koin is queried only when the
 * store owner has no instance under that key, and Koin must already be started before these
 * composables compose. Export callbacks turn a generated file into a "save as" dialog via
 * guardarArchivoComo. The file-level opt-in is what permits touching scopeRegistry directly.
 */
@file:OptIn(org.koin.core.annotation.KoinInternalApi::class)

package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.TipoArchivo
import com.gartadex.TiendaAppSaaS.desktop.core.archivos.guardarArchivoComo
import com.gartadex.TiendaAppSaaS.desktop.feature.etiquetas.ui.ImprimirEtiquetaDesktop
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteEstadoCuentaScreen
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteEstadoCuentaViewModel
import com.gartadex.TiendaAppSaaS.feature.etiquetas.domain.EtiquetaPresentacion
import com.gartadex.TiendaAppSaaS.feature.gastos.ui.GastosViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ExportFormato
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentaDetalleViewModel
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasScreen
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.VentasViewModel
import org.koin.core.context.GlobalContext

/**
 * Sales history limited to one client, placed in a Box aligned top-start that receives the
 * caller's modifier.
 */
@Composable
internal fun ClienteVentasContent(clienteId: Long, modifier: Modifier) {
    // Keys explícitas por pantalla.
    val ventasViewModel: VentasViewModel = viewModel(key = "cliente-ventas") { GlobalContext.get().get<VentasViewModel>() }
    // This key differs from "cuenta-venta-detalle" in the account screen, so both screens keep
    // separate detail state even under the same store owner.
    val detalleViewModel: VentaDetalleViewModel = viewModel(key = "cliente-venta-detalle") { createVentaDetalleViewModel(this) }
    Box(modifier = modifier, contentAlignment = Alignment.TopStart) {
    // ExportFormato.PDF becomes TipoArchivo.PDF and every other format falls back to EXCEL; the
    // same mapping is repeated in the account screen.
    VentasScreen(
        viewModel = ventasViewModel,
        detalle = detalleViewModel,
        guardarArchivo = { archivo ->
            guardarArchivoComo(
                nombreSugerido = archivo.nombre,
                contenido = archivo.contenido,
                tipo = if (archivo.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL,
                etiquetaError = "No se pudo exportar el archivo"
            )
        },
            clienteId = clienteId,
            titulo = "Historial de ventas",
        )
    }
}

/** Resuelve el [ClienteEstadoCuentaViewModel] desde el scope raíz de Koin. */
private fun clienteEstadoCuentaInitializer(extras: CreationExtras): ClienteEstadoCuentaViewModel {
    // Called from the viewModel initializer, so it runs only when no cached instance exists;
    // GlobalContext.get() throws if Koin has not been started.
    val koin = GlobalContext.get()
    return koin.scopeRegistry.rootScope.get<ClienteEstadoCuentaViewModel>()
}

// Screen content for the desktop navigation host and the Koin view model lookups it uses.
internal class PanelesCliente {
    companion object {
        @Composable
        internal fun ClienteEstadoCuentaContent(
            clienteId: Long,
            modifier: Modifier,
        ) {
            // No key here, so the store uses its default key derived from the ViewModel class, and
            // every keyless request for this type in the same owner returns this instance.
            val cuenta: ClienteEstadoCuentaViewModel = viewModel(
                initializer = { clienteEstadoCuentaInitializer(this) },
            )
            // Detalle de venta con key propia.
            val detalle: VentaDetalleViewModel = viewModel(
                key = "cuenta-venta-detalle",
                initializer = { ventaDetalleViewModel(this) },
            )

            // Exportación del estado de cuenta: guarda los bytes generados con el diálogo "guardar como".
            ClienteEstadoCuentaScreen(
                viewModel = cuenta,
                detalleViewModel = detalle,
                clienteId = clienteId,
                onExportar = { archivo ->
                    val tipo = if (archivo.formato == ExportFormato.PDF) TipoArchivo.PDF else TipoArchivo.EXCEL
                    guardarArchivoComo(
                        nombreSugerido = archivo.nombre,
                        contenido = archivo.contenido,
                        tipo = tipo,
                        etiquetaError = "No se pudo exportar el archivo",
                    )
                },
                modifier = modifier,
            )
        }

        @Composable
        private fun ImprimirEtiquetaContent(
            datos: EtiquetaPresentacion,
            onCerrar: () -> Unit,
        ) {
            ImprimirEtiquetaDesktop(datos = datos, onCerrar = onCerrar)
        }

        /**
         * Resolves from the Koin root scope just like clienteEstadoCuentaInitializer; the extras
         * argument is not read.
         */
        private fun ventaDetalleViewModel(extras: CreationExtras) =
            GlobalContext.get().scopeRegistry.rootScope.get<VentaDetalleViewModel>()

        private fun gastosViewModel(extras: CreationExtras) =
            GlobalContext.get().scopeRegistry.rootScope.get<GastosViewModel>()
    }
}
