package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import kotlinx.coroutines.delay

/**
 * Supervisión de un turno de caja.
 *
 * Resumen del turno y, al elegir un gasto o compra, el detalle de la entidad en el panel
 * derecho, sin navegar. Los detalles de Gastos/Compras entran por los slots
 * [gastoDetalle]/[compraDetalle].
 */
@Composable
fun SupervisionTurnoScreen(
    viewModel: SupervisionTurnoViewModel,
    aperturaId: Long,
    onVolver: () -> Unit,
    gastoDetalle: @Composable (id: Long, onVolver: () -> Unit, modifier: Modifier) -> Unit = { _, _, _ -> },
    compraDetalle: @Composable (id: Long, onVolver: () -> Unit, modifier: Modifier) -> Unit = { _, _, _ -> },
    entrarCaja: (AperturaCajaResponse) -> () -> Unit = { {} },
    modifier: Modifier = Modifier,
) {
    val uiState by viewModel.state.collectAsState()
    // Keyed on aperturaId, so switching to another shift starts loading again without recreating
    // the screen.
    LaunchedEffect(aperturaId) { viewModel.iniciar(aperturaId) }
    // Stops the view model's work when the screen leaves composition or the view model instance
    // changes.
    DisposableEffect(viewModel) { onDispose(viewModel::detener) }

    // Actualiza la hora actual cada minuto.
    var ahora by remember { mutableStateOf(viewModel.ahora()) }
    // Keyed on Unit, so one loop lives as long as the screen and is cancelled with it. Ticks count
    // from the first composition, not from the wall-clock minute.
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000)
            ahora = viewModel.ahora()
        }
    }

    Column(
        modifier = modifier.onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            when (event.key) {
                Key.F5 -> {
                    viewModel.refrescar()
                    true
                }
                Key.Escape -> {
                    // Escape first closes the detail in the right panel. It leaves the screen only
                    // when no detail is open.
                    if (uiState.destino != null) viewModel.volverDetalle() else onVolver()
                    true
                }
                else -> false
            }
        },
    ) {
        val datos = uiState.datos
        // Null when there is no data, no shift, or the shift is finished, so the header gets no
        // action to enter the till.
        val entrar = datos?.turno?.takeIf { !uiState.finalizado }?.let(entrarCaja)
        Encabezado(uiState, ahora, onVolver, viewModel::refrescar, entrar)

        // Data already loaded stays visible during a refresh. The full loading view appears only
        // when there is nothing to show yet.
        when {
            datos == null && uiState.cargando ->
                LoadingStateView(modifier = Modifier.fillMaxSize())
            datos == null -> EstadoSupervision(uiState, viewModel::refrescar, onVolver)
            else -> {
                // weight(1f) fills the height left under the header. The children split the width
                // 60/40.
                Row(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(
                            start = Dimens.spaceExtraLarge,
                            end = Dimens.spaceExtraLarge,
                            bottom = Dimens.spaceExtraLarge,
                        ),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    verticalAlignment = Alignment.Top,
                ) {
                    // Izquierda: siempre la misma card con el resumen de datos del turno.
                    AppElevatedCard(modifier = Modifier.weight(0.6f).fillMaxHeight()) {
                        DatosCardContent(datos, viewModel, uiState, this)
                    }
                    // Derecha: el panel y la card reaccionan al elemento seleccionado.
                    Box(modifier = Modifier.weight(0.4f).fillMaxHeight()) {
                        // Expense and purchase details come from the caller's slots, and the
                        // defaults draw nothing. Any other destination, such as Fondo, is drawn
                        // here in a card.
                        when (val destino = uiState.destino) {
                            null -> Column(
                                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                            ) {
                                if (uiState.desactualizado) {
                                    Aviso("Datos de la última consulta. No se pudo actualizar el turno.")
                                }
                                Indicadores(datos)
                                ConteoApertura(datos) { viewModel.abrir(DestinoSupervision.Fondo) }
                                DetallesSesion(datos)
                            }
                            is DestinoSupervision.Gasto -> gastoDetalle(
                                destino.id,
                                viewModel::volverDetalle,
                                Modifier.fillMaxSize(),
                            )
                            is DestinoSupervision.Compra -> compraDetalle(
                                destino.id,
                                viewModel::volverDetalle,
                                Modifier.fillMaxSize(),
                            )
                            else -> AppElevatedCard(modifier = Modifier.fillMaxSize()) {
                                DestinoCardContent(datos, destino, viewModel, uiState, this)
                            }
                        }
                    }
                }
            }
        }
    }
}
