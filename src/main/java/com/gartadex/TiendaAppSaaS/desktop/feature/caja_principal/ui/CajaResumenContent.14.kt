package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

@Composable
fun CajaResumenSection(
    viewModel: CajaResumenViewModel,
    apertura: AperturaCajaResponse,
    detalles: CajaResumenDetalles,
    onVerSinSubir: () -> Unit,
    onCerrarCaja: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // El SSE queda activo mientras la sección está en pantalla.
    DisposableEffect(viewModel) {
        // Keyed on the view model, so a new instance closes the old stream in onDispose before the
        // new one starts.
        viewModel.activarSse()
        onDispose { viewModel.desactivarSse() }
    }
}

@Composable
fun CajaResumenContent(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
    detalles: CajaResumenDetalles,
    modifier: Modifier = Modifier,
) {
    Column(modifier.fillMaxSize()) {
        AppElevatedCard {
            TransaccionesCard(state, acciones)
        }

        // Held in a local so the `is` branch below can smart-cast it to Movimiento.
        val detalle = state.detalle
        // Only a selected movement adds a second card; every other detail state shows just the
        // transactions card.
        when (detalle) {
            // ── Detalle del movimiento seleccionado -----------------------
            is DetalleResumen.Movimiento -> AppElevatedCard {
                MovimientoDetalle(detalle.movimiento, acciones.onCerrarDetalle)
            }

            else -> {}
        }
    }
}

// ─── Tarjeta de saldo del turno ──────────────────────────────────────────────

@Composable
private fun TurnoSaldoCard(
    state: CajaResumenUiState,
    acciones: CajaResumenAcciones,
) {
    // Read once so both icons tint from the same theme lookup.
    val cs = MaterialTheme.colorScheme
    Row {
        AppIconButton(acciones.onRefresh) {
            AppIcon(
                AppIcons.refresh,
                contentDescription = "Actualizar",
                modifier = Modifier.size(18.dp),
                tint = cs.primary,
            )
        }

        // The icon reflects the current state, while the description names the action a tap will
        // perform.
        AppIconButton(acciones.onAlternarMontos) {
            AppIcon(
                imageVector = if (state.montosVisibles) AppIcons.visibility
                              else AppIcons.visibilityOff,
                contentDescription = if (state.montosVisibles) "Ocultar montos"
                                     else "Mostrar montos",
                modifier = Modifier.size(16.dp),
                tint = cs.onSurfaceVariant,
            )
        }
    }
}
