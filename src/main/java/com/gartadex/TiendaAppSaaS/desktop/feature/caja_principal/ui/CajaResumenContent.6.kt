package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.staticCompositionLocalOf
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.ui.documento
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaResumenResponse
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.GastoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.MovimientoFuenteResponse
import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.domain.TipoMovimiento
import java.text.Normalizer

@Composable
fun CajaResumenContent(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    modifier: Modifier = Modifier,
) {
    AppTopContainer(modifier = modifier.fillMaxSize(), scroll = true) {
        // Loading takes priority over the missing-instance state. The error banner and stock alert
        // appear only once an instancia exists.
        if (state.cargando) {
            AppLinearProgressBar(modifier = Modifier.fillMaxWidth())
        } else if (state.instancia == null) {
            AppEmptyState(
                titulo = "Esperando caja",
                descripcion = "Seleccione una caja del portal para operar en escritorio.",
            )
        } else {
            SesionStrip(state)
            if (state.error != null) AppErrorBanner(
                message = state.error,
                modifier = Modifier.fillMaxWidth(),
                onRetry = acciones.onRecargar,
            )
            if (state.avisoStock.isNotEmpty()) AvisoStockAlerta(
                productos = state.avisoStock,
                onDescartar = acciones.onDescartarAvisoStock,
            )
            AccionesRano(state, acciones)
            ErpGrid(
                start = {
                    ResumenCard(state)
                    TransaccionesCard(state, acciones)
                },
                end = {
                    ArqueoCard(state, acciones)
                    MovimientosCard(state, acciones)
                },
            )
            AppDataTableShell(modifier = Modifier.fillMaxWidth().height(178.dp)) {
                AppDataRow(
                    values = listOf(
                        "CAI" to "0F9C8B",
                        "Numero inicial" to (state.resumen?.caiNumeroDocumentoInicial ?: "-"),
                        "Numero final" to (state.resumen?.caiNumeroDocumentoFinal ?: "-"),
                        "Fecha limite" to (state.resumen?.caiFechaLimiteEmision ?: "-"),
                    ),
                    widths = listOf(120.dp, 360.dp, 360.dp, 260.dp),
                )
                AppDataRow(
                    values = listOf(
                        "SAR" to "667085",
                        "Saldo conciliado" to market(state.resumen?.saldoEsperado ?: state.resumen?.saldoNeto ?: 0.0),
                        "Alertas stock" to state.avisoStock.size.toString(),
                        "Movimientos" to state.resumen?.movimientosConfirmados?.toString().orEmpty(),
                    ),
                    widths = listOf(120.dp, 360.dp, 360.dp, 260.dp),
                )
            }
            if (state.mensajeExito != null) {
                Text(state.mensajeExito, color = AppTheme.colorScheme.marketGreen)
            }
        }
    }
}

private data class FocosTabla(
    val ventas: FocusRequester = FocusRequester(),
    val cotizaciones: FocusRequester = FocusRequester(),
    val gastos: FocusRequester = FocusRequester(),
    val compras: FocusRequester = FocusRequester(),
    val transferencias: FocusRequester = FocusRequester(),
    val cobrosPago: FocusRequester = FocusRequester(),
)

/**
 * Defaults to null, so a reader outside a provider gets null instead of an exception. Static is
 * acceptable because the provided value is remembered and never changes.
 */
private val LocalFocosTabla = staticCompositionLocalOf<FocosTabla?> { null }

// Quita los acentos y pasa a minusculas para comparar textos de busqueda.
private fun String.normalizar(): String =
    Normalizer.normalize(this, Normalizer.Form.NFD)
        .replace(Regex("\\p{InCombiningDiacriticalMarks}+"), "")
        .lowercase()

/**
 * q must already be normalized, because only the fields pass through normalizar. Null fields count
 * as empty text, and an empty q matches every row.
 */
private fun VentaResumenResponse.coincide(q: String) =
    listOf(nombreCliente, nombreReferencia, numeroDocumento, tipoVenta, modalidadPago)
        .any { it.orEmpty().normalizar().contains(q) }

private fun CotizacionResumenResponse.coincide(q: String) =
    listOf(documento(), nombreCliente, nombreReferencia, creadoPorNombre)
        .any { it.orEmpty().normalizar().contains(q) }

/**
 * These fields are used without orEmpty, so they are non-null here.
 */
private fun GastoResumenResponse.coincide(q: String) =
    listOf(codigo, descripcion, categoriaNombre, cuentaContableNombre)
        .any { it.normalizar().contains(q) }

private fun CompraResumenResponse.coincide(q: String) =
    listOf(nombreProveedor, numeroDocumento, serieDocumento, numeroCompra, estadoPago)
        .any { it.orEmpty().normalizar().contains(q) }

/**
 * An unrecognized tipoMovimiento gives a null label, which matches only an empty q.
 */
private fun MovimientoFuenteResponse.coincide(q: String) =
    listOf(numeroMovimiento, descripcion, TipoMovimiento.from(tipoMovimiento)?.etiqueta)
        .any { it.orEmpty().normalizar().contains(q) }

@Composable
private fun TransaccionesCard(state: CajaResumenUiState, acciones: CajaResumenAcciones) {
    val cs = AppTheme.colorScheme
    // Remembered so the same FocusRequester objects survive recomposition. New ones on every pass
    // would detach any focus request made against the previous instances.
    val focos = remember { FocosTabla() }
    CompositionLocalProvider(LocalFocosTabla provides focos) {
        // This calls the four-argument overload, not itself. The same focos object is both passed
        // directly and exposed through LocalFocosTabla.
        TransaccionesCard(
            state = state,
            acciones = acciones,
            focos = focos,
            cs = cs,
        )
    }
}
