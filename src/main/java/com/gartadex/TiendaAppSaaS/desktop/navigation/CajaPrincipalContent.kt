/*
 * Builds the main cash-register screen: it gets five view models from the global Koin container,
 * reads the opening state from `caja`, and hands everything with callbacks to
 * `CajaPrincipalScreen`. The selected section is kept in the caller's `seccionCaja`, so this
 * composable only reads and writes it. Closing the register goes through `caja.iniciarCerrar`
 * first and only then through `resumen.abrirCierre`.
 */
package com.gartadex.TiendaAppSaaS.desktop.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.lifecycle.viewmodel.CreationExtras
import androidx.lifecycle.viewmodel.compose.viewModel
import com.gartadex.TiendaAppSaaS.core.util.AritmeticaDecimal
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaHistorialViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalScreen
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaPrincipalSeccion
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenDetalles
import com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui.CajaResumenViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.FacturacionViewModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.PagoViewModel
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui.AperturaCajaViewModel
import com.gartadex.TiendaAppSaaS.feature.avisos.ui.AvisosViewModel
import com.gartadex.TiendaAppSaaS.feature.producto.domain.ProductoSyncRepository
import org.koin.core.context.GlobalContext

/**
 * Contenido de la caja principal: crea los view models de la caja, arma los detalles
 * del resumen y muestra [CajaPrincipalScreen] con sus callbacks.
 */
@Composable
internal fun CajaPrincipalContent(
    caja: AperturaCajaViewModel,
    onLogout: () -> Unit,
    seccionCaja: MutableState<CajaPrincipalSeccion>,
    apertura: AperturaCajaResponse?,
    onVolver: () -> Unit,
    modifier: Modifier,
) {
    // Each view model has its own key, so the same instance is returned on every recomposition.
    // The initializer runs only the first time a key is requested from the current owner.
    val facturacion = viewModel(key = "caja-facturacion", initializer = { crearFacturacion(this) })
    val pago = viewModel(key = "caja-pago", initializer = { crearPago(this) })
    val historial = viewModel(key = "caja-historial", initializer = { crearHistorial(this) })
    // Collecting the state makes this composable recompose on every change. The device check below
    // is false when `apertura` is null, when no caja has its `cajaFisicaId`, or when the flag is
    // not true.
    val cajaState by caja.uiState.collectAsState()
    // ¿Esta caja es la registrada en el dispositivo?
    val esCajaDelDispositivo =
        cajaState.cajas.firstOrNull { apertura != null && it.id == apertura.cajaFisicaId }?.esDispositivoAsignado == true
    val resumen = viewModel(key = "caja-resumen", initializer = { crearResumen(this) })
    // El cuadre parcial solo se muestra si Koin provee el repositorio de productos y la aritmética decimal.
    val detalles = remember {
        // `remember` has no keys, so the Koin lookups run once. `consumoDisponible` and the
        // `caja`, `resumen`, `onLogout` and `seccionCaja` captured by the closing section come
        // from the first composition.
        val koin = GlobalContext.get()
        CajaResumenDetalles(
            pedido = { id, aperturaId, aviso, onCerrar, onConfirmado, mod -> pedidoPendienteContent(id, aperturaId, aviso, onCerrar, onConfirmado, mod) },
            gasto = { id, onCerrar, mod -> gastoResumenPanel(id, onCerrar, mod) },
            compra = { id, onCerrar, mod -> compraResumenPanel(id, onCerrar, mod) },
            accion = { accion, cajaId, aperturaId, onCerrar, onRegistrado, mod -> cajaResumenAccion(accion, cajaId, aperturaId, onCerrar, onRegistrado, mod) },
            consumoDisponible = koin.getOrNull<ProductoSyncRepository>() != null &&
                koin.getOrNull<AritmeticaDecimal>() != null,
        ) { onVerHistorial, modifier ->
            cerrarCajaSection(caja, resumen, onLogout, seccionCaja, onVerHistorial, modifier)
        }
    }
    // Notas de caja.
    val avisosCaja = viewModel(key = "caja-notas", initializer = { crearAvisos(this) })
    // Keyed on `caja`, so a new `ReanudarCaja` is created only when a different view model
    // instance is passed in.
    val onCierre = remember(caja) { ReanudarCaja(caja) }
    val submitting = cajaState.isSubmitting
    // Reading `.value` during composition subscribes to the state, so a change made through
    // `onSeccion` redraws the screen.
    val seccion = seccionCaja.value
    CajaPrincipalScreen(
        apertura = apertura,
        facturacion = facturacion,
        pago = pago,
        historial = historial,
        resumen = resumen,
        avisos = avisosCaja,
        resumenDetalles = detalles,
        esCajaDelDispositivo = esCajaDelDispositivo,
        onVolver = onVolver,
        onReanudar = onCierre,
        reanudando = submitting,
        seccion = seccion,
        onSeccion = { seccionCaja.value = it },
        onCerrarCaja = {
            if (caja.iniciarCerrar(admin = false, embebido = true)) {
                // Runs only when `iniciarCerrar` returns true for a non-admin, embedded close.
                // Otherwise the summary does not switch to the closing view.
                resumen.abrirCierre()
            }
        },
        modifier = modifier,
    )
}

/**
 * Like the four factories below, it ignores `creationExtras` and resolves the type from the global
 * Koin context. `koin.get` throws if no definition is registered.
 */
private fun crearFacturacion(creationExtras: CreationExtras): FacturacionViewModel {
    val koin = GlobalContext.get()
    return koin.get()
}

private fun crearPago(creationExtras: CreationExtras): PagoViewModel {
    val koin = GlobalContext.get()
    return koin.get()
}

private fun crearHistorial(creationExtras: CreationExtras): CajaHistorialViewModel {
    val koin = GlobalContext.get()
    return koin.get()
}

private fun crearResumen(creationExtras: CreationExtras): CajaResumenViewModel {
    val koin = GlobalContext.get()
    return koin.get()
}

private fun crearAvisos(creationExtras: CreationExtras): AvisosViewModel {
    val koin = GlobalContext.get()
    return koin.get()
}
