/*
 * Renders a team notes board and the UI around it: a header with a new-notes count and buttons to
 * refresh, create and optionally close, then a body chosen from the state (spinner, error, empty
 * message or list of cards), plus the editor and delete dialogs, a rail button with a badge, and a
 * sliding side panel that hosts the board. None of these composables holds note data of its own;
 * each reads one AvisosUiState and reports every user intent through the callbacks in
 * AvisosAcciones, which accionesDe maps one by one onto AvisosViewModel methods. The side panel
 * can be closed by an outside click, a rightward drag, Escape or the board's own close button, and
 * all four call the same onCerrar. The previews use callbacks that do nothing and a fixed list of
 * sample notices.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.foundation.clickable
import androidx.compose.foundation.focusable
import androidx.compose.foundation.gestures.detectHorizontalDragGestures
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.hoyEmpresa
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.ColorAviso
import com.gartadex.TiendaAppSaaS.feature.avisos.domain.VisibilidadAviso
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppRailBoton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import kotlinx.coroutines.delay

/**
 * Tablón de notas del equipo: una cabecera con el contador de nuevas, el botón
 * de refrescar y el de crear, y debajo la lista de avisos (o su estado de carga,
 * error o vacío).
 *
 * Con [conDialogos] pinta también los diálogos de editar y eliminar. Si llega
 * [onPlegar], la cabecera añade un botón para cerrar el panel.
 *
 * Las fechas se comparan contra el día de hoy en la zona horaria de la empresa
 * (`state.zonaHoraria`).
 */
@Composable
fun TablonAvisos(
    state: AvisosUiState,
    acciones: AvisosAcciones,
    modifier: Modifier = Modifier,
    onPlegar: (() -> Unit)? = null,
    conDialogos: Boolean = true,
) {
    val c = AppTheme.colorScheme
    // The zone is read once per composition, and it is both the key of the remembered starting day
    // and the key of produceState, so a new zone restarts the ticking loop with a fresh value.
    val tz = state.zonaHoraria
    // This is recomputed when the time zone changes and checked again every minute, so the day
    // rolls over at midnight and every card in this composition compares against the same day.
    val hoy = produceState(initialValue = remember(tz) { hoyEmpresa(tz) }, tz) {
        // The loop has no exit condition. It ends only when produceState cancels its coroutine,
        // which happens when the composable leaves the composition or tz changes.
        while (true) {
            value = hoyEmpresa(tz)
            // delay suspends instead of blocking and is the point where cancellation takes effect.
            // The day can therefore lag real midnight by up to one minute.
            delay(60_000L)
        }
    }.value

    // The caller's modifier is applied to this outer Column only. The LazyColumn below uses
    // fillMaxSize, so the list takes all the height the caller gives it.
    Column(modifier.fillMaxWidth()) {
        // La cabecera se traga los toques para que no atraviesen a lo que hay detrás.
        Row(
            Modifier
                .fillMaxWidth()
                .absorberToques(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(AppIcons.stickyNote2, null, Modifier.size(Dimens.smallIconSize), c.onSurfaceVariant)
            Spacer(Modifier.size(Dimens.spaceMedium))
            Column(Modifier.weight(1f)) {
                AppText(
                    "Notas",
                    color = c.onSurface,
                    fontWeight = FontWeight.SemiBold,
                    style = AppTheme.typography.titleSmall,
                )
                // The count line is omitted entirely at zero. Otherwise it picks singular or
                // plural, so 1 gives "1 nueva" and 4 gives "4 nuevas". Tapping it marks every note
                // as read in one action.
                if (state.nuevasCount > 0) {
                    AppText(
                        if (state.nuevasCount == 1) "1 nueva" else "${state.nuevasCount} nuevas",
                        modifier = Modifier
                            .desktopPointer()
                            .clickable { acciones.onMarcarTodasLeidas() },
                        color = c.primary,
                        fontWeight = FontWeight.SemiBold,
                        style = AppTheme.typography.labelSmall,
                    )
                }
            }
            // Refresh is disabled both during a refresh and during the initial load, so the button
            // cannot start a second request while one is already running.
            AppOutlinedButton(
                onClick = acciones.onRefrescar,
                enabled = !state.isRefreshing && !state.isLoading,
            ) {
                // While refreshing, a 16 dp spinner takes the place of the icon and the
                // "Refrescar" label stays, so the button keeps roughly the same width.
                if (state.isRefreshing) {
                    AppCircularProgressIndicator(Modifier.size(16.dp))
                } else {
                    AppIcon(AppIcons.refresh, null, Modifier.size(Dimens.smallIconSize))
                }
                Spacer(Modifier.size(6.dp))
                AppText("Refrescar")
            }
            Spacer(Modifier.size(Dimens.spaceMedium))
            AppButton(onClick = acciones.onNueva) { AppText("Nueva") }
            // The close button exists only when a callback is supplied. Here `it` is that
            // callback, passed straight to the icon button.
            onPlegar?.let {
                Spacer(Modifier.size(Dimens.spaceSmall))
                AppTooltip("Cerrar notas") {
                    AppIconButton(onClick = it) {
                        AppIcon(
                            AppIcons.close,
                            "Cerrar notas",
                            Modifier.size(Dimens.smallIconSize),
                            c.onSurfaceVariant,
                        )
                    }
                }
            }
        }
        Spacer(Modifier.height(Dimens.spaceMedium))

        // The branches are checked in order, and both the spinner and the error take over only
        // when the list is empty. With notices already shown, a reload or a failed load keeps the
        // list on screen. If isLoading and errorCarga are both set on an empty list, the spinner
        // wins.
        when {
            state.isLoading && state.avisos.isEmpty() -> Box(
                Modifier
                    .fillMaxWidth()
                    .height(120.dp),
                contentAlignment = Alignment.Center,
            ) {
                AppCircularProgressIndicator(Modifier.size(28.dp))
            }

            state.errorCarga != null && state.avisos.isEmpty() -> ErrorSeccionView(
                state.errorCarga,
                acciones.onReintentar,
                modifier = Modifier.fillMaxWidth(),
            )

            // This branch is reached only when the list is empty and there is neither a load in
            // progress nor a load error.
            state.avisos.isEmpty() -> Column(
                Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                AppText("Aún no hay notas", color = c.onSurface, style = AppTheme.typography.bodyMedium)
                AppText(
                    "Deja un recordatorio para el equipo",
                    color = c.onSurfaceVariant,
                    style = AppTheme.typography.labelSmall,
                )
            }

            else -> LazyColumn(
                Modifier.fillMaxSize(),
                contentPadding = PaddingValues(bottom = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                // Keying by id keeps each card's item state tied to its notice when the list
                // reorders or changes. Compose's lazy list rejects duplicate keys, so ids must be
                // unique. Edit rights depend on the viewer's id and esMando. Every card stops
                // accepting actions while a submission is in progress.
                items(state.avisos, key = { it.id }) { aviso ->
                    AvisoCard(
                        aviso = aviso,
                        hoy = hoy,
                        esNueva = state.esNueva(aviso),
                        puedeGestionar = aviso.puedeGestionar(state.miUsuarioEmpresaId, state.esMando),
                        puedeInteractuar = !state.isSubmitting,
                        onEditar = { acciones.onEditar(aviso) },
                        onPedirEliminar = { acciones.onPedirEliminar(aviso) },
                        onRealizar = { acciones.onRealizar(aviso) },
                        onMarcarLeido = { acciones.onMarcarLeido(aviso) },
                    )
                }
            }
        }
    }

    // The dialogs are emitted after the Column, outside the layout flow. With conDialogos false,
    // this board never shows the editor or delete confirmation, even when the state asks for them.
    if (conDialogos) AvisosDialogos(state, acciones)
}

/** Acciones que no hacen nada: para los previews. */
private val accionesNoOp = AvisosAcciones(
    onNueva = {}, onRefrescar = {}, onReintentar = {}, onEditar = {}, onPedirEliminar = {},
    onRealizar = {}, onMarcarLeido = {}, onMarcarTodasLeidas = {},
    onTexto = {}, onColor = {}, onVisibilidad = {}, onEsTarea = {},
    onFechaExpira = {}, onGuardar = {}, onCancelarEditor = {},
    onConfirmarEliminar = {}, onCancelarEliminar = {},
)

/**
 * Cablea las [AvisosAcciones] contra un [AvisosViewModel] real.
 *
 * [alRefrescar] se llama después de pedir al ViewModel que refresque los avisos.
 */
fun accionesDe(
    vm: AvisosViewModel,
    alRefrescar: () -> Unit = {},
): AvisosAcciones = AvisosAcciones(
    onNueva = vm::abrirCrear,
    onRefrescar = { vm.refrescar(); alRefrescar() },
    onReintentar = vm::cargar,
    onEditar = vm::abrirEditar,
    onPedirEliminar = vm::pedirEliminar,
    onRealizar = vm::marcarRealizado,
    onMarcarLeido = vm::marcarLeido,
    onMarcarTodasLeidas = vm::marcarTodasLeidas,
    onTexto = vm::updateTexto,
    onColor = vm::updateColor,
    onVisibilidad = vm::updateVisibilidad,
    onEsTarea = vm::updateEsTarea,
    onFechaExpira = vm::updateFechaExpira,
    onGuardar = vm::guardar,
    onCancelarEditor = vm::cerrarEditor,
    onConfirmarEliminar = vm::confirmarEliminar,
    onCancelarEliminar = vm::cancelarEliminar,
)

/**
 * Botón del rail que muestra u oculta las notas. Si hay avisos lleva un badge:
 * el número de nuevos (sin leer) si los hay, si no el total de avisos.
 */
@Composable
fun BotonNotasRail(
    state: AvisosUiState,
    activo: Boolean,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // One flag drives three things: the description suffix, the badge number choice and the final
    // positional argument of AppRailBoton.
    val nuevos = state.nuevasCount > 0
    // The badge is null when there are no notices. Otherwise it shows the unread count if it is
    // positive, else the total: 5 notices with 2 new shows "2", and 5 with none new shows "5". An
    // open panel with 2 new is described as "Ocultar notas (2 sin leer)".
    AppRailBoton(
        icono = AppIcons.stickyNote2,
        descripcion = (if (activo) "Ocultar notas" else "Mostrar notas") +
            if (nuevos) " (${state.nuevasCount} sin leer)" else "",
        activo = activo,
        onClick = onClick,
        modifier = modifier,
        badge = state.avisos.takeIf { it.isNotEmpty() }
            ?.let { (if (nuevos) state.nuevasCount else it.size).toString() },
        nuevos,
    )
}

/**
 * Panel lateral flotante con el [TablonAvisos], alineado a la derecha sobre el
 * contenido. Entra deslizándose desde el borde y se cierra ([onCerrar]) con un
 * clic fuera, con la X del tablón o con **Escape**.
 */
@Composable
fun CortinaAvisos(
    abierta: Boolean,
    state: AvisosUiState,
    acciones: AvisosAcciones,
    onCerrar: () -> Unit,
    modifier: Modifier = Modifier,
    ancho: Dp = 420.dp,
) {
    // Al abrirse, el panel pide el foco para recibir el Escape.
    val foco = remember { FocusRequester() }
    // The effect restarts on every change of abierta and only acts on opening. runCatching stops a
    // request made before the focus modifier is attached from throwing. In that case focus is
    // simply not taken, and Escape has no effect until the panel gets focus.
    LaunchedEffect(abierta) {
        if (abierta) runCatching { foco.requestFocus() }
    }

    Box(modifier.fillMaxSize()) {
        // The outside-click layer is composed only while open and before the panel, so the panel
        // sits above it and receives its own clicks. During the exit animation the layer is
        // already gone.
        if (abierta) {
            // Capa transparente detrás del panel: un clic fuera lo cierra.
            val interaccion = remember { MutableInteractionSource() }
            // A null indication means no ripple over the whole screen. The interaction source is
            // remembered so it survives recompositions while the panel is open.
            Box(
                Modifier
                    .fillMaxSize()
                    .clickable(interactionSource = interaccion, indication = null, onClick = onCerrar),
            )
        }
        // The slide lambdas return the full width as the offset, so the panel starts and ends
        // exactly one panel width to the right of its resting place, just beyond the edge it is
        // aligned to.
        AnimatedVisibility(
            visible = abierta,
            modifier = Modifier.align(Alignment.CenterEnd),
            enter = slideInHorizontally { it } + fadeIn(),
            exit = slideOutHorizontally { it } + fadeOut(),
        ) {
            // Modifier order matters here. The drag handler and focus come before the padding, so
            // the padded margin also reacts to drags. The requester is placed before focusable so
            // that requestFocus targets this node.
            Box(
                Modifier
                    .width(ancho)
                    .fillMaxHeight()
                    .pointerInput(onCerrar) {
                        // Arrastrar el panel hacia el borde derecho lo cierra.
                        var desplazamiento = 0f
                        // Each drag sums its horizontal deltas from zero, and any positive net
                        // total closes the panel. For example, +30 then -10 gives 20 and closes,
                        // while +10 then -25 gives -15 and keeps it open. Each change is consumed
                        // so the drag is not also handled by anything else.
                        detectHorizontalDragGestures(
                            onDragStart = { desplazamiento = 0f },
                            onDragEnd = { if (desplazamiento > 0f) onCerrar() },
                        ) { cambio, dx ->
                            cambio.consume()
                            desplazamiento += dx
                        }
                    }
                    .focusRequester(foco)
                    .focusable()
                    .onPreviewKeyEvent { ev ->
                        if (ev.type == KeyEventType.KeyDown && ev.key == Key.Escape) {
                            // Returning true consumes the Escape key. Preview events reach this
                            // ancestor before the focused child, so Escape closes the panel even
                            // when a field inside has focus. Every other key passes through.
                            onCerrar(); true
                        } else false
                    }
                    .padding(Dimens.spaceExtraLarge),
            ) {
                // The board keeps its default dialogs, so the editor and delete confirmation
                // appear on top of the panel.
                TablonAvisos(
                    state = state,
                    acciones = acciones,
                    modifier = Modifier.fillMaxSize(),
                    // La X del tablón cierra la cortina.
                    onPlegar = onCerrar,
                )
            }
        }
    }
}

/**
 * Consume los toques que llegan a este elemento para que no se propaguen a lo que
 * hay detrás. Los controles de dentro los reciben antes, así que siguen funcionando.
 */
internal fun Modifier.absorberToques(): Modifier = pointerInput(Unit) {
    // The Unit key means this handler is installed once and never restarts. awaitPointerEvent uses
    // the main pass, which reaches inner elements first, so they react before their changes are
    // marked as consumed here.
    awaitPointerEventScope {
        // The loop ends only when the pointer-input coroutine is cancelled as the element leaves
        // the composition.
        while (true) {
            val cambio = awaitPointerEvent()
            cambio.changes.forEach { it.consume() }
        }
    }
}

/** Diálogos del editor de avisos y de confirmación para eliminar. */
@Composable
fun AvisosDialogos(state: AvisosUiState, acciones: AvisosAcciones) {
    val c = AppTheme.colorScheme

    // The same dialog serves creating and editing. A non-null editando switches it to edit mode.
    if (state.mostrarEditor) {
        AvisoEditorDialog(
            form = state.form,
            editando = state.editando != null,
            isSubmitting = state.isSubmitting,
            visibilidadesDisponibles = state.visibilidadesDisponibles,
            zonaHoraria = state.zonaHoraria,
            onTexto = acciones.onTexto,
            onColor = acciones.onColor,
            onVisibilidad = acciones.onVisibilidad,
            onEsTarea = acciones.onEsTarea,
            onFechaExpira = acciones.onFechaExpira,
            onGuardar = acciones.onGuardar,
            onCancelar = acciones.onCancelarEditor,
        )
    }

    // Once a delete has been submitted, the outside click, the back press and both buttons are
    // disabled, so the dialog cannot be closed until isSubmitting clears.
    if (state.eliminando != null) {
        AppDialog(
            onDismissRequest = acciones.onCancelarEliminar,
            dismissOnClickOutside = !state.isSubmitting,
            dismissOnBackPress = !state.isSubmitting,
        ) {
            Column(
                Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                AppText("Eliminar nota", color = c.onSurface, style = AppTheme.typography.titleLarge)
                AppText(
                    "Se quitará del tablón para todo el equipo. Esta acción no se puede deshacer.",
                    color = c.onSurfaceVariant,
                    style = AppTheme.typography.bodyMedium,
                )
                // This shows the state's general error field, so the message appears here whenever
                // an error is present while the confirmation is open.
                state.error?.let {
                    AppText(it, color = c.error, style = AppTheme.typography.bodySmall)
                }
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(
                        Dimens.spaceMedium,
                        Alignment.End,
                    ),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    AppTextButton(
                        onClick = acciones.onCancelarEliminar,
                        enabled = !state.isSubmitting,
                    ) { AppText("Cancelar") }
                    AppButton(
                        onClick = acciones.onConfirmarEliminar,
                        enabled = !state.isSubmitting,
                        destructive = true,
                    ) {
                        // During submission a spinner in the onError color takes the place of the
                        // label on the destructive button.
                        if (state.isSubmitting) {
                            AppCircularProgressIndicator(
                                Modifier.size(18.dp),
                                color = c.onError,
                            )
                        } else {
                            AppText("Eliminar")
                        }
                    }
                }
            }
        }
    }
}

// ── Previews ─────────────────────────────────────────────────────────────────

@Preview
@Composable
private fun TablonAvisosPreview() {
    // This preview shows the list branch, filled with the sample notices and callbacks that do
    // nothing.
    TiendaAppSaaSTheme {
        TablonAvisos(
            state = AvisosUiState(avisos = avisosEjemplo()),
            acciones = accionesNoOp,
        )
    }
}

/**
 * This preview uses the default AvisosUiState, so the body shows whichever branch those defaults
 * select.
 */
@Preview
@Composable
private fun TablonAvisosVacioPreview() {
    TiendaAppSaaSTheme {
        TablonAvisos(
            state = AvisosUiState(),
            acciones = accionesNoOp,
        )
    }
}

/** Avisos de ejemplo para los previews. */
fun avisosEjemplo(): List<Aviso> = listOf(
    Aviso(
        id = 1, texto = "Cobrar solo efectivo hasta que arreglen el datáfono",
        color = ColorAviso.AMARILLO, visibilidad = VisibilidadAviso.TODOS,
        esTarea = false, realizado = false, realizadoPorNombre = null, autorId = 5L,
        autorNombre = "Carla Ruiz", fechaExpira = null,
        fechaCreacion = "2026-10-24T09:15:00",
    ),
    Aviso(
        id = 2, texto = "Pedir cambio de Q100 al banco", color = ColorAviso.VERDE,
        visibilidad = VisibilidadAviso.TODOS, esTarea = true, realizado = false, realizadoPorNombre = null,
        autorId = 9L, autorNombre = "Diego R",
        fechaExpira = "2026-10-30", fechaCreacion = "2026-10-23T17:40:00",
    ),
    Aviso(
        id = 3, texto = "Reunión de cierre de mes el viernes", color = ColorAviso.AZUL,
        visibilidad = VisibilidadAviso.GERENTE_ARRIBA, esTarea = false,
        realizado = false, realizadoPorNombre = null, autorId = 1L, autorNombre = "Gerencia",
        fechaExpira = null, fechaCreacion = "2026-09-02T08:00:00",
        fechaActualizacion = "2026-10-20T10:00:00",
    ),
)
