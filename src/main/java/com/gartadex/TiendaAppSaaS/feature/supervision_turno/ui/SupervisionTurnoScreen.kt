/*
 * Builds the supervision view of one open cash-register shift and the list rows, cards and detail
 * panel it is made of. The screen reads a state flow from SupervisionTurnoViewModel, starts the
 * model with the opening id and calls detener when it leaves composition. A per-minute clock
 * drives the elapsed-time label, and F5 and Escape are handled before child views see them. With
 * data loaded, a left card holds the summary and activity and a right panel shows either
 * indicators or the selected record. Rows and links change the selection only through
 * viewModel.abrir, volverDetalle and cerrarDetalle, and the first entry of state.rutaDetalle
 * decides which row is highlighted.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.basicMarquee
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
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
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.data.SupervisionTurnoResponse
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.BloqueSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DestinoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.detalleLocal
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.DetalleSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FilaSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.FiltroSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.GrupoSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.TabSupervision
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.abonos
import com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain.cobrosVentas
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPagination
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import kotlin.math.max
import kotlinx.coroutines.delay
import kotlinx.datetime.LocalDateTime
import kotlinx.datetime.TimeZone
import kotlinx.datetime.toInstant
import kotlinx.datetime.toLocalDateTime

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
    // collectAsState recomposes the screen on every emission of the model's state. The key handler
    // below is rebuilt on each recomposition, so Escape always checks the latest destino.
    val uiState by viewModel.state.collectAsState()
    // Keyed on aperturaId, so iniciar runs on first composition and again only when a different
    // opening id is passed in. Recompositions with the same id do not restart it.
    LaunchedEffect(aperturaId) { viewModel.iniciar(aperturaId) }
    // Pairs with iniciar: detener runs when the screen leaves composition, or before the effect
    // restarts because a different view model instance was passed.
    DisposableEffect(viewModel) { onDispose(viewModel::detener) }

    // Actualiza la hora actual cada minuto.
    var ahora by remember { mutableStateOf(viewModel.ahora()) }
    // The loop stays alive as long as the screen is composed and stops when the screen leaves
    // composition, because delay is cancelled then. The first tick comes 60 seconds after
    // composition, not at a minute boundary, so the header's minute count can lag the wall clock
    // by up to a minute.
    LaunchedEffect(Unit) {
        while (true) {
            delay(60_000)
            ahora = viewModel.ahora()
        }
    }

    Column(
        modifier = modifier.onPreviewKeyEvent { event ->
            if (event.type != KeyEventType.KeyDown) return@onPreviewKeyEvent false
            // Only KeyDown is handled, so one key press triggers one action instead of one for the
            // press and one for the release. Returning true consumes F5 and Escape so focused
            // children never get them, and every other key returns false and passes through.
            when (event.key) {
                Key.F5 -> {
                    // F5 calls refrescar even when the header's refresh button is disabled,
                    // because this path does not check cargando, refrescando or finalizado.
                    viewModel.refrescar()
                    true
                }
                Key.Escape -> {
                    // Escape first steps back inside the right-hand detail navigation. It leaves
                    // the screen only when no destination is open.
                    if (uiState.destino != null) viewModel.volverDetalle() else onVolver()
                    true
                }
                else -> false
            }
        },
    ) {
        val datos = uiState.datos
        // entrarCaja is a factory: given the shift it returns the click handler. The result is
        // null when there is no data yet, when turno is null or when the shift is finalized, and
        // Encabezado hides the button in those cases.
        val entrar = datos?.turno?.takeIf { !uiState.finalizado }?.let(entrarCaja)
        Encabezado(uiState, ahora, onVolver, viewModel::refrescar, entrar)

        // Branch order matters. The spinner appears only while loading with no data. Once data
        // exists, a later refresh keeps showing the old data instead of the spinner. With no data
        // and no load running, the status view explains why.
        when {
            datos == null && uiState.cargando ->
                LoadingStateView(modifier = Modifier.fillMaxSize())
            datos == null -> EstadoSupervision(uiState, viewModel::refrescar, onVolver)
            else -> {
                // weight(1f) makes the two-pane row fill the height left below the header. The
                // children's weights 0.6 and 0.4 split the width in a three-to-two ratio after the
                // spacing.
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
                        // A null destino shows the summary column. Gasto and Compra are handed to
                        // the caller's slots, and their default lambdas draw nothing. Every other
                        // destination, such as Fondo opened from the opening count, is built
                        // locally by DetalleLocal from the same response.
                        when (val destino = uiState.destino) {
                            null -> Column(
                                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
                                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                            ) {
                                // sinConexion together with non-null datos means the panel is
                                // showing the last successful response instead of fresh data.
                                if (uiState.sinConexion) {
                                    Aviso("Datos de la última consulta. No se pudo actualizar el turno.")
                                }
                                Indicadores(datos)
                                // Opening the Fondo destination falls into the else branch below,
                                // so the opening count detail is drawn by DetalleLocal.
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
                                DetalleLocal(uiState, datos, destino, viewModel)
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Header row: back button, then the shift title and meta line taking the remaining width, then a
 * status badge, the optional enter-cash button and the refresh button.
 */
@Composable
private fun Encabezado(
    state: SupervisionTurnoUiState,
    ahora: LocalDateTime,
    onVolver: () -> Unit,
    onRefrescar: () -> Unit,
    onEntrarCaja: (() -> Unit)?
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // turno is null until the first response arrives. In that case the title falls back to a
    // generic text, and the meta line and status badge are not drawn.
    val turno = state.datos?.turno
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        AppTooltip("Volver a Mi caja (Esc)") {
            IconButton(onClick = onVolver) {
                Icon(AppIcons.arrowBack, contentDescription = "Volver", tint = cs.onSurface)
            }
        }
        Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
            AppText(
                text = turno?.nombreCaja ?: "Supervisión de turno",
                style = ty.headlineMedium,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            if (turno != null) {
                Row(horizontalArrangement = Arrangement.spacedBy(14.dp), verticalAlignment = Alignment.Top) {
                    // numeroTurno is optional, and the "Turno #" label is left out entirely when
                    // it is null.
                    turno.numeroTurno?.let {
                        AppText("Turno #$it", style = ty.bodySmall, color = cs.onSurfaceVariant)
                    }
                    AppText(
                        text = turno.nombreCajero ?: "Sin nombre",
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant,
                        maxLines = 1
                    )
                    // Recomputed on every recomposition, which happens at least each time the
                    // minute clock updates ahora.
                    AppText(
                        text = duracion(turno.fechaHoraApertura, ahora),
                        style = ty.bodySmall,
                        color = cs.onSurfaceVariant
                    )
                }
            }
        }
        if (turno != null) {
            // Only the exact string "PAUSADA" shows "Pausada". Any other value, including null or
            // a different casing, shows "En operación".
            val estado = if (turno.estadoApertura == "PAUSADA") "Pausada" else "En operación"
            AppText(
                estado,
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(cs.primaryContainer)
                    .padding(horizontal = 10.dp, vertical = 6.dp),
                style = ty.labelMedium,
                color = cs.onPrimaryContainer
            )
        }
        if (onEntrarCaja != null) AppButton(onClick = onEntrarCaja) { AppText("Entrar a 'Mi caja'") }
        // Disabled while an initial load or a refresh is in progress, and for a finalized shift.
        AppToolbarButton(
            onClick = onRefrescar,
            description = "Actualizar turno",
            icon = AppIcons.refresh,
            enabled = !state.cargando && !state.refrescando && !state.finalizado
        )
    }
}

// Parses the first 19 characters (date and time, no offset) and measures both times as UTC.
private fun duracion(apertura: String?, ahora: LocalDateTime): String {
    // Both a null opening time and a string that LocalDateTime.parse rejects yield the fallback
    // text. runCatching swallows the parse exception instead of letting it escape. take(19) keeps
    // a shorter string whole.
    val inicio = apertura?.take(19)?.let { runCatching { LocalDateTime.parse(it) }.getOrNull() }
        ?: return "Tiempo no disponible"
    // max clamps a negative difference to zero, which occurs when the opening time is later than
    // ahora. inWholeMinutes truncates partial minutes.
    val minutos = max(0L, (ahora.toInstant(TimeZone.UTC) - inicio.toInstant(TimeZone.UTC)).inWholeMinutes)
    // Worked example: an opening at 08:15 and ahora at 10:02 give 107 minutes. 107 / 60 = 1 and
    // 107 % 60 = 47, so the text reads "1 h 47 min desde la apertura".
    return "${minutos / 60} h ${minutos % 60} min desde la apertura"
}

/**
 * Null, empty and whitespace-only strings all become "No disponible". Only non-blank text reaches
 * formatFechaLarga.
 */
private fun fecha(iso: String?): String = iso?.takeIf { it.isNotBlank() }?.let { formatFechaLarga(it) } ?: "No disponible"

// Lays out the shift summary indicators in two rows of equal-height cards.
@Composable
private fun Indicadores(s: SupervisionTurnoResponse) {
    Column(verticalArrangement = Arrangement.spacedBy(10.dp)) {
        // IntrinsicSize.Max combined with fillMaxHeight on each card makes both cards in the row
        // as tall as the taller one, even when their notes wrap to different line counts.
        Row(
            modifier = Modifier.height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // Only this indicator passes destacado = true, so total sales is the one amount drawn
            // in the primary color.
            Indicador(
                "Total vendido",
                s.ventasTotal,
                "${s.ventasCantidad} ventas",
                AppIcons.shoppingCart,
                Modifier.weight(1f).fillMaxHeight(),
                true
            )
            Indicador(
                "Cobros por ventas",
                s.cobrosVentas,
                "Efectivo y otros medios",
                AppIcons.receiptLong,
                Modifier.weight(1f).fillMaxHeight()
            )
        }
        Row(
            modifier = Modifier.height(IntrinsicSize.Max),
            horizontalArrangement = Arrangement.spacedBy(10.dp)
        ) {
            // A missing cash balance is shown as zero rather than as a placeholder, and a missing
            // cash source name shows the fallback note.
            Indicador(
                "Saldo de efectivo",
                s.saldoEfectivoActual ?: Decimal.ZERO,
                s.fuenteEfectivoNombre ?: "Sin fuente de efectivo",
                AppIcons.payments,
                Modifier.weight(1f).fillMaxHeight()
            )
            Indicador(
                "Abonos recibidos",
                s.abonos,
                "Cobros separados de ventas",
                AppIcons.creditCard,
                Modifier.weight(1f).fillMaxHeight()
            )
        }
    }
}

/**
 * Indicator card: icon and title, the amount in tabular figures, then a small note. destacado only
 * changes the amount's color.
 */
@Composable
private fun Indicador(titulo: String, monto: Decimal, nota: String, icono: ImageVector, modifier: Modifier,
                      destacado: Boolean = false) {
    val cs = AppTheme.colorScheme
    AppElevatedCard(modifier) {
        Column(Modifier.fillMaxWidth().padding(14.dp)) {
            // Ícono + título
            Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Icon(icono, null, Modifier.size(18.dp), tint = cs.onSurfaceVariant)
                AppText(titulo, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
            }
            Spacer(Modifier.height(8.dp))
            // Monto numérico (con cifras tabulares)
            AppText(monto.formatCurrencyWithSymbol(),
                Modifier.fillMaxWidth(),
                if (destacado) cs.primary else cs.onSurface,
                style = AppTheme.typography.titleMedium.merge(TNUM),
                minLines = 1)
            Spacer(Modifier.height(4.dp))
            // Nota
            AppText(nota, color = cs.outline, style = AppTheme.typography.labelSmall)
        }
    }
}

/**
 * Shared card used by the summary and detail panels. With elevada true the body sits inside
 * AppElevatedCard and fondo is ignored. Otherwise the body gets a clipped background of fondo, or
 * surfaceContainerLow when fondo is null. When titulo is null, the header row is skipped and the
 * content starts at the top padding.
 */
@Composable
internal fun Tarjeta(titulo: String? = null,
                    icono: ImageVector = AppIcons.info,
                    fondo: Color? = null,
                    elevada: Boolean = false,
                    contenido: @Composable ColumnScope.() -> Unit) {
    val cs = AppTheme.colorScheme
    // Contenido común; el contenedor (tarjeta elevada o fondo recortado) lo decide el llamador vía el modifier
    val cuerpo: @Composable (Modifier) -> Unit = { m ->
        Column(m.padding(14.dp), verticalArrangement = Arrangement.spacedBy(10.dp), content = {
            if (titulo != null) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(icono, null, Modifier.size(18.dp), tint = cs.onSurfaceVariant)
                    AppText(titulo, style = AppTheme.typography.titleSmall)
                }
            }
            contenido()
        })
    }
    // In the elevated case the card itself fills the width, so the body only needs a plain
    // Modifier.
    if (elevada) AppElevatedCard(Modifier.fillMaxWidth()) { cuerpo(Modifier) }
    else cuerpo(Modifier.fillMaxWidth().clip(AppTheme.shapes.large)
        .background(fondo ?: cs.surfaceContainerLow))
}

/**
 * Label and value each get weight 1f, so they split the row in half. The value is right-aligned
 * with tabular figures. A blank value shows "No disponible", which also covers fallbacks from
 * callers that pass empty text.
 */
@Composable
private fun Campo(etiqueta: String, valor: String) {
    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.Top) {
        AppText(etiqueta, Modifier.weight(1f), AppTheme.colorScheme.onSurfaceVariant,
            style = AppTheme.typography.bodySmall)
        AppText(valor.ifBlank { "No disponible" }, Modifier.weight(1f),
            AppTheme.colorScheme.onSurface, fontWeight = FontWeight.Medium,
            textAlign = TextAlign.End, style = AppTheme.typography.bodySmall.merge(TNUM))
    }
}

@Composable
private fun ConteoApertura(s: SupervisionTurnoResponse, onVer: () -> Unit) {
    // Elevated card whose button is wired by the caller. The screen passes a handler that opens
    // the Fondo detail.
    Tarjeta("Conteo de apertura", AppIcons.Payments, elevada = true) { ConteoAperturaContenido(s, onVer) }
}

@Composable
private fun DetallesSesion(s: SupervisionTurnoResponse) {
    Tarjeta("Detalles de la sesión", AppIcons.Info, elevada = true) { DetallesSesionContenido(s) }
}

/**
 * Warning banner on the theme's warningContainer color, used for the stale-data notice.
 */
@Composable
private fun Aviso(texto: String) {
    AppText(
        texto,
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(AppTheme.colorScheme.warningContainer)
            .padding(10.dp),
        color = AppTheme.colorScheme.onSurface,
        style = AppTheme.typography.bodySmall
    )
}

/**
 * Activity section: header, then one filter chip, then DetalleActividad.
 */
@Composable
internal fun Actividad(
    state: SupervisionTurnoUiState,
    s: SupervisionTurnoResponse,
    viewModel: SupervisionTurnoViewModel,
) {
    SectionHeader(title = "Actividad", modifier = Modifier.fillMaxWidth())

    // tab lives in remember, so it survives recomposition but resets to 0 when this section leaves
    // composition. The when below has only an else branch, so DetalleActividad is shown for any
    // value of tab.
    var tab by remember { mutableStateOf(0) }
    Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppFilterChip(selected = tab == 0, onClick = { tab = 0 }, label = { AppText("Detalle") })
    }
    when (tab) {
        else -> DetalleActividad(state = state, s = s, viewModel = viewModel)
    }
}

/**
 * Label above an amount shown in semibold tabular figures.
 */
@Composable
private fun Total(label: String, monto: Decimal, modifier: Modifier) {
    Column(
        modifier            = modifier,
        verticalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        AppText(label, style = AppTheme.typography.labelSmall, color = AppTheme.colorScheme.onSurfaceVariant)
        AppText(
            text       = monto.formatCurrencyWithSymbol(),
            style      = AppTheme.typography.bodyMedium.merge(TNUM),
            color      = AppTheme.colorScheme.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
    }
}

/**
 * Row leading badge: a 36 dp rounded square on surfaceContainerHigh holding a 17 dp icon in the
 * caller's color.
 */
@Composable
private fun IconoFila(icono: ImageVector, color: Color) {
    Box(
        modifier = Modifier
            .size(36.dp)
            .clip(AppTheme.shapes.medium)
            .background(AppTheme.colorScheme.surfaceContainerHigh),
        contentAlignment = Alignment.Center,
    ) {
        AppIcon(imageVector = icono, contentDescription = null,
            modifier = Modifier.size(17.dp), tint = color)
    }
}

/**
 * Fila "Movimientos por ventas": es accionable, al tocarla se abre el detalle
 * de ventas. El chevron a la derecha marca que se navega.
 */
@Composable
private fun FilaVentas(state: SupervisionTurnoUiState, s: SupervisionTurnoResponse, onClick: () -> Unit) {
    // Unlike FilaVista, this row always carries a primaryContainer tint and only changes its
    // strength when selected.
    val cs = AppTheme.colorScheme
    val interaction = remember { MutableInteractionSource() }
    // Only the first entry of the detail route is compared. The row stays highlighted while
    // records opened further down the route are shown, because the route still starts at Ventas.
    val seleccionada = state.rutaDetalle.firstOrNull() == DestinoSupervision.Ventas
    // The same interaction source feeds appHover and clickable, so the hover effect replaces the
    // ripple that indication = null turns off.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            // Tinte suave en reposo; más intenso cuando su detalle está abierto.
            .background(cs.primaryContainer.copy(alpha = if (seleccionada) 0.85f else 0.4f))
            .appHover(interaction = interaction)
            .clickable(
                interactionSource = interaction,
                indication = null,
                onClick = onClick,
            )
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconoFila(AppIcons.receiptLong, cs.primary)
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                "Movimientos por ventas",
                color = cs.onSurface,
                fontWeight = FontWeight.SemiBold,
                style = AppTheme.typography.bodyMedium,
            )
            AppText(
                "${s.ventasCantidad} ventas del turno",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.labelSmall,
            )
        }
        // The amount shown is cobrosVentas, the collected amount, not ventasTotal. The count on
        // the line above still comes from ventasCantidad.
        AppText(
            s.cobrosVentas.formatCurrencyWithSymbol(),
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
            style = AppTheme.typography.bodyMedium.merge(TNUM),
        )
        AppIcon(
            AppIcons.chevronRight,
            null,
            modifier = Modifier.size(16.dp),
            tint = cs.onSurfaceVariant,
        )
    }
}

// One row of the supervision list: icon, texts, amounts and chevron for a single FilaSupervision.
@Composable
private fun FilaVista(fila: FilaSupervision, state: SupervisionTurnoUiState, onClick: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val interaction = remember { MutableInteractionSource() }
    // Compared against the first route entry only, so the row that started a chain of detail views
    // stays highlighted while linked records are open.
    val seleccionada = state.rutaDetalle.firstOrNull() == fila.destino
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(if (seleccionada) cs.primaryContainer.copy(alpha = 0.5f) else Color.Transparent)
            .appHover(interaction = interaction)
            .clickable(interactionSource = interaction, indication = null, onClick = onClick)
            .padding(horizontal = 16.dp, vertical = 10.dp),
        horizontalArrangement = Arrangement.spacedBy(12.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconoFila(
            icono = when {
                fila.esConsumo -> AppIcons.inventory2
                fila.grupo == GrupoSupervision.TRANSFERENCIAS -> AppIcons.swapHoriz
                fila.positivo -> AppIcons.arrowDownward
                else -> AppIcons.arrowUpward
            },
            color = when {
                fila.esConsumo -> cs.onSurfaceVariant
                fila.positivo -> cs.tertiary
                else -> cs.onSurface
            },
        )
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            AppText(fila.titulo, style = ty.bodyMedium, color = cs.onSurface,
                fontWeight = FontWeight.Medium, maxLines = 2, overflow = TextOverflow.Ellipsis)
            // Referencia, tipo y fecha como línea de metadatos.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                AppText(fila.referencia, style = ty.labelSmall, color = cs.onSurfaceVariant)
                if (fila.tipo.isNotBlank()) {
                    AppText(fila.tipo, style = ty.labelSmall, color = cs.onSurfaceVariant)
                }
                AppText(fecha(fila.fecha), style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
            if (fila.descripcion.isNotBlank()) {
                AppText(fila.descripcion, style = ty.labelSmall, color = cs.onSurfaceVariant,
                    maxLines = 1, overflow = TextOverflow.Ellipsis)
            }
            // Estado solo cuando está anulado.
            if (fila.estado.contains("ANULAD")) {
                // The match is a case-sensitive substring test, so any estado containing "ANULAD"
                // is labeled, such as a masculine or feminine form.
                AppText("Anulado", style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
        }
        Column(
            modifier = Modifier.widthIn(max = 170.dp),
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.End,
        ) {
            // In the MOVIMIENTOS tab the sign comes from positivo and the figure is shown as a
            // magnitude. A monto of -25 with positivo false is printed as "− " plus the formatted
            // 25. Other tabs show monto as stored, including a negative value, with no prefix.
            val enMovimientos = state.tab == TabSupervision.MOVIMIENTOS
            val montoVisible = if (enMovimientos && fila.monto.signum() < 0) {
                // Subtracting from zero negates the amount, turning a negative monto into its
                // absolute value.
                Decimal.ZERO - fila.monto
            } else {
                fila.monto
            }
            AppText(
                buildString {
                    if (enMovimientos) append(if (fila.positivo) "+ " else "− ")
                    append(montoVisible.formatCurrencyWithSymbol())
                },
                style = ty.bodyMedium.merge(TNUM),
                color = when {
                    fila.esConsumo -> cs.onSurfaceVariant
                    else -> cs.onSurface
                },
                fontWeight = FontWeight.SemiBold,
            )
            // Consumption rows always show the inventory-cost label. Other rows show the document
            // total only when montoDocumento is non-null and show nothing otherwise.
            if (fila.esConsumo) {
                AppText("Costo de inventario", style = ty.labelSmall, color = cs.onSurfaceVariant)
            } else {
                fila.montoDocumento?.let {
                    AppText(
                        "Total " + it.formatCurrencyWithSymbol(),
                        style = ty.labelSmall,
                        color = cs.onSurfaceVariant,
                    )
                }
            }
        }
        AppIcon(
            AppIcons.chevronRight,
            null,
            modifier = Modifier.size(14.dp),
            tint = cs.onSurfaceVariant,
        )
    }
}

/**
 * Status view shown when no data is available. when(true) takes the first true branch, so
 * finalizado wins over sinPermiso, and every other case is treated as a failed query. The subtitle
 * uses the state's mensaje when present.
 */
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
                state.finalizado -> "Este turno ha finalizado"
                state.sinPermiso -> "Sin permiso para supervisar"
                else -> "No se pudo consultar el turno"
            },
            color = cs.onSurface, textAlign = TextAlign.Center, style = AppTheme.typography.titleMedium,
        )
        AppText(
            text = state.mensaje ?: "Actualiza para consultar los datos del turno.",
            color = cs.onSurfaceVariant, textAlign = TextAlign.Center, style = AppTheme.typography.bodyMedium,
        )
        // Reintentar solo tiene sentido si el turno sigue abierto y hay permiso.
        if (!state.finalizado && !state.sinPermiso) {
            // Hidden for finalized shifts and missing permission. The back button below is always
            // offered.
            AppButton(onClick = onReintentar) {
                AppText(text = "Actualizar")
            }
        }
        AppTextButton(onClick = onVolver) {
            AppText(text = "Volver")
        }
    }
}

// Back button shown in the header.
@Composable
private fun EncabezadoSupervision(cs: ColorScheme, onVolver: () -> Unit) {
    AppIconButton(onClick = onVolver) {
        AppIcon(AppIcons.arrowBack, contentDescription = "Volver a Mi caja", tint = cs.onSurface)
    }
}

// Body of an indicator card: title row, amount (or a placeholder when missing) and note.
@Composable
private fun CuerpoIndicador(monto: Decimal?, destacado: Boolean, cs: ColorScheme, nota: String, icono: ImageVector, titulo: String) {
    // destacado tints both the icon and the amount with the primary color. A null monto shows "No
    // disponible" instead of a zero amount.
    Column(
        modifier = Modifier.fillMaxSize().padding(14.dp),
        verticalArrangement = Arrangement.spacedBy(6.dp),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            AppIcon(icono, contentDescription = null, modifier = Modifier.size(16.dp),
                tint = if (destacado) cs.primary else cs.onSurfaceVariant)
            AppText(titulo, style = AppTheme.typography.labelMedium, color = cs.onSurfaceVariant)
        }
        AppText(
            monto?.formatCurrencyWithSymbol() ?: "No disponible",
            style = AppTheme.typography.titleLarge.merge(TNUM),
            fontWeight = FontWeight.Bold,
            color = if (destacado) cs.primary else cs.onSurface,
        )
        AppText(nota, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
    }
}

// Card content slot: hands the body a full-width modifier.
@Composable
private fun TarjetaCuerpo(cuerpo: @Composable (Modifier) -> Unit) {
    cuerpo(Modifier.fillMaxWidth())
}

// Card body: optional icon + title header followed by the caller's content.
@Composable
private fun TarjetaColumna(
    titulo: String?,
    icono: ImageVector,
    cs: ColorScheme,
    modifier: Modifier,
    bloque: @Composable ColumnScope.() -> Unit,
) {
    // The padding is applied after the caller's modifier, so any background or clip the caller
    // supplies covers the padded area too. The title row and its primary-tinted icon appear only
    // when titulo is non-null.
    Column(
        modifier = modifier.padding(Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        if (titulo != null) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppIcon(
                    imageVector = icono,
                    contentDescription = null,
                    modifier = Modifier.size(Dimens.smallIconSize),
                    tint = cs.primary,
                )
                AppText(
                    text = titulo,
                    style = AppTheme.typography.titleSmall,
                    color = cs.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
            }
        }
        bloque()
    }
}

// ══════════════════════════════════════════════════════════════════════
//  Secciones
// ══════════════════════════════════════════════════════════════════════

/** Sección "Conteo de apertura" — monto declarado + botón para ver el conteo. */
@Composable
private fun ColumnScope.ConteoAperturaContenido(
    s: SupervisionTurnoResponse,
    onVer: () -> Unit,
) {
    // Amount declared when the shift was opened, formatted through the function form of
    // formatCurrencyWithSymbol.
    AppText(
        formatCurrencyWithSymbol(s.turno.montoInicialDeclarado),
        color = AppTheme.colorScheme.onSurface,
        style = AppTheme.typography.headlineSmall.merge(TNUM),
        fontWeight = FontWeight.SemiBold,
    )
    AppText(
        "Efectivo declarado al abrir",
        color = AppTheme.colorScheme.onSurfaceVariant,
        style = AppTheme.typography.bodySmall,
    )
    // onVer comes from the caller. On the summary panel it opens the Fondo destination, which
    // DetalleLocal renders.
    AppTextButton(onClick = onVer) { AppText("Ver diligencia") }
}

/** Sección "Detalles de la sesión de caja". */
@Composable
private fun ColumnScope.DetallesSesionContenido(s: SupervisionTurnoResponse) {
    // Cashier and opening time always get a row, using fallbacks. The operating date appears only
    // when non-null, and the observation only when it is non-blank.
    Campo("Cajero", s.turno.nombreCajero ?: "Sin nombre")
    Campo("Apertura", fecha(s.turno.fechaHoraApertura))
    s.turno.fechaOperativa?.let { Campo("Fecha operativa", fecha(it)) }
    s.turno.observacionesApertura
        ?.takeIf { it.isNotBlank() }
        ?.let { Campo("Observación", it) }
}

// ══════════════════════════════════════════════════════════════════════
//  Componentes puros
// ══════════════════════════════════════════════════════════════════════

/** Título de la pestaña seguido de su cantidad de registros. */
internal fun etiquetaTab(state: SupervisionTurnoUiState, tab: TabSupervision): String =
    tab.titulo + " " + state.cantidad(tab)

@Composable
internal fun TextoFiltro(filtro: FiltroSupervision) {
    AppText(filtro.titulo)
}

@Composable
internal fun IconoBuscar(cs: ColorScheme) {
    AppIcon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
}

// ── Filas ─────────────────────────────────────────────────────────────

@Composable
private fun LazyItemScope.itemVentas(
    state: SupervisionTurnoUiState,
    s: SupervisionTurnoResponse,
    vm: SupervisionTurnoViewModel,
) {
    // Tapping the sales row opens the Ventas destination, which then highlights this row through
    // the first entry of rutaDetalle.
    FilaVentas(state, s) { vm.abrir(DestinoSupervision.Ventas) }
}

@Composable
private fun encabezadoTransferencias(cs: ColorScheme, ty: Typography) {
    // Full-width band that separates transfer rows from the others. actividadLista inserts it only
    // when at least one transfer exists.
    AppText(
        "Transferencias entre fuentes",
        modifier = Modifier
            .fillMaxWidth()
            .background(cs.surfaceContainerHigh)
            .padding(horizontal = 16.dp, vertical = 8.dp),
        color = cs.onSurfaceVariant,
        style = ty.labelMedium,
    )
}

@Composable
private fun mensajeVacio(state: SupervisionTurnoUiState, ty: Typography, cs: ColorScheme) {
    val msg = if (state.consulta.busqueda.isNotEmpty() ||
        state.consulta.filtro != FiltroSupervision.TODOS
    ) "Sin registros para este filtro" else "Sin ${state.tab.titulo.lowercase()} en este turno"
    AppText(
        msg,
        modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 32.dp),
        color = cs.onSurfaceVariant,
        style = ty.bodyMedium,
        textAlign = TextAlign.Center,
    )
}

// ── Claves de lista ───────────────────────────────────────────────────

private fun claveVentas(i: Int, f: FilaSupervision): Any = "o${f.id}"

/**
 * The "o" and "t" prefixes keep keys from the two groups apart even when an id appears in both,
 * and apart from the fixed "ventas", "transferencias" and "vacio" keys. LazyColumn requires unique
 * keys, so ids must not repeat within one group.
 */
private fun claveTransferencias(i: Int, f: FilaSupervision): Any = "t${f.id}"

/**
 * Emits the activity list in a fixed order. First comes the sales row when mostrarVentas is set,
 * then non-transfer rows, then a transfer header and the transfer rows, and finally an empty
 * message. With three regular rows and two transfers, the list has the sales row, three rows, the
 * header and two rows.
 */
internal fun LazyListScope.actividadLista(
    state: SupervisionTurnoUiState,
    filas: List<FilaSupervision>,
    s: SupervisionTurnoResponse,
    viewModel: SupervisionTurnoViewModel,
    cs: ColorScheme,
    ty: Typography,
) {
    if (state.mostrarVentas) {
        item(key = "ventas") { itemVentas(state, s, viewModel) }
    }
    // Campos ajenos agrupados ARRIBA.
    val otros = filas.filter { it.grupo != GrupoSupervision.TRANSFERENCIAS }
    // Each filter keeps the input order, so rows keep their relative order within each group.
    val transferencias = filas.filter { it.grupo == GrupoSupervision.TRANSFERENCIAS }
    // The index is unused by the row and only matches the key function's signature. Each row opens
    // its own destination through the view model.
    itemsIndexed(otros, key = ::claveVentas) { _, fila ->
        FilaVista(fila, state) { viewModel.abrir(fila.destino) }
    }
    // The header is skipped when there are no transfers, so no empty section is drawn.
    if (transferencias.isNotEmpty()) {
        item(key = "transferencias") { encabezadoTransferencias(cs, ty) }
    }
    itemsIndexed(transferencias, key = ::claveTransferencias) { _, fila ->
        FilaVista(fila, state) { viewModel.abrir(fila.destino) }
    }
    // The check uses filas only, so the empty message can appear under the sales row when the
    // filtered list is empty.
    if (filas.isEmpty()) {
        item(key = "vacio") { mensajeVacio(state, ty, cs) }
    }
}

@Composable
internal fun VolverBoton(viewModel: SupervisionTurnoViewModel, cs: ColorScheme) {
    // remember keyed on the view model keeps the same function reference across recompositions, so
    // the button's onClick is not replaced on each pass.
    AppIconButton(onClick = remember(viewModel) { viewModel::volverDetalle }) {
        AppIcon(AppIcons.ArrowBack, "Volver al registro anterior", tint = cs.onSurface)
    }
}

@Composable
internal fun CerrarBoton(viewModel: SupervisionTurnoViewModel, cs: ColorScheme) {
    // Same pattern as the back button. The close handler stays stable for a given view model.
    AppIconButton(onClick = remember(viewModel) { viewModel::cerrarDetalle }) {
        AppIcon(AppIcons.Close, "Cerrar detalle", tint = cs.onSurfaceVariant)
    }
}

@Composable
internal fun ColumnScope.detalleDocumento(
    documento: DetalleSupervision,
    ty: Typography,
    cs: ColorScheme,
) {
    // The concept is always shown, while the amount line is skipped when the document has no
    // monto.
    AppText(documento.concepto, style = ty.bodyMedium, color = cs.onSurfaceVariant)
    documento.monto?.let {
        AppText(
            text = it.formatCurrencyWithSymbol(),
            style = ty.headlineSmall.merge(TNUM),
            weight = FontWeight.SemiBold,
            color = cs.onSurface,
        )
    }
}

// Each field shows its amount, else its date, else its text; dividers go between fields.
@Composable
internal fun ColumnScope.CamposBloque(bloque: BloqueSupervision) {
    bloque.campos.forEachIndexed { indice, campo ->
        Campo(
            etiqueta = campo.etiqueta,
            valor = campo.monto?.formatCurrencyWithSymbol()
                ?: campo.fecha?.let { fecha(it) }
                ?: campo.texto
                ?: "No disponible"
        )
        // lastIndex places dividers only between fields. Three fields get two dividers, and an
        // empty block draws nothing.
        if (indice < bloque.campos.lastIndex) AppDivider()
    }
}

@Composable
internal fun ColumnScope.VinculosTarjeta(
    documento: DetalleSupervision,
    viewModel: SupervisionTurnoViewModel
) {
    // Each link gets its own remembered handler keyed on the view model and the link, so the
    // lambda is rebuilt only when either changes.
    documento.vinculos.forEach { vinculo ->
        AppTextButton(
            modifier = Modifier.fillMaxWidth(),
            onClick = remember(viewModel, vinculo) { { viewModel.abrir(vinculo.destino, true) } }
        ) {
            AppText(vinculo.titulo, modifier = Modifier.weight(1f))
            AppIcon(AppIcons.chevronRight, null, modifier = Modifier.size(Dimens.smallIconSize))
        }
    }
}

/**
 * Right-panel detail built from the already loaded response, with no extra request. detalleLocal
 * maps the destination to a document or to null.
 */
@Composable
private fun DetalleLocal(state: SupervisionTurnoUiState, s: SupervisionTurnoResponse, destino: DestinoSupervision, viewModel: SupervisionTurnoViewModel) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A null document means the response has no record for this destination. The header is still
    // drawn so the user can close the panel.
    val documento = s.detalleLocal(destino)

    Row(
        modifier = Modifier.fillMaxWidth().padding(start = Dimens.spaceSmall, top = Dimens.spaceMedium, end = Dimens.spaceMedium, bottom = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // The back button appears only when the route holds more than one entry, meaning this
        // record was reached from another one. The close button is always present.
        if (state.rutaDetalle.size > 1) {
            AppTooltip("Volver al registro anterior") {
                VolverBoton(viewModel, cs)
            }
        }

        AppText(text = documento?.titulo ?: "Detalle del registro", modifier = Modifier.weight(1f).padding(start = Dimens.spaceSmall), style = ty.titleLarge, fontWeight = FontWeight.Bold, color = cs.onSurface, maxLines = 2)

        AppTooltip("Cerrar detalle") {
            CerrarBoton(viewModel, cs)
        }
    }

    if (documento == null) {
        Column(
            modifier = Modifier.fillMaxSize().padding(Dimens.spaceExtraLarge),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge, Alignment.CenterVertically),
        ) {
            AppIcon(AppIcons.description, null, tint = cs.onSurfaceVariant, modifier = Modifier.size(36.dp))
            AppText("No se pudo abrir el detalle", color = cs.onSurface, style = ty.titleMedium)
            AppText("Este registro no está disponible en el turno consultado.", color = cs.onSurfaceVariant, style = ty.bodyMedium, textAlign = TextAlign.Center)
        }
        // The early return keeps the content column from being composed with a null document.
        return
    }

    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(start = Dimens.spaceLarge, end = Dimens.spaceLarge, bottom = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Untitled card with a translucent primary tint that holds the document's concept and
        // amount.
        Tarjeta(fondo = cs.primaryContainer.copy(alpha = .5f)) {
            detalleDocumento(documento, ty, cs)
        }

        // Each block becomes its own titled, non-elevated card, in the order the document lists
        // them.
        documento.bloques.forEach { bloque ->
            Tarjeta(titulo = bloque.titulo, icono = AppIcons.description) {
                CamposBloque(bloque)
            }
        }

        // The related-records card is added only when the document has at least one link.
        if (documento.vinculos.isNotEmpty()) {
            Tarjeta(titulo = "Registros relacionados", icono = AppIcons.link) {
                VinculosTarjeta(documento, viewModel)
            }
        }
    }
}
