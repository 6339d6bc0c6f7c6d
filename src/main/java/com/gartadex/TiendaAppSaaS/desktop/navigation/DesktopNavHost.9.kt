package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaHistorialViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.CerrarCajaPanel
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.ui.ProductoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui.CategoriaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui.DepartamentoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_marca.ui.MarcaViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_rendimiento.ui.ProductoRendimientoViewModel
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui.UnidadMedidaViewModel
import org.koin.core.context.GlobalContext

private fun abrirProductoDesdeLink(
    productos: ProductoViewModel,
    id: Long,
    link: PendingDeepLink,
) {
    // A full-detail link opens the product directly. Otherwise it is only selected.
    if (link.detalleCompleto) {
        productos.abrirDirecto(id)
    } else {
        productos.seleccionar(id)
    }
}

/**
 * The extras are ignored. Each call resolves from Koin's global context, which must already be
 * started.
 */
private fun rendimientoViewModel(extras: CreationExtras) =
    GlobalContext.get().get<ProductoRendimientoViewModel>()

private fun departamentoViewModel(extras: CreationExtras) =
    GlobalContext.get().get<DepartamentoViewModel>()

private fun categoriaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<CategoriaViewModel>()

private fun marcaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<MarcaViewModel>()

private fun unidadMedidaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<UnidadMedidaViewModel>()

private fun aperturaCajaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<AperturaCajaViewModel>()

private fun resumenCajaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<CajaResumenViewModel>()

private fun facturacionViewModel(extras: CreationExtras) =
    GlobalContext.get().get<FacturacionViewModel>()

private fun pagoViewModel(extras: CreationExtras) =
    GlobalContext.get().get<PagoViewModel>()

private fun historialCajaViewModel(extras: CreationExtras) =
    GlobalContext.get().get<CajaHistorialViewModel>()

/**
 * Resolves the same type as resumenCajaViewModel. Whether both get one instance depends on its
 * Koin definition.
 */
private fun resumenCajaViewModelHistorial(extras: CreationExtras) =
    GlobalContext.get().get<CajaResumenViewModel>()

@Composable
private fun cerrarCajaSection(
    caja: AperturaCajaViewModel,
    resumen: CajaResumenViewModel,
    onLogout: () -> Unit,
    seccionCaja: androidx.compose.runtime.MutableState<CajaPrincipalSeccion>,
    onCerrarPanel: () -> Unit,
    modifier: Modifier,
) {
    // Runs whenever the panel leaves composition, for any reason, so the background preparation
    // also follows a close triggered by the effect below.
    DisposableEffect(Unit) {
        onDispose {
            caja.prepararCierreEnBackground()
        }
    }
    val aperturaState by caja.uiState.collectAsState()
    val embebido = aperturaState.cierreEmbebido

    // Also fires on first composition, so a state that is not embedded at mount closes the panel
    // immediately.
    LaunchedEffect(embebido) {
        if (!embebido) {
            onCerrarPanel()
        }
    }

    // Con key Unit el resumen se refresca una sola vez, al montar el panel.
    LaunchedEffect(Unit) {
        resumen.cargarTabActivo()
        // The tab is read once, right after cargarTabActivo is called; later tab changes do not
        // reload the closing details.
        caja.cargarDetallesCierre(resumen.uiState.value.tab)
    }

    CerrarCajaPanel(
        caja,
        remember(caja, onLogout) {
            {
                // The flag is read before finalizarCierre runs, and logout happens only after the
                // close is finalized.
                if (caja.debeCerrarSesionAlTerminar()) {
                    caja.finalizarCierre()
                    onLogout()
                } else {
                    caja.finalizarCierre()
                }
            }
        },
        onCerrarPanel,
        remember(onCerrarPanel) {
            {
                // The panel closes first, then the section switches to HISTORIAL.
                onCerrarPanel()
                seleccionarSeccion(seccionCaja, CajaPrincipalSeccion.HISTORIAL)
            }
        },
        modifier,
    )
}

private fun avisosViewModel(extras: CreationExtras) =
    GlobalContext.get().get<AvisosViewModel>()

private fun cambiarSeccionCaja(
    seccionCaja: androidx.compose.runtime.MutableState<CajaPrincipalSeccion>,
    seccion: CajaPrincipalSeccion,
) {
    seleccionarSeccion(seccionCaja, seccion)
}
