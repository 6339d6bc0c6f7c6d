/*
 * Draws the notifications inbox in two forms, an anchored popover and a centered modal, both
 * driven by a NotificacionInboxViewModel. Each entry composable collects the view model's uiState
 * once and starts and stops loading with a DisposableEffect. It also builds a remembered
 * NotificacionesAcciones through accionesDe, so every header button, row and dialog calls back
 * into the view model. The shared pieces (Header, NotificacionesList, EstadoError,
 * ConfirmarVaciar) only read the state snapshot and fire those actions. The body picks a spinner,
 * an error view or the list from isLoading, error and whether the list is empty, and the
 * clear-history confirmation is a separate dialog drawn beside the popover or modal.
 */
package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsHoveredAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Text
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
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
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.response.NotificacionResponse
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.TipoNotificacion
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppPopover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import kotlinx.datetime.LocalDateTime

// Conecta cada acción del diálogo con el método correspondiente del view model.
private fun accionesDe(
    vm: NotificacionInboxViewModel,
    onAbrir: (NotificacionResponse) -> Unit,
): NotificacionesAcciones = NotificacionesAcciones(
    vm::marcarLeida,
    vm::marcarTodasLeidas,
    vm::eliminar,
    vm::pedirConfirmarVaciar,
    vm::cerrarConfirmarVaciar,
    vm::vaciarHistorial,
    vm::cargarMas,
    vm::reintentar,
    vm::sincronizar,
    { n ->
        vm.marcarLeida(n.id)
        // The notification is marked as read before the caller's callback runs, so opening a row
        // always clears its unread state even when the callback navigates away. The arguments
        // above are positional, so their order must match the parameter order of
        // NotificacionesAcciones.
        onAbrir(n)
    },
)

/**
 * Modal entry point: owns the view model wiring and hands a single state snapshot plus the
 * remembered actions to NotificacionesDialogContent, which holds no view model reference of its
 * own.
 */
@Composable
fun NotificacionesDialog(
    viewModel: NotificacionInboxViewModel,
    onDismiss: () -> Unit,
    onAbrir: (NotificacionResponse) -> Unit = {},
) {
    // ── Estado (punto único de lectura) ──────────────────────────────────────
    // Se lee UNA vez y se pasa como un único objeto a `NotificacionesDialogContent`.
    val uiState by viewModel.uiState.collectAsState()

    // Al abrir, sincronizar; al cerrar, limpiar lo cargado para el siguiente render.
    DisposableEffect(viewModel) {
        // Keyed on the view model instance, so a new instance disposes the old effect (running
        // limpiarRaices on it) and then syncs the new one.
        viewModel.sincronizar()
        // Runs when the dialog leaves composition, so the next time it opens it starts from the
        // sync above rather than from leftover loaded data.
        onDispose { viewModel.limpiarRaices() }
    }

    // Snapshot estable del lambda de navegación para los `remember`: `acciones` no se
    // recrea cuando cambia el callback, pero al dispararse lee siempre el lambda más reciente.
    val alAbrir = rememberUpdatedState(onAbrir)
    // ── Dispatch de acciones estables ────────────────────────────────────────
    // Acciones → referencias estables del VM, recordadas por instancia del VM.
    val acciones = remember(viewModel) { accionesDe(viewModel) { alAbrir.value(it) } }

    // onDismiss is passed straight through; closing the dialog is left to the caller, and the
    // DisposableEffect cleanup only runs once the caller stops composing it.
    NotificacionesDialogContent(uiState, acciones, onDismiss)
}

/**
 * Indexed by the month enum's ordinal in formatFecha, so January (ordinal 0) maps to "Enero" and
 * the list must keep exactly twelve entries in calendar order.
 */
private val MESES = listOf(
    "Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio",
    "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre",
)

/**
 * Fixed width handed to AppPopover for the floating panel.
 */
private val PopoverAncho = 420.dp

/**
 * Passed as maxHeight, so the panel may be shorter than this; the body below takes whatever height
 * is left after the header.
 */
private val PopoverAlto = 540.dp

/**
 * Bandeja como panel flotante anclado al botón de la campana.
 *
 * @param viewModel [NotificacionInboxViewModel] del panel.
 * @param onDismiss igual que [NotificacionesDialogContent].
 * @param onAbrir opcional: al tocar una notificación del inbox.
 * @param aLaIzquierda si el panel se abre a la izquierda del ícono.
 */
@Composable
fun NotificacionesPopover(
    viewModel: NotificacionInboxViewModel,
    onDismiss: () -> Unit,
    onAbrir: ((NotificacionResponse) -> Unit)? = {},
    aLaDerecha: Boolean = false,
    aLaIzquierda: Boolean = false,
) {
    // Popover entry point: same state collection as the modal, but it loads lazily and pauses
    // instead of syncing and clearing.
    val state by viewModel.uiState.collectAsState()

    // Unlike the modal, opening calls cargarSiHaceFalta and closing calls pausar; a new view model
    // instance triggers the pause on the old one before loading the new one.
    DisposableEffect(viewModel) {
        viewModel.cargarSiHaceFalta()
        onDispose { viewModel.pausar() }
    }

    // Para mantener el lambda que pasamos fresco adentro del remember.
    val alAbrir = rememberUpdatedState(onAbrir)
    // onAbrir is nullable here; when it is null, tapping a row still marks it read through
    // accionesDe, and the null-safe invoke skips the navigation.
    val acciones = remember(viewModel) {
        accionesDe(viewModel) { alAbrir.value?.invoke(it) }
    }

    // The two side flags are forwarded as given; the doc above only describes aLaIzquierda.
    AppPopover(
        onDismiss = onDismiss,
        width = PopoverAncho,
        maxHeight = PopoverAlto,
        aLaDerecha = aLaDerecha,
        aLaIzquierda = aLaIzquierda,
    ) {
        // The 20 dp padding applies to header and body together; fillMaxSize lets the weighted
        // body take the space left inside the popover's height.
        Column(modifier = Modifier.fillMaxSize().padding(20.dp)) {
            // Header siempre a ancho completo.
            Header(state = state, acciones = acciones)
            // Los bodies (loading, error, content) aplican manualmente su weight.
            when {
                // The spinner only replaces the body on a first load with no rows; a reload while
                // rows are present keeps the list visible.
                state.isLoading && state.notificaciones.isEmpty() ->
                    Column(
                        modifier = Modifier.weight(1f),
                        horizontalAlignment = Alignment.CenterHorizontally,
                        verticalArrangement = Arrangement.Center
                    ) {
                        IndeterminateSpinner(size = 32.dp)
                    }
                // Likewise, an error only takes over the body when there is nothing to show; with
                // rows already loaded the list stays and the error is not shown here.
                state.error != null && state.notificaciones.isEmpty() ->
                    EstadoError(
                        mensaje = state.error,
                        onReintentar = acciones.onReintentar,
                        modifier = Modifier.weight(1f),
                    )
                else ->
                    NotificacionesList(
                        state = state,
                        acciones = acciones,
                        modifier = Modifier.weight(1f),
                    )
            }
        }
    }

    // Drawn outside the AppPopover content, as its own dialog, and only when
    // mostrarConfirmarVaciar is true.
    ConfirmarVaciar(state = state, acciones = acciones)
}

/**
 * Bandeja presentada como modal centrado.
 *
 * @param state snapshot del [NotificacionInboxUiState].
 * @param acciones handlers compartidos.
 * @param onDismiss qué hacer al cerrar el dialog.
 */
@Composable
fun NotificacionesDialogContent(
    state: NotificacionInboxUiState,
    acciones: NotificacionesAcciones,
    onDismiss: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    val typography = AppTheme.typography
    // The modal caps its width at 460 dp; its body uses fixed heights instead of weights, since it
    // has no popover height to fill.
    AppDialog(
        onDismissRequest = onDismiss,
        maxWidth = 460.dp,
    ) {
        Column {
            Header(state = state, acciones = acciones)
            Spacer(Modifier.height(12.dp))
            when {
                // Spinner and error boxes get 280 dp while the list gets 420 dp, so the modal
                // grows once rows appear.
                state.isLoading && state.notificaciones.isEmpty() ->
                    Box(modifier = Modifier.fillMaxWidth().height(280.dp), contentAlignment = Alignment.Center) {
                        IndeterminateSpinner(size = 32.dp)
                    }
                state.error != null && state.notificaciones.isEmpty() ->
                    EstadoError(
                        mensaje = state.error,
                        onReintentar = acciones.onReintentar,
                        modifier = Modifier.fillMaxWidth().height(280.dp),
                    )
                else ->
                    NotificacionesList(
                        state = state,
                        acciones = acciones,
                        modifier = Modifier.fillMaxWidth().height(420.dp),
                    )
            }
        }
    }
    // Same confirmation dialog as the popover, composed after the modal so it stacks above it.
    ConfirmarVaciar(state = state, acciones = acciones)
}

/**
 * Self-contained panel with its own header row and body; in this file it is only rendered by the
 * preview below.
 */
@Composable
private fun NotificacionesPanel(
    state: NotificacionInboxUiState,
    acciones: NotificacionesAcciones,
    onDismiss: () -> Unit,
    modifier: Modifier,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Open state of the overflow menu, local to this panel and reset when it leaves composition.
    var menu by remember { mutableStateOf(false) }
    Column(
        modifier = modifier
            // F5 sincroniza desde cualquier foco dentro del panel
            .onPreviewKeyEvent { event ->
                if (event.type == KeyEventType.KeyDown && event.key == Key.F5) {
                    // Only KeyDown is handled, so a single press syncs once; returning true
                    // consumes the event so children never see F5.
                    acciones.onSincronizar()
                    true
                } else false
            },
    ) {
        // Cabecera
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 20.dp, top = 16.dp, end = 8.dp, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Column(modifier = Modifier.weight(1f)) {
                AppText("Notificaciones", style = ty.titleMedium, fontWeight = FontWeight.Bold)
                // For example noLeidas = 3 shows "3 sin leer", and 0 shows "Estás al día".
                val subtitulo = if (state.noLeidas > 0L) "${state.noLeidas} sin leer" else "Estás al día"
                AppText(subtitulo, style = ty.labelSmall, color = cs.onSurfaceVariant)
            }
            // The button is hidden rather than disabled when nothing is unread, and disabled while
            // isSubmitting is true.
            if (state.noLeidas > 0) {
                AppTextButton(
                    onClick = acciones.onMarcarTodas,
                    enabled = !state.isSubmitting,
                ) { AppText("Marcar todas") }
            }
            // ── Sincronizar ────────────────────────────────────────────────
            AppTooltip("Sincronizar (F5)") {
                // Sync is disabled while isLoading, so repeated clicks cannot stack loads from
                // this button; the F5 handler above has no such check.
                IconButton(onClick = acciones.onSincronizar, enabled = !state.isLoading) {
                    Icon(Icons.Default.Refresh, contentDescription = "Sincronizar", tint = cs.onSurfaceVariant)
                }
            }
            Box {
                AppTooltip("Más opciones") {
                    // Opening the menu is blocked while a submission is in progress, which also
                    // blocks reaching "Borrar historial".
                    IconButton(onClick = { menu = true }, enabled = !state.isSubmitting) {
                        Icon(Icons.Default.MoreVert, contentDescription = "Más", tint = cs.onSurfaceVariant)
                    }
                }
                // The option closes the menu before requesting the confirmation dialog, so the
                // menu never stays open behind it.
                AppDropdownMenu(
                    menu,
                    { menu = false },
                    listOf(
                        AppMenuOption(
                            label = "Borrar historial",
                            onClick = { menu = false; acciones.onPedirVaciar() },
                            icon = AppIcons.deleteOutline,
                        ),
                    ),
                )
            }
            AppTooltip("Cerrar (Esc)") {
                IconButton(onClick = onDismiss) {
                    Icon(Icons.Default.Close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
                }
            }
        }

        // Cuerpo
        Box(Modifier.weight(1f).fillMaxWidth()) {
            // Order matters: the loading check must come first, otherwise an empty list during the
            // first load would show the empty state instead of the spinner.
            when {
                state.isLoading && state.notificaciones.isEmpty() ->
                    AppCircularProgressIndicator(Modifier.align(Alignment.Center))
                // Reached when the list is empty and not loading; EstadoVacio switches between the
                // error and the plain empty look based on whether error is null.
                state.notificaciones.isEmpty() ->
                    EstadoVacio(
                        error = state.error,
                        onReintentar = acciones.onReintentar,
                        modifier = Modifier.align(Alignment.Center),
                    )
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(horizontal = 8.dp, vertical = 4.dp),
                    verticalArrangement = Arrangement.spacedBy(2.dp),
                ) {
                    // These items carry no key and no "load more" entry, unlike
                    // notificacionesPanelItems used by NotificacionesList.
                    items(state.notificaciones) { notificacion ->
                        FilaNotificacion(n = notificacion, acciones = acciones)
                    }
                }
            }
        }
    }
}

// ── Fila de notificación ─────────────────────────────────────────────────────

/**
 * Configuración visual de un tipo de notificación: ícono, color de acento y
 * etiqueta en español.
 */
internal data class TipoVisual(val icono: ImageVector, val etiqueta: String, val acento: Color)

/**
 * Maps every NotificacionTipo to its icon, label and accent color; the when has no else, so adding
 * a NotificacionTipo value forces a new branch here. LETAL and DESCONOCIDO share the generic
 * "Sistema" look.
 */
@Composable
internal fun tipoVisual(tipo: NotificacionTipo): TipoVisual {
    val cs = AppTheme.colorScheme
    return when (tipo) {
        NotificacionTipo.VENTA ->
            TipoVisual(AppIcons.receiptLong, "Venta", cs.primary)
        NotificacionTipo.CAJA_CERRADA ->
            TipoVisual(AppIcons.cashBox, "Caja cerrada", cs.tertiary)
        NotificacionTipo.STOCK_BAJO ->
            TipoVisual(AppIcons.inventory2, "Stock bajo", cs.error)
        NotificacionTipo.INICIO_SESION ->
            TipoVisual(AppIcons.person, "Inicio de sesión", cs.secondary)
        NotificacionTipo.CIERRE_SESION ->
            TipoVisual(AppIcons.person, "Cierre de sesión", cs.onSurfaceVariant)
        NotificacionTipo.BACKUP_EXITOSO ->
            TipoVisual(AppIcons.cloudUpload, "Backup exitoso", cs.primary)
        NotificacionTipo.BACKUP_FALLIDO ->
            TipoVisual(AppIcons.warning, "Backup fallido", cs.error)
        NotificacionTipo.RESTORE_EXITOSO ->
            TipoVisual(AppIcons.cloudDownload, "Restore exitoso", cs.primary)
        NotificacionTipo.RESTORE_FALLIDO ->
            TipoVisual(AppIcons.warning, "Restore fallido", cs.error)
        NotificacionTipo.NUEVO_DISPOSITIVO ->
            TipoVisual(AppIcons.phoneAndroid, "Nuevo dispositivo", cs.tertiary)
        NotificacionTipo.LETAL,
        NotificacionTipo.DESCONOCIDO ->
            TipoVisual(AppIcons.notifications, "Sistema", cs.onSurfaceVariant)
    }
}

// Confirmation dialog shown before clearing the inbox.
@Composable
private fun ConfirmarVaciar(state: NotificacionInboxUiState, acciones: NotificacionesAcciones) {
    // The theme is read before the early return so the composable reads the same values on every
    // pass, whichever branch follows.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Nothing is composed while the flag is false; the view model opens and closes this dialog
    // through mostrarConfirmarVaciar.
    if (!state.mostrarConfirmarVaciar) return
    // Dismissing by tapping outside or pressing back cancels, the same as the "Cancelar" button.
    AppDialog(onDismissRequest = acciones.onCancelarVaciar, maxWidth = 420.dp) {
        confirmarVaciarContent(ty, cs, acciones)
    }
}

// Draws one notification row: a tinted icon, the title, body and date,
// the hover actions and the unread dot.
@Composable
private fun FilaNotificacion(n: NotificacionResponse, acciones: NotificacionesAcciones) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val tipo = TipoNotificacion.desde(n.tipo)
    // tipo is a TipoNotificacion, so this resolves to the private overload that returns a Pair,
    // not the TipoVisual one; the pair is destructured as color first, icon second.
    val (color, icono) = tipoVisual(tipo)

    // Hover sobre la FILA completa con la utilidad del design system (`appHover`).
    val hoverInteraction = remember { MutableInteractionSource() }
    val hovered by hoverInteraction.collectIsHoveredAsState()

    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .appHover(interactionSource = hoverInteraction, shape = AppTheme.shapes.large)
            .clickable(interactionSource = hoverInteraction, indication = null) { acciones.onAbrir(n) }
            .padding(horizontal = 10.dp, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // Badge de ícono
        Box(
            Modifier.size(36.dp).clip(CircleShape).background(color.copy(alpha = 0.14f)),
            contentAlignment = Alignment.Center,
        ) { AppIcon(icono, null, Modifier.size(18.dp), tint = color) }

        Spacer(Modifier.width(12.dp))

        Column(Modifier.weight(1f)) {
            // Unread rows use a SemiBold title, so read state is visible even when the unread dot
            // is replaced by hover buttons.
            AppText(
                n.titulo, style = ty.bodyMedium, color = cs.onSurface,
                maxLines = 1, overflow = TextOverflow.Ellipsis,
                fontWeight = if (n.leida) FontWeight.Normal else FontWeight.SemiBold,
            )
            // Null and blank bodies are both skipped, so whitespace-only text does not leave an
            // empty line.
            if (!n.cuerpo.isNullOrBlank()) {
                AppText(
                    n.cuerpo, style = ty.bodySmall, color = cs.onSurfaceVariant,
                    maxLines = 2, overflow = TextOverflow.Ellipsis,
                )
            }
            // A missing date yields an empty string, and an unparseable one shows the raw text
            // (see formatFecha).
            AppText(
                formatFecha(n.fechaCreacion),
                modifier = Modifier.padding(top = 2.dp),
                style = ty.labelSmall, color = cs.onSurfaceVariant.copy(alpha = 0.7f),
            )
        }

        // The slot on the right shows the actions while hovered, otherwise the unread dot; a read
        // row that is not hovered leaves it empty.
        Spacer(Modifier.width(6.dp))
        // Slot derecho: botones de acción con hover; si no, punto de no leída.
        if (hovered) {
            Row {
                // The mark-as-read button only appears for unread rows; delete is always offered
                // while hovering.
                if (!n.leida) AppTooltip("Marcar como leída") {
                    IconButton(onClick = { acciones.onMarcarLeida(n.id) }) {
                        AppIcon(AppIcons.check, null, Modifier.size(16.dp), tint = cs.primary)
                    }
                }
                AppTooltip(text = "Eliminar") {
                    IconButton(onClick = { acciones.onEliminar(n.id) }) {
                        AppIcon(AppIcons.deleteOutline, null, Modifier.size(16.dp), tint = cs.error)
                    }
                }
            }
        } else if (!n.leida) {
            // The 6 dp top padding lines the dot up with the title, since the row aligns children
            // to the top.
            Box(Modifier.padding(top = 6.dp).size(8.dp).clip(CircleShape).background(cs.primary))
        }
    }
}

// Empty state of the notifications inbox: an icon, a title, a message and,
// on error, a retry button.

@Composable
private fun EstadoVacio(error: String?, onReintentar: () -> Unit, modifier: Modifier) {
    // Only whether error is null matters here; its text is never displayed, and a non-null error
    // switches icon, title, message and adds the retry button.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Column(
        modifier = modifier.padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(cs.surfaceContainerHigh),
            contentAlignment = Alignment.Center,
        ) {
            // The cloud-off icon shows when loading failed; the bell outline shows for a plain
            // empty inbox.
            AppIcon(
                if (error != null) AppIcons.cloudOff else AppIcons.notificationsNone,
                null,
                Modifier.size(28.dp),
                cs.onSurfaceVariant,
            )
        }
        Spacer(Modifier.height(12.dp))
        AppText(
            text = if (error != null) "No se pudieron cargar las notificaciones" else "No tienes notificaciones",
            style = ty.titleSmall,
            fontWeight = FontWeight.SemiBold,
            textAlign = TextAlign.Center,
        )
        AppText(
            text = if (error != null) "Revisa tu conexión e intenta de nuevo." else "Aquí verás avisos de ventas, caja, gastos y más.",
            style = ty.bodySmall,
            color = cs.onSurfaceVariant,
            textAlign = TextAlign.Center,
        )
        // Retry is offered only in the error case; an empty inbox offers no action.
        if (error != null) {
            Spacer(Modifier.height(12.dp))
            AppButton(onReintentar) {
                AppText("Reintentar")
            }
        }
    }
}

// Color de acento e icono que representan cada tipo de notificación.
@Composable
private fun tipoVisual(tipo: TipoNotificacion): Pair<Color, ImageVector> {
    // Exhaustive over the five TipoNotificacion values, so a new value forces a new branch; INFO
    // and EXITO share the primary color and differ only by icon.
    val cs = AppTheme.colorScheme
    return when (tipo) {
        TipoNotificacion.INFO -> cs.primary to AppIcons.info
        TipoNotificacion.ADVERTENCIA -> cs.tertiary to AppIcons.warning
        TipoNotificacion.ALERTA -> cs.error to AppIcons.errorOutline
        TipoNotificacion.EXITO -> cs.primary to AppIcons.checkCircle
        TipoNotificacion.COMUNICADO -> cs.secondary to AppIcons.campaign
    }
}

// Formatea una fecha ISO como "dd Mes, hh:mm"; si no se puede interpretar devuelve el texto original.
private fun formatFecha(iso: String?): String {
    // Null, empty or whitespace-only input gives an empty string rather than an exception.
    if (iso.isNullOrBlank()) return ""
    return try {
        // Only the text before the first '.' is parsed, which drops fractional seconds; day 5,
        // hour 9 and minute 7 come out as "05", "09" and "07", with the month name taken from
        // MESES and the year left out.
        val dt = LocalDateTime.parse(iso.substringBefore('.'))
        "${dt.day.toString().padStart(2, '0')} ${MESES[dt.month.ordinal]}, " +
            "${dt.hour.toString().padStart(2, '0')}:${dt.minute.toString().padStart(2, '0')}"
    } catch (e: Throwable) {
        // Any parse failure falls back to the raw input text, so a row still shows something.
        iso
    }
}

/**
 * Renders NotificacionesPanel with two sample rows, one unread and one read, at a fixed 360 x 480
 * dp size, using default-constructed actions.
 */
@Preview
@Composable
private fun NotificacionesDialogPreview() {
    TiendaAppSaaSTheme {
        // The sample types "INFO" and "ADVERTENCIA" go through TipoNotificacion.desde, so the
        // preview shows two different icon and color combinations.
        NotificacionesPanel(
            state = NotificacionInboxUiState(
                noLeidas = 2,
                notificaciones = listOf(
                    NotificacionResponse(1L, "", tipo = "INFO", titulo = "Nueva función", cuerpo = "Ya puedes personalizar tu plantilla.", leida = false),
                    NotificacionResponse(2L, "", tipo = "ADVERTENCIA", titulo = "Pago vencido", cuerpo = "Renueva tu suscripción.", leida = true),
                ),
            ),
            acciones = NotificacionesAcciones(),
            onDismiss = {},
            modifier = Modifier.size(360.dp, 480.dp),
        )
    }
}

@Composable
private fun syncButton(
    acciones: NotificacionesAcciones,
    state: NotificacionInboxUiState,
    cs: ColorScheme,
) {
    // Disabled during both the first load and a refresh, so a sync cannot be started while one is
    // running.
    AppIconButton(
        onClick = acciones.onSincronizar,
        enabled = !state.isLoading && !state.isRefreshing,
    ) {
        // While refreshing, the content swaps to a small spinner, so the disabled button also
        // shows progress.
        syncButtonContent(state, cs)
    }
}

@Composable
private fun moreOptionsIcon(cs: ColorScheme) {
    // Icon-only content; contentDescription gives it a spoken label.
    AppIcon(
        icon = AppIcons.moreVert,
        contentDescription = "Más opciones",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun moreOptionsButton(
    state: NotificacionInboxUiState,
    menu: MutableState<Boolean>,
    cs: ColorScheme,
) {
    // The menu can only open when there are rows to clear and no clearing (isVaciando) is running.
    AppIconButton(
        onClick = { setMenuOpen(menu, true) },
        enabled = state.notificaciones.isNotEmpty() && !state.isVaciando,
    ) {
        moreOptionsIcon(cs)
    }
}

/**
 * The menu is closed first, then the confirmation is requested, so only the dialog remains on
 * screen.
 */
private fun vaciarClick(acciones: NotificacionesAcciones, menu: MutableState<Boolean>) {
    setMenuOpen(menu, false)
    acciones.onPedirVaciar()
}

@Composable
private fun closeIcon(cs: ColorScheme) {
    // Close glyph in the muted onSurfaceVariant tint used by the other header icons.
    AppIcon(
        icon = AppIcons.close,
        contentDescription = "Cerrar",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun closeButton(
    onDismiss: () -> Unit,
    cs: ColorScheme,
) {
    // Calls the caller's onDismiss directly, with no view model step.
    AppIconButton(onClick = onDismiss) {
        closeIcon(cs)
    }
}

// Key of a notification item in the lazy list.
private fun notificacionKey(
    n: NotificacionResponse,
): Any = n.id

/**
 * Footer item for paging: a small spinner while cargandoMas is true, otherwise a text button that
 * asks for the next page.
 */
@Composable
private fun LazyItemScope.cargarMasItem(
    state: NotificacionInboxUiState,
    acciones: NotificacionesAcciones,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        if (state.cargandoMas) {
            AppCircularProgressIndicator(modifier = Modifier.size(20.dp))
        } else {
            AppTextButton(onClick = acciones.onCargarMas) {
                Text("Cargar más")
            }
        }
    }
}

// Rows of the notifications panel list, plus a "load more" item while more pages remain.
private fun LazyListScope.notificacionesPanelItems(
    state: NotificacionInboxUiState,
    acciones: NotificacionesAcciones,
) {
    // Keys come from the notification id, so rows keep their state across reloads; ids must be
    // unique within the list, since LazyColumn rejects duplicate keys.
    items(
        state.notificaciones,
        key = { it.id },
    ) { notificacion ->
        FilaNotificacion(
            n = notificacion,
            acciones = acciones,
        )
    }
    // The footer exists only while hayMas is true; its String key "mas" cannot collide with the
    // ids used as row keys.
    if (state.hayMas) {
        item(key = "mas") {
            AppButton(
                onClick = acciones.onCargarMas,
                modifier = Modifier.fillMaxWidth(),
            ) {
                // The label switches to "Cargando…" while a page is loading.
                AppText(text = if (state.cargandoMas) "Cargando…" else "Ver más")
            }
        }
    }
}

@Composable
private fun confirmarVaciarContent(
    ty: Typography,
    cs: ColorScheme,
    acciones: NotificacionesAcciones,
) {
    // Title, warning text and buttons are spaced by the design system's large gap inside the
    // standard dialog padding.
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = "Borrar historial",
            color = cs.onSurface,
            style = ty.titleLarge,
        )
        AppText(
            text = "Se eliminarán todas tus notificaciones de forma permanente. " +
                "Esta acción no se puede deshacer.",
            color = cs.onSurfaceVariant,
            style = ty.bodyMedium,
        )
        // spacedBy with Alignment.End packs both buttons at the right edge with a medium gap
        // between them.
        Row(
            horizontalArrangement = Arrangement.spacedBy(
                Dimens.spaceMedium,
                Alignment.End,
            ),
            modifier = Modifier.fillMaxWidth(),
        ) {
            AppTextButton(onClick = acciones.onCancelarVaciar) {
                AppText(text = "Cancelar")
            }
            // Only this button calls onVaciar; it is styled as destructive because the text above
            // states the deletion cannot be undone.
            AppButton(
                onClick = acciones.onVaciar,
                destructive = true,
            ) {
                AppText(text = "Borrar todo")
            }
        }
    }
}

// Action icon buttons (mark as read and delete) shown on each notification row.
@Composable
private fun FilaNotificacionAcciones(
    n: NotificacionResponse,
    acciones: NotificacionesAcciones,
    cs: ColorScheme
) {
    // The click lambda is remembered by acciones and n, so a new lambda is only made when the
    // actions object or the notification changes.
    AppIconButton(
        onClick = remember(acciones, n) { { acciones.onMarcarLeida(n.id) } }
    ) {
        AppIcon(
            icon = AppIcons.check,
            contentDescription = "Marcar como leída",
            modifier = Modifier.size(16.dp),
            tint = cs.primary
        )
    }
}

@Composable
private fun FilaNotificacionEliminar(
    n: NotificacionResponse,
    acciones: NotificacionesAcciones,
    cs: ColorScheme
) {
    // Same remembered-lambda pattern as the mark-read button, calling onEliminar with the row's
    // id.
    AppIconButton(
        onClick = remember(acciones, n) { { acciones.onEliminar(n.id) } }
    ) {
        AppIcon(
            icon = AppIcons.deleteOutline,
            contentDescription = "Eliminar",
            modifier = Modifier.size(16.dp),
            tint = cs.onSurfaceVariant
        )
    }
}

// Cabecera compartida por el popover y el modal: título, contador, "Marcar todas",
// sincronizar y el menú con "Borrar historial".
@Composable
private fun Header(state: NotificacionInboxUiState, acciones: NotificacionesAcciones) {
    // Shared header: the same controls in both presentations, with enablement rules taken from the
    // state flags.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A MutableState object, not a delegated var, so it can be passed to moreOptionsButton and
    // vaciarClick, which change it through setMenuOpen.
    val menu = remember { mutableStateOf(false) }
    Row(modifier = Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        Column(modifier = Modifier.weight(1f)) {
            AppText("Notificaciones", style = ty.titleMedium, fontWeight = FontWeight.Bold)
            // For example noLeidas = 2 shows "2 sin leer", and 0 shows "Estás al día".
            AppText(if (state.noLeidas > 0L) "${state.noLeidas} sin leer" else "Estás al día", style = ty.labelSmall, color = cs.onSurfaceVariant)
        }
        // Hidden when nothing is unread and disabled while isSubmitting, so the bulk action cannot
        // be sent twice.
        if (state.noLeidas > 0) {
            AppTextButton(onClick = acciones.onMarcarTodas, enabled = !state.isSubmitting) { AppText("Marcar todas") }
        }
        syncButton(acciones, state, cs)
        // The Box anchors the dropdown to the overflow button so the menu opens next to it.
        Box {
            moreOptionsButton(state, menu, cs)
            // Dismissing the menu only closes it; choosing the option goes through vaciarClick,
            // which also requests the confirmation.
            AppDropdownMenu(
                menu.value,
                { setMenuOpen(menu, false) },
                listOf(AppMenuOption(label = "Borrar historial", onClick = { vaciarClick(acciones, menu) }, icon = AppIcons.deleteOutline)),
            )
        }
    }
}

/**
 * Single write path for the menu flag, shared by the button, the dismiss handler and vaciarClick.
 */
private fun setMenuOpen(menu: MutableState<Boolean>, abierto: Boolean) {
    menu.value = abierto
}

@Composable
private fun syncButtonContent(state: NotificacionInboxUiState, cs: ColorScheme) {
    // The spinner is 18 dp, the same footprint as the icon it replaces, so the header layout does
    // not jump.
    if (state.isRefreshing) IndeterminateSpinner(size = 18.dp)
    else AppIcon(icon = AppIcons.refresh, contentDescription = "Sincronizar", tint = cs.onSurfaceVariant)
}

@Composable
private fun IndeterminateSpinner(size: androidx.compose.ui.unit.Dp) {
    // Thin wrapper that fixes the indicator to a square of the given size.
    AppCircularProgressIndicator(Modifier.size(size))
}

@Composable
private fun EstadoError(mensaje: String?, onReintentar: () -> Unit, modifier: Modifier) {
    // Centers the EstadoVacio content in whatever space the caller's modifier gives, such as 280
    // dp in the modal or the weighted body in the popover.
    Box(modifier, contentAlignment = Alignment.Center) {
        // mensaje is passed as error; callers only reach this when error is non-null, so the retry
        // variant is what shows.
        EstadoVacio(error = mensaje, onReintentar = onReintentar, modifier = Modifier)
    }
}

// Lista de notificaciones con "Ver más" mientras queden páginas.
@Composable
private fun NotificacionesList(state: NotificacionInboxUiState, acciones: NotificacionesAcciones, modifier: Modifier) {
    // The caller decides the size: the modal gives a fixed 420 dp height, the popover gives the
    // weighted remainder.
    LazyColumn(modifier = modifier, verticalArrangement = Arrangement.spacedBy(2.dp)) {
        notificacionesPanelItems(state, acciones)
    }
}
