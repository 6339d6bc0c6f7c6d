/*
 * Compose screen for one day's consolidated cash report. ConsolidadoDiaScreen collects the view
 * model's state, wraps its methods into a remembered ConsolidadoDiaActions bundle, and passes both
 * to ConsolidadoDiaContent. That function handles focus, the F5 reload key and the date picker,
 * then calls ConsolidadoDiaBody, which shows either the permission lock or a Header above
 * ConsolidadoDiaBoxContent. ConsolidadoDiaBoxContent picks a skeleton, error, empty or report view
 * from the loading flag, the error and the data. For PDFs, the header button calls descargarPdf,
 * the screen collects each emitted PDF, saves it through guardarPdf and reports the outcome back
 * with pdfGuardado, and any pdfAviso in state appears as a banner that closes itself.
 */
package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerLine
import kotlinx.coroutines.delay
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.core.designsystem.warningAccent
import com.gartadex.TiendaAppSaaS.core.designsystem.warningContainer
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.CajaFiltro
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoDia
import com.gartadex.TiendaAppSaaS.feature.consolidado_dia.domain.ConsolidadoTurno
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import kotlinx.datetime.LocalDate

@Composable
fun ConsolidadoDiaScreen(
    viewModel: ConsolidadoDiaViewModel,
    guardarPdf: suspend (PdfConsolidado) -> Boolean,
) {
    // Recomposes the screen on every uiState emission, so every child below reads one consistent
    // snapshot of the state.
    val state by viewModel.uiState.collectAsState()
    // Keyed on the view model, so the same bundle survives recompositions and is rebuilt only for
    // a new view model instance; the per-section click lambdas in ConsolidadoDiaBoxContent are
    // remembered against this instance.
    val actions = remember(viewModel) {
        ConsolidadoDiaActions(
            cambiarFecha = viewModel::cambiarFecha,
            cambiarCaja = viewModel::cambiarCaja,
            cambiarSeccion = viewModel::cambiarSeccion,
            recargar = viewModel::recargar,
            descargarPdf = viewModel::descargarPdf,
            cerrarAvisoPdf = viewModel::cerrarAvisoPdf,
        )
    }

    ConsolidadoDiaContent(state = state, actions = actions)

    // The backend response dialog reads its own dialogState from the view model, separate from
    // uiState, and is closed through cerrarDialogo.
    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo,
    )

    // Keyed on the view model, so this runs once per instance while the screen stays composed, not
    // on every recomposition; the decision whether to load is made inside the view model.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }

    // Keeps the latest save callback without restarting the collector below
    val guardarActual by androidx.compose.runtime.rememberUpdatedState(guardarPdf)
    // Runs for as long as the screen is composed. Because collect suspends while guardarActual
    // runs, PDFs are saved one after another, never in parallel.
    LaunchedEffect(viewModel) {
        viewModel.pdfGenerado.collect { pdf ->
            val guardado = guardarActual(pdf)
            // Exactly one of the two messages is non-null: a true save sends the success text with
            // a null second argument, and a false save sends null with the local-only failure
            // text.
            viewModel.pdfGuardado(
                if (guardado) "PDF guardado en la tienda seleccionada. También se descargó una copia local." else null,
                if (guardado) null else "PDF descargado localmente. No se pudo guardar en la tienda seleccionada."
            )
        }
    }
}

/**
 * Top bar with the title and long date, the Ayer/Hoy/calendar date shortcuts, the reload and PDF
 * buttons, optional register filter chips, the PDF notice and a progress bar shown during reloads.
 */
@Composable
private fun Header(
    state: ConsolidadoDiaUiState,
    actions: ConsolidadoDiaActions,
    onAbrirCalendario: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(Modifier.weight(1f)) {
                AppText(
                    text = "Consolidado del día",
                    style = AppTheme.typography.headlineMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                AppText(
                    text = fechaLarga(state.fecha),
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The three date buttons take their selected look from esAyer, esHoy and esOtroDia
                // in state; the calendar button's label is the short form of the current date.
                AppToolbarButton(
                    onClick = { actions.cambiarFecha(state.ayer) },
                    description = "Ayer",
                    label = "Ayer",
                    selected = state.esAyer,
                )
                AppToolbarButton(
                    onClick = { actions.cambiarFecha(state.hoy) },
                    description = "Hoy",
                    label = "Hoy",
                    selected = state.esHoy,
                )
                AppToolbarButton(
                    onClick = onAbrirCalendario,
                    label = fechaCorta(state.fecha),
                    selected = state.esOtroDia,
                    trailingChevron = true,
                    description = "Elegir fecha",
                )
                // Disabled while isLoading, so a reload cannot be started while another load is
                // running.
                AppToolbarButton(
                    onClick = actions.recargar,
                    icon = AppIcons.refresh,
                    description = "Recargar",
                    enabled = !state.isLoading,
                )
                // Enabled only once data has been loaded and while no PDF is being generated.
                AppToolbarButton(
                    onClick = actions.descargarPdf,
                    icon = AppIcons.pictureAsPdf,
                    description = "Descargar PDF",
                    enabled = state.cargado && !state.isGenerandoPdf,
                )
            }
        }
        // Shown only when state asks for it. The "Todas" chip sends null and is selected while
        // cajaId is null; each register chip sends its own id and is selected when cajaId matches
        // it.
        if (state.mostrarFiltroCaja) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppFilterChip(
                    selected = state.cajaId == null,
                    onClick = { actions.cambiarCaja(null) },
                    label = { AppText(text = "Todas") },
                )
                state.cajas.forEach { caja ->
                    AppFilterChip(
                        selected = state.cajaId == caja.id,
                        onClick = { actions.cambiarCaja(caja.id) },
                        label = { AppText(text = caja.nombre) },
                    )
                }
            }
        }
        state.pdfAviso?.let { aviso ->
            AvisoPdfBanner(aviso = aviso, onCerrar = actions.cerrarAvisoPdf)
        }
        // Only appears when a report is already shown and a reload runs; a first load with no data
        // gets the skeleton in ConsolidadoDiaBoxContent instead.
        if (state.cargado && state.isLoading) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }
}

// Banner that states whether the day's report is final or provisional.
@Composable
private fun EstadoReporteBanner(data: ConsolidadoDia) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // One flag drives the background, accent color, icon, title and detail text: green tones and a
    // check for a final report, warning tones and a warning icon for a provisional one.
    val definitivo = data.definitivo
    val fondo = if (definitivo) cs.successGreenContainer else cs.warningContainer
    val contenido = if (definitivo) cs.successGreen else cs.warningAccent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(fondo)
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.Top,
    ) {
        AppIcon(if (definitivo) AppIcons.checkCircle else AppIcons.warning, null, tint = contenido)
        Column(
            verticalArrangement = Arrangement.spacedBy(2.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            AppText(
                text = if (definitivo) "Reporte definitivo" else "Reporte provisional",
                style = ty.labelLarge,
                color = contenido,
                fontWeight = FontWeight.SemiBold,
            )
            // The text uses the matching count: with definitivo false and turnosAbiertos = 2, it
            // reads "Faltan 2 turnos por cerrar — los totales no los incluyen."
            val detalle = if (definitivo)
                "Los ${data.turnosCerrados} turnos del día están cerrados. Las cifras son finales."
            else
                "Faltan ${data.turnosAbiertos} turnos por cerrar — los totales no los incluyen."
            AppText(detalle, style = ty.bodySmall, color = cs.onSurface)
            // Shown only for a provisional report with at least one open shift, so a bare "Sin
            // cerrar: " label never appears. Each shift is shown as its register and cashier.
            if (!definitivo && data.turnosSinCerrar.isNotEmpty()) {
                AppText(
                    text = "Sin cerrar: " + data.turnosSinCerrar.joinToString(", ") { turno: ConsolidadoTurno ->
                        estadoReporteTurnoLabel(turno)
                    },
                    style = ty.bodySmall,
                    color = cs.onSurface,
                )
            }
            // The registers line is skipped when cajasOperando is empty or only whitespace.
            if (data.cajasOperando.isNotBlank()) {
                AppText(
                    text = "Cajas: ${data.cajasOperando}",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
        }
    }
}

// region — Bloqueo por rol

@Composable
private fun BloqueoPermiso() {
    // Full-screen lock message. ConsolidadoDiaBody shows it instead of the header and content when
    // state.permisoDenegado is true.
    StateViewContent(
        icon = AppIcons.lock,
        iconTint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Sin acceso al consolidado del día",
        description = "El cuadre de todas las cajas solo es visible para administradores y gerentes.",
        modifier = Modifier.fillMaxSize(),
    )
}

// endregion

/**
 * Contenido dentro del [BoxWithConstraintsScope]: el ancho disponible decide si las
 * secciones se muestran en columnas. Muestra el skeleton, los estados de error o vacío,
 * o el reporte desplazable con el selector de sección.
 */
@Composable
private fun ConsolidadoDiaBoxContent(
    state: ConsolidadoDiaUiState,
    data: ConsolidadoDia?,
    actions: ConsolidadoDiaActions,
    boxScope: BoxWithConstraintsScope,
) {
    val maxWidth = boxScope.maxWidth
    // When maxWidth reaches Dimens.ReportColumnsBreakpoint, the summary, purchases and expenses
    // sections receive columnas = true; the shifts section ignores the width.
    val columnas = maxWidth >= Dimens.ReportColumnsBreakpoint
    val padding = Modifier.padding(
        start = Dimens.SpaceExtraLarge, end = Dimens.SpaceExtraLarge,
        bottom = Dimens.SpaceExtraLarge,
    )
    // Branch order decides the view. Loading without data shows the skeleton even when an error is
    // also set. An error without data gets the full error view. With data present, any error falls
    // through to the report and shows as a small retry section above it.
    when {
        state.isLoading && data == null -> ConsolidadoSkeleton(padding)
        data == null && state.error != null -> ErrorStateView(
            description = state.error, onRefresh = actions.recargar,
            isRefreshing = state.isLoading, modifier = Modifier.fillMaxSize(),
        )
        data == null -> EmptyStateView(
            icon = AppIcons.Inbox, title = "Sin datos",
            description = "Elige un día para ver su consolidado.",
            modifier = Modifier.fillMaxSize(),
        )
        // Data that exists but is marked vacio gets its own empty message, naming the operating
        // date from the data rather than the selected date.
        data.vacio -> EmptyStateView(
            icon = AppIcons.Inbox, title = "Nadie abrió caja este día",
            description = "No hay turnos registrados el ${fechaCorta(data.fechaOperativa)}.",
            modifier = Modifier.fillMaxSize(),
        )
        else -> Column(
            modifier = Modifier.fillMaxSize()
                .verticalScroll(rememberScrollState())
                .then(padding),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
        ) {
            // Error no bloqueante con datos previos
            state.error?.let { ErrorSeccionView(message = it, onRetry = actions.recargar, isRetrying = state.isLoading) }
            EstadoReporteBanner(data)
            // Selector de sección (un botón por sección)
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                // One button per SeccionConsolidado entry, in declaration order; the when below
                // maps each entry to the composable that draws it.
                SeccionConsolidado.entries.forEach { s ->
                    val onClick = remember(actions, s) { { actions.cambiarSeccion(s) } }
                    AppToolbarButton(
                        label = s.label,
                        onClick = onClick,
                        description = s.label,
                        selected = state.seccion == s,
                    )
                }
            }
            when (state.seccion) {
                SeccionConsolidado.RESUMEN -> SeccionResumen(data, columnas)
                SeccionConsolidado.COMPRAS -> SeccionCompras(data, columnas)
                SeccionConsolidado.GASTOS  -> SeccionGastos(data, columnas)
                SeccionConsolidado.TURNOS  -> SeccionTurnos(data)
            }
        }
    }
}

// Body of the daily consolidated screen: the permission block, or the header
// above the content that fills the remaining width and height.
@Composable
internal fun ConsolidadoDiaBody(
    state: ConsolidadoDiaUiState,
    actions: ConsolidadoDiaActions,
    verCalendario: MutableState<Boolean>,
    data: ConsolidadoDia?,
) {
    // Returning early skips the header too, so a user without permission gets no date, reload or
    // PDF controls at all.
    if (state.permisoDenegado) { BloqueoPermiso(); return }

    Column(modifier = Modifier.fillMaxSize()) {
        // Remembered without a key. This holds only because ConsolidadoDiaContent passes the same
        // remembered MutableState on every call, so the lambda always sets the live flag.
        Header(state, actions, onAbrirCalendario = remember { { verCalendario.value = true } })

        // weight(1f) gives the box all the height left under the header, and its constraints
        // supply the maxWidth used for the column layout.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) {
            val ancho = maxWidth
            Column(modifier = Modifier.fillMaxWidth()) {
                // Passes the BoxWithConstraints scope so the content can read the available width
                // from it.
                ConsolidadoDiaBoxContent(state, data, actions, this@BoxWithConstraints)
            }
        }
    }
}

// ─── Diálogo de selección de fecha ──────────────────────────────────────────

private fun onFechaSeleccionada(
    actions: ConsolidadoDiaActions,
    verCalendario: MutableState<Boolean>,
    it: LocalDate,

    ) {
    // Closes the dialog before asking for the new date, so both changes take effect in the same
    // recomposition.
    verCalendario.value = false
    actions.cambiarFecha(it)
}

@Composable
private fun CajaNombreLabel(caja: CajaFiltro) {
    AppText(caja.nombre)
}

/**
 * Joins the register and cashier names, for example cajaNombre "Caja 1" and cajeroNombre "Cajero
 * A" give "Caja 1 — Cajero A".
 */
private fun estadoReporteTurnoLabel(it: ConsolidadoTurno): CharSequence =
    "${it.cajaNombre} — ${it.cajeroNombre}"

private fun consolidadoEjemploCajaNombre(it: ConsolidadoTurno): CharSequence = it.cajaNombre

// Main content of the consolidated-day screen: it sets up focus, handles the F5 reload key,
// and shows a date picker dialog when the calendar is open.
@Composable
fun ConsolidadoDiaContent(state: ConsolidadoDiaUiState, actions: ConsolidadoDiaActions) {
    // Focus is requested once on first composition, so the focusable surface receives key events
    // without being clicked first.
    val focus = remember { FocusRequester() }
    LaunchedEffect(Unit) { focus.requestFocus() }

    val verCalendario = remember { mutableStateOf(false) }
    val data = state.data

    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                if (event.key == Key.F5) {
                    if (event.type == KeyEventType.KeyDown) actions.recargar()
                    true
                } else {
                    false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        ConsolidadoDiaBody(state, actions, verCalendario, data)
    }

    // Drawn outside the surface and only while the flag is set. The picker starts at the current
    // date and is bounded by hoy. Dismissing only closes it, and picking a date also changes the
    // date through onFechaSeleccionada.
    if (verCalendario.value) {
        AppDatePickerDialog(
            initial = state.fecha,
            maximum = state.hoy,
            onDismiss = { verCalendario.value = false },
            onSelect = { nueva: LocalDate -> onFechaSeleccionada(actions, verCalendario, nueva) },
        )
    }
}

@Composable
private fun AvisoPdfBanner(aviso: AvisoPdf, onCerrar: () -> Unit) {
    val cs = AppTheme.colorScheme
    // Listo is the success case. Every other notice is treated as a failure for color, icon and
    // timing.
    val listo = aviso is AvisoPdf.Listo
    // Auto-cierre: más corto cuando guarda OK, más largo tras un fallo.
    LaunchedEffect(aviso) {
        delay(if (listo) 2_000L else 6_000L)
        onCerrar()
    }
    val contenido = if (listo) cs.successGreen else cs.warningAccent
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(if (listo) cs.successGreenContainer else cs.warningContainer)
            .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppIcon(
            vector = if (listo) AppIcons.CheckCircle else AppIcons.Warning,
            contentDescription = null,
            tint = contenido,
        )
        // Success shows a title and the file name on one line, and an error shows up to two lines
        // of its message; weight(1f) gives the text the remaining width so long values are cut
        // with an ellipsis.
        when (aviso) {
            is AvisoPdf.Listo -> {
                AppText(
                    text = "PDF listo",
                    style = AppTheme.typography.labelLarge,
                    color = contenido,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    text = aviso.nombre,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            }
            is AvisoPdf.Error -> {
                AppText(
                    text = aviso.mensaje,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurface,
                    maxLines = 2,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

// Skeleton placeholder of the consolidated day screen, built from shimmer blocks and lines.
@Composable
private fun ConsolidadoSkeleton(padding: Modifier) {
    // Rough shape of the loaded report made of shimmer parts: a 52dp block, four button-height
    // lines, four equal-width 96dp blocks, then two columns split 0.58 / 0.42. It uses the same
    // outer padding as the report.
    Column(
        modifier = Modifier.fillMaxSize().then(padding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        ShimmerBlock(height = 52.dp)
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            repeat(4) { ShimmerLine(width = 110.dp, height = Dimens.minimumInteractiveSize) }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            repeat(4) {
                Box(modifier = Modifier.weight(1f)) {
                    ShimmerBlock(height = 96.dp)
                }
            }
        }
        Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            Column(modifier = Modifier.weight(0.58f)) {
                ShimmerBlock(height = 360.dp)
            }
            Column(modifier = Modifier.weight(0.42f)) {
                ShimmerBlock(height = 300.dp)
            }
        }
    }
}
