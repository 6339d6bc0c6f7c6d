package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import kotlinx.datetime.toLocalDateTime

@Composable
fun SupervisionTurnoScreen(
    viewModel: SupervisionTurnoViewModel,
    aperturaId: Long,
    onVolver: () -> Unit,
    gastoDetalle: (paqueteId: Long, subUsuarioId: Long, sucursalId: Long, cajaId: Long, aperturaId: Long) -> Unit,
    compraDetalle: (paqueteId: Long, subUsuarioId: Long, sucursalId: Long, cajaId: Long, aperturaId: Long) -> Unit,
    entrarCaja: (AperturaCajaResponse) -> (() -> Unit)? = { null },
    modifier: Modifier = Modifier
) {
    val state by viewModel.state.collectAsState()

    // This is keyed on Unit, so it is not re-run for a new aperturaId.
    EffectOnKey(key = Unit) { viewModel.onInsertarConsumer() }
    // This is keyed on aperturaId, so a different apertura passed to the screen starts it again
    // with the new id.
    EffectOnKey(key = aperturaId) { viewModel.iniciar(aperturaId) }
    // This runs viewModel.onCleared when the screen leaves composition or when a different
    // viewModel instance is passed.
    DisposableEffect(viewModel) {
        onDispose { viewModel.onCleared() }
    }

    // This holds the current local time for the relative "En vivo" label. It is kept in state so
    // that updating it recomposes the badge.
    var ahora by remember { mutableStateOf(kotlinx.datetime.Clock.System.now().toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault())) }
    // The time refreshes every 60 seconds, so the label changes in one-minute steps at most. The
    // loop never exits on its own. Leaving composition cancels the LaunchedEffect, and delay stops
    // there.
    LaunchedEffect(Unit) { while (true) { kotlinx.coroutines.delay(60_000); ahora = kotlinx.datetime.Clock.System.now().toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault()) } }

    Column(modifier = modifier.fillMaxSize()) {
        TopBar(imagenUrl = state.imagenLogo, titulo = "Supervisión", onBack = onVolver)
        val sup = state.supervision
        when {
            // The loading message shows only while no snapshot exists yet. A reload that starts
            // with data already on screen keeps the previous content visible.
            state.cargandoSnapshot && sup == null ->
                CenterMessage("Cargando supervisión…", modifier = Modifier.fillMaxSize())
            // Any of these conditions replaces the content with a status view, even when a
            // snapshot is loaded. A finished turn, a missing permission or an error therefore
            // hides data already shown. A null snapshot after loading ends also lands here.
            sup == null || state.finalizado || state.sinPermiso || state.error != null ->
                EstadoSupervision(
                    state = state,
                    onReintentar = { viewModel.cargar() },
                    onVolver = onVolver,
                )
            else -> {
                val onNavegarGasto = gastoDetalle
                val onNavegarCompra = compraDetalle
                // Navigation prefers the ids in gastoDetalleContexto. When that is null it falls
                // back to the snapshot's ids and this screen's aperturaId.
                val ctx = state.gastoDetalleContexto
                FullContentLayout(
                    banner = { FilterCard(title = "Origen de la vista", subtitle = "Cargado al abrir la pantalla") {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            AppIcon(imageVector = AppIcons.wifi, contentDescription = null, tint = AppTheme.colorScheme.primary, modifier = Modifier.size(18.dp))
                            HSpacer(Dimens.spaceSmall)
                            AppText(text = "Primero carga el snapshot y luego se conecta el stream a insertar.", variant = TextVariant.Body)
                        }
                    } },
                    header = {
                        FilterCard {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                TurnoAvatar(nombre = sup.nombreUsuario, size = 48.dp)
                                HSpacer(Dimens.spaceMedium)
                                Column(modifier = Modifier.weight(1f)) {
                                    AppText(text = "Turno en marcha", variant = TextVariant.Caption, color = AppTheme.colorScheme.onSurfaceVariant)
                                    AppText(text = sup.nombreUsuario, variant = TextVariant.TitleMedium)
                                }
                                HSpacer(Dimens.spaceSmall)
                                // The relative time is measured from the opening hour against the
                                // ahora value refreshed above.
                                StatusBadge(label = "En vivo \u2022 ${formatRelativo(sup.horaApertura, ahora)}", variant = BadgeVariant.Success)
                            }
                        }
                    },
                    content = {
                        AppElevatedCard {
                            Actividad(state = state, s = sup, viewModel = viewModel)
                        }
                        val destino = DestinoSupervision(sup.sucursalTipo, sup.paqueteId, sup.subUsuarioId, sup.sucursalId, sup.cajaId, aperturaId)
                        AppElevatedCard {
                            DetalleLocal(state = state, s = sup, destino = destino, viewModel = viewModel)
                        }
                        DetallesGastosCajaCta(
                            gastos = state.gastos,
                            finalizado = state.finalizado,
                            onVerGastosDetalle = {
                                val gc = ctx
                                if (gc != null) { onNavegarGasto(gc.paqueteId, gc.subUsuarioId, gc.sucursalId, gc.cajaId, gc.aperturaId) }
                                else if (sup != null) { onNavegarGasto(sup.paqueteId, sup.subUsuarioId, sup.sucursalId, sup.cajaId, aperturaId) }
                            },
                        )
                        DetallesComprasAlmacenCta(
                            compras = state.compras,
                            finalizado = state.finalizado,
                            onVerComprasDetalle = {
                                val gc = ctx
                                if (gc != null) { onNavegarCompra(gc.paqueteId, gc.subUsuarioId, gc.sucursalId, gc.cajaId, gc.aperturaId) }
                                else if (sup != null) { onNavegarCompra(sup.paqueteId, sup.subUsuarioId, sup.sucursalId, sup.cajaId, aperturaId) }
                            },
                        )
                    }
                )
            }
        }
    }
}

@Composable
private fun EstadoSupervision(
    state: SupervisionTurnoUiState,
    onReintentar: () -> Unit,
    onVolver: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxSize().padding(32.dp),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppIcon(
            imageVector = when (true) {
                // The branches are tested in order. A finished turn wins over a missing
                // permission, and every other case, including an error or a null snapshot, falls
                // to the cloud-off icon.
                state.finalizado -> AppIcons.checkCircle
                state.sinPermiso -> AppIcons.lock
                else -> AppIcons.cloudOff
            },
            contentDescription = null,
            modifier = Modifier.size(40.dp),
            tint = cs.onSurfaceVariant,
        )
        AppText(
            text = when (true) {
                // This uses the same order as the icon above, so the title always matches the
                // icon.
                state.finalizado -> "Este turno ha finalizado"
                state.sinPermiso -> "Sin permiso para supervisar"
                else -> "No se pudo consultar el turno"
            },
            color = cs.onSurface, textAlign = TextAlign.Center, style = AppTheme.typography.titleMedium,
        )
        // The state's error text is shown when present. Otherwise the generic prompt appears, also
        // for a finished turn or a missing permission.
        AppText(
            text = state.error ?: "Actualiza para consultar los datos del turno.",
            color = cs.onSurfaceVariant, textAlign = TextAlign.Center, style = AppTheme.typography.bodyMedium,
        )
        // Reintentar solo tiene sentido si el turno sigue abierto y hay permiso.
        if (!state.finalizado && !state.sinPermiso) {
            AppButton(onClick = onReintentar) {
                AppText(text = "Actualizar")
            }
        }
        AppTextButton(onClick = onVolver) {
            AppText(text = "Volver")
        }
    }
}

@Composable
private fun Actividad(
    state: SupervisionTurnoUiState,
    s: SupervisionTurnoResponse,
    viewModel: SupervisionTurnoViewModel,
) {
    SectionHeader(title = "Actividad", modifier = Modifier.fillMaxWidth())

    // The tab index starts at 0, and 0 is the only chip offered.
    var tab by remember { mutableStateOf(0) }
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        FilterChip(selected = tab == 0, onClick = { tab = 0 }, label = "Detalle")
    }
    // The else branch shows the detail for any tab value.
    when (tab) {
        else -> DetalleActividad(state = state, s = s, viewModel = viewModel)
    }
}
