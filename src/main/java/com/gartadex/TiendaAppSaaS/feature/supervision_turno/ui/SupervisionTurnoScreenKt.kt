/*
 * Renders the live supervision of one open shift (caja apertura) and hands navigation back to the
 * caller through callbacks. It reads `viewModel.state` as Compose state, so each emission
 * recomposes the screen. Three effects tie the view model to the screen's lifetime: one calls
 * `onInsertarConsumer`, one calls `iniciar` for the given `aperturaId`, and `onCleared` runs on
 * disposal. A local clock updated every minute feeds the relative "En vivo" badge. Requests to
 * open expense or purchase detail use the identifiers in `gastoDetalleContexto` when it is set,
 * and otherwise fall back to the loaded supervision.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.detalleLocal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.BloqueSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.CompraSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DetalleSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DireccionSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FilaSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FiltroSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.GastoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.GrupoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.MovimientoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.cobrosVentas
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.getAbonos
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.getCobrosVentas
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDataTable
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.TableCol
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

/**
 * Composable entry point for the supervision screen. `gastoDetalle` and `compraDetalle` receive,
 * in order, paqueteId, subUsuarioId, sucursalId, cajaId and aperturaId. `modifier` is applied to
 * the root column, which always fills the available size.
 */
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
    // Delegated `by` reading subscribes to the state flow, so every emitted state triggers
    // recomposition. All branch decisions below are made from this single snapshot.
    val state by viewModel.state.collectAsState()

    // The constant `Unit` key means this call is never re-keyed by later recompositions. The call
    // below, by contrast, is keyed on `aperturaId`, so a different `aperturaId` restarts `iniciar`
    // with the new value.
    EffectOnKey(key = Unit) { viewModel.onInsertarConsumer() }
    EffectOnKey(key = aperturaId) { viewModel.iniciar(aperturaId) }
    // Keyed on the view model instance, so `onCleared` runs when the screen leaves composition or
    // when a different view model is passed in. After that, the effect is set up again for the new
    // instance.
    DisposableEffect(viewModel) {
        onDispose { viewModel.onCleared() }
    }

    // `ahora` holds the current wall-clock time as a `LocalDateTime` in the system default time
    // zone. `remember` keeps it across recompositions, so it changes only when the loop below
    // reassigns it.
    var ahora by remember { mutableStateOf(kotlinx.datetime.Clock.System.now().toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault())) }
    // The loop waits 60,000 ms and then refreshes `ahora`, so the relative badge text moves
    // forward about once a minute. The effect's coroutine is cancelled when the composable leaves
    // composition, which is the only way this loop ends.
    LaunchedEffect(Unit) { while (true) { kotlinx.coroutines.delay(60_000); ahora = kotlinx.datetime.Clock.System.now().toLocalDateTime(kotlinx.datetime.TimeZone.currentSystemDefault()) } }

    Column(modifier = modifier.fillMaxSize()) {
        // The top bar shows the logo from state and a fixed title, and its back action goes
        // straight to `onVolver`.
        TopBar(imagenUrl = state.imagenLogo, titulo = "Supervisión", onBack = onVolver)
        val sup = state.supervision
        // Branch order matters here. The loading message appears only while a snapshot is loading
        // and no supervision exists yet. If a previous supervision is present during a reload, the
        // full content stays on screen instead of being replaced.
        when {
            state.cargandoSnapshot && sup == null ->
                CenterMessage("Cargando supervisión…", modifier = Modifier.fillMaxSize())
            // Any one of these conditions routes to the status view: no supervision, a finished
            // shift, missing permission, or a non-null error. So the else branch runs only with a
            // non-null `sup`, with `finalizado` and `sinPermiso` false, and with no error.
            // Retrying calls `cargar` on the view model.
            sup == null || state.finalizado || state.sinPermiso || state.error != null ->
                EstadoSupervision(
                    state = state,
                    onReintentar = { viewModel.cargar() },
                    onVolver = onVolver,
                )
            else -> {
                // The navigation callbacks are aliased before the layout lambdas capture them.
                // Each lambda passes the five identifiers in the same order as the callback
                // signature.
                val onNavegarGasto = gastoDetalle
                val onNavegarCompra = compraDetalle
                // `ctx` is read once per composition. When it is non-null, its five identifiers,
                // including its own `aperturaId`, are sent to both detail callbacks. When it is
                // null, the identifiers come from `sup`, combined with the screen's `aperturaId`
                // parameter.
                val ctx = state.gastoDetalleContexto
                // The layout takes three slots (banner, header and content), each filled by a
                // composable lambda defined here.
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
                                // The avatar is built from the user's name at 48 dp, alongside the
                                // "Turno en marcha" caption and the name itself.
                                TurnoAvatar(nombre = sup.nombreUsuario, size = 48.dp)
                                HSpacer(Dimens.spaceMedium)
                                // `weight(1f)` lets the name column take the remaining row width,
                                // which keeps the status badge pushed to the end of the row.
                                Column(modifier = Modifier.weight(1f)) {
                                    AppText(text = "Turno en marcha", variant = TextVariant.Caption, color = AppTheme.colorScheme.onSurfaceVariant)
                                    AppText(text = sup.nombreUsuario, variant = TextVariant.TitleMedium)
                                }
                                HSpacer(Dimens.spaceSmall)
                                // The badge text joins "En vivo" and a bullet with
                                // `formatRelativo(horaApertura, ahora)`. Because `ahora` is state,
                                // each minute tick recomposes the badge with the new elapsed text,
                                // even when no new supervision data arrives.
                                StatusBadge(label = "En vivo \u2022 ${formatRelativo(sup.horaApertura, ahora)}", variant = BadgeVariant.Success)
                            }
                        }
                    },
                    content = {
                        AppElevatedCard {
                            // The activity card receives the whole state, the non-null supervision
                            // and the view model, so it can read other state fields and call back
                            // into the view model.
                            Actividad(state = state, s = sup, viewModel = viewModel)
                        }
                        val destino = DestinoSupervision(sup.sucursalTipo, sup.paqueteId, sup.subUsuarioId, sup.sucursalId, sup.cajaId, aperturaId)
                        AppElevatedCard {
                            // `destino` is built from the supervision's sucursalTipo, paqueteId,
                            // subUsuarioId, sucursalId and cajaId. Its last field is the screen's
                            // own `aperturaId` parameter, not a value taken from `sup`.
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
