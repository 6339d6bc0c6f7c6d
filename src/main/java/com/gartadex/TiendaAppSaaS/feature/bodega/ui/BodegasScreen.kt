/*
 * Renders the warehouse master-detail screen from the state that BodegasViewModel exposes, and
 * sends user intents back to it as method references. BodegasScreen bundles the view-model methods
 * into BodegasActions and PermisosBodega. It passes them to the stateless BodegasContent and
 * supplies BodegaPanel, which chooses the form or the detail view from panelMode. BodegasContent
 * handles the F5 and Escape keys, the no-permission screen, the header and a list area whose
 * branch depends on cargado, error, items and the filtered items. A confirmation dialog is shown
 * whenever state.confirmar is non-null, the backend response dialog is always composed, and the
 * previews build sample states with no-op actions.
 */
package com.gartadex.TiendaAppSaaS.feature.bodega.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.bodega.model.BodegaPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

/**
 * Pantalla (maestro-detalle) de Bodegas: buscador, recarga, tabla,
 * panel de detalle/acciones y formularios crear/editar.
 *
 * La lógica vive en [viewModel]; aquí solo se renderiza el
 * [BodegasUiState] y se reenvían [BodegasActions]. Las acciones por rol
 * se muestran según los flags de permisos de [viewModel].
 */
@Composable
internal fun BodegasScreen(viewModel: BodegasViewModel) {
    // collectAsState recomposes the screen each time uiState emits, so every child below reads one
    // consistent snapshot of BodegasUiState.
    val state by viewModel.uiState.collectAsState()
    // Keyed on viewModel, so the actions bundle is built once per view-model instance instead of
    // on every recomposition. escapePanel first tries atras() and calls cerrarPanel() only when
    // atras() returns false, so Escape steps back one level before it closes the panel.
    val actions = remember(viewModel) {
        BodegasActions(
            updateBusqueda = viewModel::updateBusqueda,
            limpiarBusqueda = viewModel::limpiarBusqueda,
            refresh = viewModel::refresh,
            abrirBodega = viewModel::seleccionar,
            nuevaBodega = viewModel::abrirCrear,
            refreshPanel = viewModel::refreshPanel,
            escapePanel = { if (!viewModel.atras()) viewModel.cerrarPanel() },
        )
    }
    // Permisos de edición/eliminación tomados del ViewModel.
    val permisos = PermisosBodega(editar = viewModel.puedeEditar, eliminar = viewModel.puedeEliminar)
    // The panel lambda captures this composition's state and permisos. BodegasContent invokes it
    // only while panelMode is not NONE, so BodegaPanel never has to handle the closed case.
    BodegasContent(
        state, actions, viewModel.puedeCrear,
        panel = { modifier -> BodegaPanel(viewModel, state, permisos, modifier) },
    )
    // enviando is true while accionEnCursoId is non-null, and the dialog uses it to block
    // dismissal and its buttons until the action finishes.
    state.confirmar?.let { confirmar ->
        ConfirmarBodegaDialog(
            state = confirmar,
            enviando = state.accionEnCursoId != null,
            onConfirmar = viewModel::confirmar,
            onDismiss = viewModel::cerrarConfirmar,
        )
    }
    // Diálogo con la respuesta del backend.
    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo,
    )
    // Carga bajo demanda al mostrarse la sección.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
}

/**
 * Chooses the right-hand panel body from panelMode and adapts view-model methods into the callback
 * bundles the panels expect.
 */
@Composable
private fun BodegaPanel(
    viewModel: BodegasViewModel,
    state: BodegasUiState,
    permisos: PermisosBodega,
    modifier: Modifier,
) {
    // CREAR and EDITAR share one form. Every other mode falls to the detail view. Detail actions
    // that need an id read selectedId from the state captured here and do nothing when it is null.
    when (state.panelMode) {
        // Cancel goes through atras() and ignores its Boolean result, unlike Escape in
        // BodegasScreen, which falls back to cerrarPanel() when atras() returns false.
        BodegaPanelMode.CREAR, BodegaPanelMode.EDITAR -> BodegaFormPanel(
            state,
            BodegaFormCallbacks(
                onUpdate = viewModel::updateForm,
                onGuardar = viewModel::guardar,
                onCancelar = { viewModel.atras() },
            ),
            modifier,
        )
        else -> BodegaDetalleContent(
            state,
            BodegaDetalleCallbacks(
                onCerrar = viewModel::cerrarPanel,
                onRecargar = viewModel::refreshPanel,
                onEditar = { state.selectedId?.let(viewModel::abrirEditar) },
                onMarcarPrincipal = { state.selectedId?.let(viewModel::marcarPrincipal) },
                onActivar = { state.selectedId?.let(viewModel::activar) },
                onDesactivar = { state.selectedId?.let(viewModel::pedirDesactivar) },
                onEliminar = { state.selectedId?.let(viewModel::pedirEliminar) },
            ),
            permisos,
            modifier,
        )
    }
}

/**
 * Contenido stateless de la pantalla (listado + header). El panel de detalle/
 * formulario se inyecta por [panel].
 */
@Composable
internal fun BodegasContent(
    state: BodegasUiState,
    actions: BodegasActions,
    puedeCrear: Boolean,
    panel: @Composable (Modifier) -> Unit = {},
) {
    // Focus is requested once on first composition so the surface receives key events without a
    // click. Because onPreviewKeyEvent runs on ancestors before the focused child, F5 and Escape
    // still reach this handler while the search field has focus.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }
    // Any mode other than NONE counts as open. This drives both Escape handling and whether the
    // panel column is laid out.
    val panelAbierto = state.panelMode != BodegaPanelMode.NONE
    AppSurface(
        color = AppTheme.colorScheme.background,
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                when {
                    // F5 is consumed on both KeyDown and KeyUp, but refresh runs only on KeyDown,
                    // so one press triggers one refresh and neither event reaches children.
                    event.key == Key.F5 -> {
                        if (event.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }

                    // Escape is consumed only while a panel is open. With no panel it returns
                    // false, so the event continues to other handlers.
                    event.key == Key.Escape && panelAbierto -> {
                        if (event.type == KeyEventType.KeyDown) actions.escapePanel()
                        true
                    }

                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable(),
    ) {
        // Without view permission, the content lambda returns early, so the header, list and panel
        // are never composed.
        if (state.sinPermiso) {
            StateViewContent(
                icon = AppIcons.lock,
                iconTint = AppTheme.colorScheme.error,
                title = "Acceso restringido",
                description = "No tienes el permiso necesario para ver las bodegas.",
                modifier = Modifier.fillMaxSize(),
            )
            return@AppSurface
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    end = Dimens.spaceExtraLarge,
                    bottom = Dimens.spaceExtraLarge,
                ),
        ) {
            Header(state = state, actions = actions, puedeCrear = puedeCrear)
            BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The panel takes 45% of the available width, clamped to the detail min/max
                // dimensions. For example, 1000dp gives 450dp before clamping, and that value is
                // then raised or lowered into the allowed range.
                val anchoDetalle = (maxWidth * 0.45f)
                    .coerceIn(Dimens.ventasDetalleMinWidth, Dimens.ventasDetalleMaxWidth)
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    verticalAlignment = Alignment.Top,
                ) {
                    // The list card has weight 1f, so it takes whatever width remains after the
                    // fixed-width panel and the spacing.
                    AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            Listado(state, actions, puedeCrear)
                        }
                    }
                    if (panelAbierto) {
                        // The panel receives a modifier with the computed fixed width and full
                        // height, and it must apply that modifier for the layout to hold.
                        panel(Modifier.width(anchoDetalle).fillMaxHeight())
                    }
                }
            }
        }
    }
}

@Composable
private fun Header(state: BodegasUiState, actions: BodegasActions, puedeCrear: Boolean) {
    // Title, search field, refresh button and the optional create button share one row. The title
    // has weight 1f and ellipsizes, so it shrinks first when space runs out.
    val colors = AppTheme.colorScheme
    Column(
        modifier = Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = "Bodegas",
                modifier = Modifier.weight(1f),
                color = colors.onSurface,
                fontWeight = FontWeight.Bold,
                style = AppTheme.typography.headlineMedium,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Each keystroke goes to updateBusqueda. The list itself reads state.itemsFiltrados,
            // so filtering happens in the state and not here.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                placeholder = "Buscar",
                leadingIcon = {
                    AppIcon(
                        imageVector = AppIcons.search,
                        contentDescription = null,
                        tint = colors.onSurfaceVariant,
                    )
                },
                modifier = Modifier.width(Dimens.ventasSearchWidth),
            )
            // Refresh is disabled while any load is running, which avoids stacking requests from
            // the button. F5 is not gated this way.
            AppToolbarButton(
                icon = AppIcons.refresh,
                description = "Recargar",
                enabled = !state.isLoading,
                onClick = actions.refresh,
            )
            if (puedeCrear) { // "Nueva bodega" solo con permiso de crear
                AppButton(onClick = actions.nuevaBodega) { AppText("+ Nueva bodega") }
            }
        }
        // Progreso de recarga con datos ya cargados.
        if (state.cargado && state.isLoading) {
            // Shown only on reloads. The first load has cargado false and uses the shimmer in
            // Listado instead.
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Picks the list body by checking its conditions in order: a first-load error, a first load in
 * progress, no items at all, no filter matches, and otherwise the table. An error after data has
 * loaded shows the banner above whichever branch applies.
 */
@Composable
private fun ColumnScope.Listado(
    state: BodegasUiState,
    actions: BodegasActions,
    puedeCrear: Boolean,
) {
    // Refresco fallido con datos ya cargados: banner inline con acción
    // de reintento.
    if (state.cargado && state.error != null) {
        // Reached only when data is already loaded, so the retry banner sits above the existing
        // table and does not replace it.
        ErrorSeccionView(
            message = state.error,
            onRetry = actions.refresh,
            isLoading = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    // Any open panel makes both the shimmer and the table compact, matching the narrower width
    // that remains beside the panel.
    val compacta = state.panelMode != BodegaPanelMode.NONE
    val filtrados = state.itemsFiltrados
    when {
        // With no data yet and an error, a full-screen error with retry replaces the shimmer,
        // because this branch is checked first.
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error,
            onRefresh = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )

        // Ten placeholder rows with an avatar column, shaped like the compact or full table.
        !state.cargado -> ShimmerTabla(
            10,
            columnas = columnasShimmerBodega(compacta),
            modifier = Modifier.fillMaxSize(),
            inicio = InicioFilaShimmer.AVATAR,
        )

        // An empty item list is checked before the filter, so an empty store shows the
        // registration message whatever the search text. The create button appears only with
        // create permission.
        state.items.isEmpty() -> EmptyStateView(
            icon = AppIcons.warehouse,
            title = "No hay bodegas registradas",
            description = "Registra una bodega para gestionar tus almacenes y ubicaciones.",
            primaryButtonText = if (puedeCrear) "Registrar bodega" else null,
            onPrimaryClick = if (puedeCrear) actions.nuevaBodega else null,
            modifier = Modifier.fillMaxSize(),
        )

        // Items exist but none match. The message shows the trimmed search text, and the button
        // clears the search.
        filtrados.isEmpty() -> EmptyStateView(
            icon = AppIcons.warehouse,
            title = "Sin resultados",
            description = "No hay bodegas que coincidan con \"${state.busqueda.trim()}\".",
            primaryButtonText = "Limpiar búsqueda",
            onPrimaryClick = actions.limpiarBusqueda,
            modifier = Modifier.fillMaxSize(),
        )

        else -> RecargaListaBox(
            recargando = state.isLoading,
            modifier = Modifier.weight(1f),
        ) {
            // RecargaListaBox gets weight 1f so the table fills the rest of the card below any
            // error banner. A row click forwards only the bodega id.
            BodegasTabla(
                items = filtrados,
                selectedId = state.selectedId,
                compacta = compacta,
                onItemClick = { actions.abrirBodega(it.id) },
                modifier = Modifier.fillMaxSize(),
            )
        }
    }
}

/**
 * Confirmation dialog for deleting or deactivating a bodega. While enviando is true, every way of
 * closing the dialog or pressing its buttons is disabled.
 */
@Composable
private fun ConfirmarBodegaDialog(
    state: ConfirmarBodegaState,
    enviando: Boolean,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = AppTheme.colorScheme
    // Any action other than ELIMINAR is worded as a deactivation.
    val eliminar = state.accion == AccionBodega.ELIMINAR
    // All three dismissal paths (outside tap, back press and the dismiss request) are blocked
    // while enviando is true, so the dialog stays open until the view model clears confirmar or
    // accionEnCursoId.
    AppDialog(
        onDismissRequest = { if (!enviando) onDismiss() },
        dismissOnBackPress = !enviando,
        dismissOnClickOutside = !enviando,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(
                text = if (eliminar) "Eliminar bodega" else "Desactivar bodega",
                style = AppTheme.typography.titleLarge,
                color = colors.onSurface,
            )
            AppText(
                text = if (eliminar) {
                    "¿Eliminar esta bodega? Esta acción no se puede deshacer."
                } else {
                    "¿Desactivar esta bodega? No podrás registrar movimientos en ella."
                },
                style = AppTheme.typography.bodyMedium,
                color = colors.onSurfaceVariant,
            )
            AppText(
                text = if (eliminar) {
                    "Si la bodega tiene existencias, primero debes trasladar el " +
                        "inventario a otra bodega."
                } else {
                    "Si tiene existencias, primero traslada el inventario a otra bodega."
                },
                style = AppTheme.typography.bodyMedium,
                color = colors.onSurfaceVariant,
            )
            // An error from a failed attempt stays inside the dialog, so the user can retry or
            // cancel without losing context.
            state.error?.let { msg ->
                AppText(
                    text = msg,
                    style = AppTheme.typography.bodySmall,
                    color = colors.error,
                )
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel calls onDismiss directly, but it is disabled while sending, which matches
                // the blocked outside-tap and back-press dismissal.
                AppTextButton(onClick = onDismiss, enabled = !enviando) { AppText("Cancelar") }
                AppButton(
                    onClick = onConfirmar,
                    enabled = !enviando,
                    destructive = true,
                ) {
                    // While sending, an 18dp spinner replaces the label, so the button keeps its
                    // place and cannot be pressed again.
                    if (enviando) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(18.dp),
                            color = colors.onError,
                            strokeWidth = Dimens.progressStroke,
                        )
                    } else {
                        AppText(if (eliminar) "Eliminar" else "Desactivar")
                    }
                }
            }
        }
    }
}

/**
 * Sample state with item 1 selected in DETALLE mode, so the panel is open in the first preview.
 */
private fun bodegasEstadoEjemplo() = BodegasUiState(
    items = bodegasEjemplo(),
    cargado = true,
    selectedId = 1L,
    panelMode = BodegaPanelMode.DETALLE,
    detalle = bodegaDetalleEjemplo(),
)

/**
 * Shows the open detail panel beside the list. The panel gets its own fresh sample state and full
 * permissions so every action is visible.
 */
@Preview(name = "Bodegas", widthDp = 1280, heightDp = 800)
@Composable
private fun BodegasPreview() {
    TiendaAppSaaSTheme {
        BodegasContent(
            bodegasEstadoEjemplo(),
            BodegasActions(
                updateBusqueda = {},
                limpiarBusqueda = {},
                refresh = {},
                abrirBodega = {},
                nuevaBodega = {},
                refreshPanel = {},
                escapePanel = {},
            ),
            puedeCrear = true,
            panel = { modifier ->
                BodegaDetalleContent(
                    state = bodegasEstadoEjemplo(),
                    callbacks = BodegaDetalleCallbacks(
                        onCerrar = {},
                        onRecargar = {},
                        onEditar = {},
                        onMarcarPrincipal = {},
                        onActivar = {},
                        onDesactivar = {},
                        onEliminar = {},
                    ),
                    permisos = PermisosBodega(editar = true, eliminar = true),
                    modifier = modifier,
                )
            },
        )
    }
}

/**
 * Dark theme without a panel argument. The panel parameter defaults to an empty lambda, so nothing
 * is drawn beside the list even if a panel mode were set.
 */
@Preview(name = "Bodegas sin panel oscuro", widthDp = 1280, heightDp = 800)
@Composable
private fun BodegasSinPanelPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        BodegasContent(
            BodegasUiState(items = bodegasEjemplo(), cargado = true),
            BodegasActions(
                updateBusqueda = {},
                limpiarBusqueda = {},
                refresh = {},
                abrirBodega = {},
                nuevaBodega = {},
                refreshPanel = {},
                escapePanel = {},
            ),
            puedeCrear = true,
        )
    }
}

/**
 * Loaded state that relies on the BodegasUiState defaults for its items, showing the
 * empty-registry branch with the create button.
 */
@Preview(name = "Bodegas vacío", widthDp = 1280, heightDp = 600)
@Composable
private fun BodegasVaciasPreview() {
    TiendaAppSaaSTheme {
        BodegasContent(
            BodegasUiState(cargado = true),
            BodegasActions(
                updateBusqueda = {},
                limpiarBusqueda = {},
                refresh = {},
                abrirBodega = {},
                nuevaBodega = {},
                refreshPanel = {},
                escapePanel = {},
            ),
            puedeCrear = true,
        )
    }
}
