/*
 * Renders the product-property admin screen: a header with search, refresh, create and type
 * filters, a list card, and an optional side panel for creating, editing or viewing one property.
 * PropiedadesScreen collects the view model's uiState, binds view-model methods into a
 * PropiedadesActions bundle, and hands both to the stateless PropiedadesContent, which previews
 * also drive with sample data. The side panel reaches the content as a slot built by
 * PropiedadesPanelHost. That host gets the State holder itself, so its callbacks read the
 * selection when clicked. Dialogs for permanent deletion, property-in-use, denied permission and
 * backend responses sit on top, each driven by its own state field. The first load starts from a
 * LaunchedEffect keyed on the view model.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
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
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.ProductoUsandoPropiedadResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadOpcionResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.PropiedadPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.DialogResponseBackend
import com.gartadex.TiendaAppSaaS.ui.common.components.dialogs.PermisoDenegadoDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.EmptyStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.RecargaListaBox
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.InicioFilaShimmer
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerTabla

/**
 * Both flags are true, so previews render the create button and every management action.
 */
internal val permisosPreview = PropiedadFilaPermisos(
    gestionar = true,
    eliminarFisico = true,
)

@Composable
fun PropiedadesScreen(
    viewModel: PropiedadProductoViewModel
) {
    // Reading uiState.value during composition recomposes the screen on every emission. The State
    // object itself also goes to the panel host so its click handlers can read the latest value
    // later.
    val uiState = viewModel.uiState.collectAsState()
    // Not remembered: the permission pair is rebuilt from the view model's two flags on every
    // recomposition, so it follows any change in them.
    val permisos = PropiedadFilaPermisos(
        gestionar = viewModel.puedeGestionar,
        eliminarFisico = viewModel.puedeEliminarFisico,
    )

    // Actions are rebuilt only when the view model instance changes
    val actions = remember(viewModel) {
        // Each entry is a method reference bound to this viewModel instance. Keying remember on it
        // hands the same bundle to the content until a different view model arrives. escape maps
        // to atras, which the form panel's cancel also uses.
        PropiedadesActions(
            updateBusqueda = viewModel::updateBusqueda,
            limpiarBusqueda = viewModel::limpiarBusqueda,
            setFiltroTipo = viewModel::setFiltroTipo,
            refresh = viewModel::refresh,
            refreshPanel = viewModel::refreshPanel,
            nueva = viewModel::abrirCrear,
            abrir = viewModel::abrirDetalle,
            editar = viewModel::abrirEditar,
            desactivar = viewModel::desactivar,
            reactivar = viewModel::reactivar,
            eliminarFisico = viewModel::pedirEliminarFisico,
            escape = viewModel::atras
        )
    }

    // The trailing lambda is the panel slot. PropiedadesContentBox only calls it while a panel
    // mode is open, passing a modifier with the computed panel width and full height.
    PropiedadesContent(
        uiState.value,
        actions,
        permisos
    ) { modifier ->
        PropiedadesPanelHost(
            viewModel = viewModel,
            state = uiState,
            permisos = permisos,
            modifier = modifier
        )
    }

    // Copied to a local so the null check smart-casts it and the dialog reads one consistent
    // snapshot of the pending deletion.
    val confirmarEliminarFisico = uiState.value.confirmarEliminarFisico
    if (confirmarEliminarFisico != null) {
        // The dialog stays composed as long as confirmarEliminarFisico is non-null. Its progress
        // flag and inline error come from the same state, so a failed attempt keeps the dialog
        // open with the message shown.
        EliminarFisicoDialog(
            nombre = confirmarEliminarFisico.nombre,
            enviando = uiState.value.eliminandoFisico,
            error = uiState.value.eliminarFisicoError,
            onConfirmar = viewModel::confirmarEliminarFisico,
            onDismiss = viewModel::cerrarEliminarFisico
        )
    }

    val enUso = uiState.value.enUso
    if (enUso != null) {
        PropiedadEnUsoDialog(
            enUso = enUso,
            onDismiss = viewModel::cerrarEnUso
        )
    }

    // Always composed; the visible flag decides whether anything is drawn.
    PermisoDenegadoDialog(
        visible = uiState.value.mostrarPermisoDenegado,
        onDismiss = viewModel::cerrarPermisoDenegado
    )

    // Driven by viewModel.dialogState rather than by uiState, so backend response dialogs follow
    // their own state holder.
    DialogResponseBackend(
        dialogState = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )

    // Runs once when the screen enters composition, and again only if a different view model
    // instance is passed in.
    LaunchedEffect(viewModel) {
        viewModel.cargarSiEsNecesario()
    }
}

/**
 * Stateless entry point used by both the live screen and the previews. The default empty panel
 * lambda means callers that omit it get a blank panel area when a panel mode is open.
 */
@Composable
fun PropiedadesContent(
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
    panel: @Composable (Modifier) -> Unit = {}
) {
    // The surface asks for focus once on first composition so its key handler receives F5 and
    // Escape without a click first.
    val focus = remember { FocusRequester() }
    // runCatching absorbs the exception requestFocus throws if the requester is not attached yet,
    // so a failed request only leaves the screen unfocused.
    LaunchedEffect(Unit) { runCatching { focus.requestFocus() } }
    
    // Any mode other than NONE counts as open: it shows the side panel, compacts the list and
    // enables Escape.
    val abierto = state.panelMode != PropiedadPanelMode.NONE
    
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            // F5 refreshes; Escape is only consumed while a panel is open.
            .onPreviewKeyEvent { event ->
                when {
                    // Returning true for both key down and key up consumes the whole F5 press. The
                    // refresh runs only on KeyDown, so one press gives one refresh. Being a
                    // preview handler, it sees the key before focused children such as the search
                    // field.
                    event.key == Key.F5 -> {
                        if (event.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    // When no panel is open this branch doesn't match, so Escape falls through as
                    // unhandled and stays available to children and other handlers.
                    event.key == Key.Escape && abierto -> {
                        if (event.type == KeyEventType.KeyDown) actions.escape()
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focus)
            .focusable(),
        color = AppTheme.colorScheme.background
    ) {
        Column(
            modifier = Modifier.fillMaxSize()
        ) {
            propiedadesContentBody(state, actions, permisos, abierto, panel)
        }
    }
}

// Screen header: title, search field, refresh and create actions, and type filter chips.
@Composable
private fun Header(
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
) {
    val cs = AppTheme.colorScheme
    Column(
        Modifier.fillMaxWidth().padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                "Propiedades de producto",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = AppTheme.typography.headlineMedium,
            )
            // Each keystroke goes straight to updateBusqueda. The list below filters through
            // state.itemsFiltrados, not in this composable.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                placeholder = "Buscar propiedad…",
                leadingIcon = {
                    Icon(AppIcons.search, contentDescription = null, tint = cs.onSurfaceVariant)
                },
                modifier = Modifier.width(Dimens.ventasSearchWidth),
            )
            // The toolbar button is disabled while isLoading is set. The F5 shortcut above calls
            // the same refresh without checking this flag.
            AppToolbarButton(
                icon = AppIcons.refresh,
                description = "Recargar",
                onClick = actions.refresh,
                enabled = !state.isLoading,
            )
            // Without gestionar permission the create button isn't composed at all, rather than
            // shown disabled.
            if (permisos.gestionar) {
                AppButton(
                    onClick = actions.nueva,
                ) {
                    AppText("Nueva propiedad")
                }
            }
        }

        // Chips depend on the unfiltered items, so they stay visible when the current filter
        // matches nothing and the user can still change it.
        if (state.items.isNotEmpty()) {
            PropiedadTipoFiltroChips(
                seleccion = state.filtroTipo,
                onSelect = actions.setFiltroTipo,
            )
        }
    }
}

@Composable
private fun ColumnScope.Listado(
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
) {
    // With data already loaded, a refresh error is shown as a banner above the list
    if (state.cargado && state.error != null) {
        // This banner is composed above the when block. It only appears together with the list or
        // empty views, because the not-loaded error case shows a full-screen error instead.
        ErrorSeccionView(
            mensaje = state.error,
            onReintentar = actions.refresh,
            cargando = state.isLoading,
            modifier = Modifier.padding(horizontal = Dimens.spaceMedium),
        )
    }
    // Same open-panel test as in PropiedadesContent. It narrows both the shimmer columns and the
    // table while the side panel takes width.
    val compacta = state.panelMode != PropiedadPanelMode.NONE
    val filtrados = state.itemsFiltrados

    // Branch order matters. With cargado=false and an error, the full error view shows. With
    // cargado=false and no error, a 10-row shimmer shows. Once loaded with no items, the empty
    // view offers creation only to users with gestionar. Items present but none left by the filter
    // show the clear-search view. Otherwise the table shows.
    when {
        !state.cargado && state.error != null -> ErrorStateView(
            description = state.error, onRefresh = actions.refresh, modifier = Modifier.fillMaxSize(),
        )
        !state.cargado -> ShimmerTabla(
            filasMaximas = 10, columnas = columnasShimmerPropiedad(compacta), inicio = InicioFilaShimmer.MINIATURA,
            modifier = Modifier.fillMaxSize(),
        )
        state.items.isEmpty() -> EmptyStateView(
            icon = AppIcons.tune,
            title = "Aún no hay propiedades",
            description = "Crea atributos como Talla, Color o Sabor para tus productos.",
            primaryButtonText = if (permisos.gestionar) "Crear propiedad" else null,
            onPrimaryClick = if (permisos.gestionar) actions.nueva else null,
            modifier = Modifier.fillMaxSize(),
        )
        filtrados.isEmpty() -> EmptyStateView(
            icon = AppIcons.tune,
            title = "Sin resultados",
            description = "Ninguna propiedad coincide con la búsqueda o el filtro.",
            primaryButtonText = "Limpiar búsqueda",
            onPrimaryClick = actions.limpiarBusqueda,
            modifier = Modifier.fillMaxSize(),
        )
        else -> {
            // The weight gives the table all height left after the optional banner, which keeps
            // the count line pinned to the bottom of the card. recargando covers an in-progress
            // reload while the old rows stay visible.
            RecargaListaBox(
                recargando = state.isLoading,
                modifier = Modifier.weight(1f),
            ) {
                listadoBody(filtrados, state, compacta, permisos, actions, this)
            }
            // The count uses state.items, not the filtered list. With 5 properties and a search
            // matching 2, it still reads "5 propiedades registradas".
            AppText(
                text = "${state.items.size} propiedades registradas",
                modifier = Modifier.padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                color = AppTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = AppTheme.typography.labelMedium,
            )
        }
    }
}

// ── Guards destructivos ────────────────────────────────────────────────────────
@Composable
private fun EliminarFisicoDialog(
    nombre: String,
    enviando: Boolean,
    error: String?,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // While enviando is true, both the dismiss request and outside clicks are ignored, and the
    // content disables both buttons, so the dialog can't close or resubmit mid-request.
    AppDialog(
        onDismissRequest = { if (!enviando) onDismiss() },
        maxWidth = 480.dp,
        dismissOnClickOutside = !enviando,
    ) {
        EliminarFisicoDialogContent(cs, nombre, error, enviando, onConfirmar, onDismiss)
    }
}

@Composable
private fun PropiedadEnUsoDialog(
    enUso: PropiedadEnUso,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Unlike the deletion dialog, nothing is in flight here, so it dismisses on any outside click
    // or back request.
    AppDialog(onDismissRequest = onDismiss, maxWidth = 520.dp) {
        PropiedadEnUsoDialogContent(enUso, ty, cs, onDismiss)
    }
}

/**
 * Sample data with one property for each tipoDato string used here. LISTA has three options
 * ordered 0 to 2, NUMERO carries a unit, and one TEXTO entry has estado = false to show an
 * inactive row.
 */
internal fun propiedadesEjemplo(): List<PropiedadProductoResponse> {
    return listOf(
        PropiedadProductoResponse(
            id = 1,
            nombre = "TALLA",
            tipoDato = "LISTA",
            esFiltrable = true,
            estado = true,
            opciones = listOf(
                PropiedadOpcionResponse(id = 1, propiedadId = 1L, valor = "S", orden = 0),
                PropiedadOpcionResponse(id = 2, propiedadId = 1L, valor = "M", orden = 1),
                PropiedadOpcionResponse(id = 3, propiedadId = 1L, valor = "L", orden = 2),
            ),
        ),
        PropiedadProductoResponse(
            id = 2,
            nombre = "PESO",
            tipoDato = "NUMERO",
            unidadMedida = "kg",
            estado = true,
        ),
        PropiedadProductoResponse(
            id = 3,
            nombre = "ORGÁNICO",
            tipoDato = "BOOLEANO",
            estado = true,
        ),
        PropiedadProductoResponse(
            id = 4,
            nombre = "COLOR",
            tipoDato = "COLOR",
            estado = true,
        ),
        PropiedadProductoResponse(
            id = 5,
            nombre = "MATERIAL",
            tipoDato = "TEXTO",
            estado = false,
        ),
    )
}

/**
 * No panel lambda is passed, so any open panel area renders empty. selectedId = 1 marks the TALLA
 * row as selected.
 */
@Preview(name = "Propiedades con detalle", widthDp = 1280, heightDp = 800)
@Composable
private fun PropiedadesPreview() {
    TiendaAppSaaSTheme {
        PropiedadesContent(
            state = PropiedadesUiState(
                isLoading = false,
                cargado = true,
                items = propiedadesEjemplo(),
                selectedId = 1,
            ),
            actions = PropiedadesActions(),
            permisos = permisosPreview,
        )
    }
}

/**
 * panelMode CREAR makes abierto true, so the list switches to compact columns beside an empty
 * panel-width area, because the default slot draws nothing.
 */
@Preview(name = "Nueva propiedad oscuro", widthDp = 1280, heightDp = 900)
@Composable
private fun PropiedadesCrearPreview() {
    TiendaAppSaaSTheme(mode = ThemeMode.DARK) {
        PropiedadesContent(
            state = PropiedadesUiState(
                isLoading = false,
                cargado = true,
                items = propiedadesEjemplo(),
                panelMode = PropiedadPanelMode.CREAR,
            ),
            actions = PropiedadesActions(),
            permisos = permisosPreview,
        )
    }
}

/**
 * The panel lambda builds PropiedadFormPanel from a fresh state holding only the EDITAR mode, so
 * the form shows that state's default values rather than TALLA's, with no-op callbacks.
 */
@Preview(name = "Editar propiedad", widthDp = 1280, heightDp = 900)
@Composable
private fun PropiedadesEditarPreview() {
    TiendaAppSaaSTheme {
        PropiedadesContent(
            state = PropiedadesUiState(cargado = true, items = propiedadesEjemplo(), panelMode = PropiedadPanelMode.EDITAR, selectedId = 1),
            actions = PropiedadesActions(),
            permisos = permisosPreview,
            panel = { m -> PropiedadFormPanel(PropiedadesUiState(panelMode = PropiedadPanelMode.EDITAR), PropiedadFormCallbacks(), m) },
        )
    }
}

/**
 * Reads the holder's current value, so callers get the state at the moment they run, not at the
 * last composition.
 */
private fun propiedadesScreenState(state: State<PropiedadesUiState>): PropiedadesUiState {
    return state.value
}

/**
 * Called from detail-panel click handlers. Because it receives the State holder, it acts on
 * whichever property is selected at click time, and it does nothing when no selection exists. The
 * three helpers below follow the same pattern.
 */
private fun abrirEditarSeleccionada(viewModel: PropiedadProductoViewModel, state: State<PropiedadesUiState>) {
    val selectedId = propiedadesScreenState(state).selectedId
    if (selectedId != null) {
        viewModel.abrirEditar(selectedId)
    }
}

private fun desactivarSeleccionada(viewModel: PropiedadProductoViewModel, state: State<PropiedadesUiState>) {
    val selectedId = propiedadesScreenState(state).selectedId
    if (selectedId != null) {
        viewModel.desactivar(selectedId)
    }
}

private fun reactivarSeleccionada(viewModel: PropiedadProductoViewModel, state: State<PropiedadesUiState>) {
    val selectedId = propiedadesScreenState(state).selectedId
    if (selectedId != null) {
        viewModel.reactivar(selectedId)
    }
}

private fun pedirEliminarFisicoSeleccionado(viewModel: PropiedadProductoViewModel, state: State<PropiedadesUiState>) {
    val selectedId = propiedadesScreenState(state).selectedId
    if (selectedId != null) {
        viewModel.pedirEliminarFisico(selectedId)
    }
}

// Shows the property form while creating or editing, otherwise the property detail panel.
@Composable
private fun PropiedadesPanelHost(
    viewModel: PropiedadProductoViewModel,
    state: State<PropiedadesUiState>,
    permisos: PropiedadFilaPermisos,
    modifier: Modifier = Modifier,
) {
    // Delegating with by reads state.value here, so the host recomposes whenever the view model
    // emits.
    val uiState by state
    when (uiState.panelMode) {
        // Create and edit share one form, with the mode carried in uiState. Both the ...Local
        // option callbacks and the plain ones are wired, and PropiedadFormPanel picks which set
        // applies. Every other mode falls to the detail panel below.
        PropiedadPanelMode.CREAR,
        PropiedadPanelMode.EDITAR,
        -> PropiedadFormPanel(
            state = uiState,
            callbacks = PropiedadFormCallbacks(
                onUpdate = { viewModel.updateForm(it) },
                onTipo = viewModel::setTipoDato,
                onGuardar = viewModel::guardar,
                onCancelar = viewModel::atras,
                onReintentar = viewModel::reintentarDetalle,
                onAgregarLocal = viewModel::agregarOpcionesLocales,
                onQuitarLocal = viewModel::quitarOpcionLocal,
                onMoverLocal = viewModel::moverOpcionLocal,
                onRenombrarLocal = viewModel::renombrarOpcionLocal,
                onAgregar = viewModel::agregarOpciones,
                onQuitar = viewModel::quitarOpcion,
                onMover = viewModel::moverOpcion,
                onRenombrar = viewModel::renombrarOpcion,
                onColor = viewModel::actualizarColorOpcion,
            ),
            modifier = modifier,
        )

        else -> PropiedadDetallePanel(
            state = uiState,
            permisos = permisos,
            callbacks = PropiedadDetalleCallbacks(
                onCerrar = viewModel::cerrarPanel,
                onRecargar = viewModel::refreshPanel,
                onEditar = { abrirEditarSeleccionada(viewModel, state) },
                onDesactivar = { desactivarSeleccionada(viewModel, state) },
                onReactivar = { reactivarSeleccionada(viewModel, state) },
                onEliminarFisico = { pedirEliminarFisicoSeleccionado(viewModel, state) },
            ),
            modifier = modifier,
        )
    }
}

// Places the list card and, when open, the side panel in a row; the panel width
// is 42% of the available width, kept between the minimum detail width and 720.dp.
@Composable
private fun BoxWithConstraintsScope.PropiedadesContentBox(
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
) {
    // maxWidth is the space left after the header and outer padding. Worked example: 1280.dp gives
    // 537.6.dp. At 2000.dp the raw 840.dp is capped to 720.dp, and a narrow window is raised to
    // Dimens.ventasDetalleMinWidth.
    val ancho = maxWidth
    val anchoPanel = (ancho * 0.42f).coerceIn(Dimens.ventasDetalleMinWidth, 720.dp)

    Row(
        modifier = Modifier.fillMaxSize(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) lets the list card take whatever width remains after the fixed-width panel
        // and the spacedBy gap.
        AppElevatedCard(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight(),
        ) {
            Column(
                modifier = Modifier
                    .fillMaxSize(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                Listado(
                    state = state,
                    actions = actions,
                    permisos = permisos,
                )
            }
        }

        // The panel slot is composed only while open. Closing the panel removes its composition,
        // so anything it remembers internally is lost.
        if (abierto) {
            panel(Modifier.width(anchoPanel).fillMaxHeight())
        }
    }
}

/**
 * Contenido principal: header + body.
 */
@Composable
private fun propiedadesContentBody(
    state: PropiedadesUiState,
    actions: PropiedadesActions,
    permisos: PropiedadFilaPermisos,
    abierto: Boolean,
    panel: @Composable (Modifier) -> Unit,
) {
    // There is no top padding here because Header adds its own vertical padding.
    Column(
        Modifier
            .fillMaxSize()
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge,
            ),
    ) {
        Header(state, actions, permisos)

        // BoxWithConstraints measures the height left below the header. Its maxWidth drives the
        // panel width computed in PropiedadesContentBox.
        BoxWithConstraints(Modifier.weight(1f).fillMaxWidth()) { PropiedadesContentBox(abierto, panel, state, actions, permisos) }
    }
}

/**
 * Draws the search icon with the onSurfaceVariant tint, the same way Header builds the text
 * field's leading icon inline.
 */
@Composable
private fun headerSearchIcon(cs: ColorScheme) {
    AppIcon(
        imageVector = AppIcons.search,
        contentDescription = null,
        tint = cs.onSurfaceVariant,
    )
}

/**
 * Área del listado: muestra la tabla de propiedades.
 */
@Composable
private fun listadoBody(
    filtrados: List<PropiedadProductoResponse>,
    state: PropiedadesUiState,
    compacta: Boolean,
    permisos: PropiedadFilaPermisos,
    actions: PropiedadesActions,
    @Suppress("UNUSED_PARAMETER") recargaListaBox: BoxScope,
) {
    // Row callbacks pass only the row's id to the actions bundle. A row click opens the detail
    // view.
    PropiedadesTabla(
        items = filtrados,
        selectedId = state.selectedId,
        compacta = compacta,
        permisos = permisos,
        // Ocupado mientras se cambia el estado o se verifica el uso de una propiedad.
        ocupado = state.cambiandoEstadoId != null || state.verificandoUsoId != null,
        onItemClick = { actions.abrir(it.id) },
        onEditar = { actions.editar(it.id) },
        onDesactivar = { actions.desactivar(it.id) },
        onReactivar = { actions.reactivar(it.id) },
        onEliminarFisico = { actions.eliminarFisico(it.id) },
        modifier = Modifier.fillMaxSize(),
    )
}

// Body of the dialog that confirms the permanent deletion of a property.
@Composable
private fun EliminarFisicoDialogContent(
    cs: ColorScheme,
    nombre: String,
    error: String?,
    enviando: Boolean,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            "Eliminar propiedad definitivamente",
            style = AppTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface,
        )

        AppText(
            "¿Eliminar permanentemente '$nombre'? Esta acción no se puede deshacer.",
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant,
        )

        // The error appears inline under the message, so the user can press Eliminar again without
        // reopening the dialog.
        if (error != null) {
            AppText(
                error,
                style = AppTheme.typography.bodySmall,
                color = cs.error,
            )
        }

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(onClick = onDismiss, enabled = !enviando) {
                AppText("Cancelar")
            }
            // The spinner uses onError to contrast with the destructive button's fill. It replaces
            // the label, so the button keeps its place while disabled.
            AppButton(onClick = onConfirmar, enabled = !enviando, destructive = true) {
                // Shows a spinner instead of the label while the deletion is in progress.
                if (enviando) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(18.dp),
                        color = cs.onError,
                        strokeWidth = Dimens.progressStroke,
                    )
                } else {
                    AppText("Eliminar")
                }
            }
        }
    }
}

// Lists the products that still use a property, keyed by product id.
private fun LazyListScope.propiedadEnUsoDialogItems(enUso: PropiedadEnUso, ty: Typography, cs: ColorScheme) {
    // Lazy list keys must be unique, so each product id may appear only once in enUso.productos. A
    // null codigoInterno renders as a dash.
    items(enUso.productos, key = { producto: ProductoUsandoPropiedadResponse -> producto.id }) { producto ->
        ListItem(
            headlineContent = {
                AppText(producto.nombre, style = ty.bodySmall, color = cs.onSurface)
            },
            supportingContent = {
                AppText(
                    producto.codigoInterno ?: "—",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            },
        )
    }
}

// Body of the dialog shown when a property can't be deleted because products
// still have a value for it: the message, a scrollable list of the affected
// products and the dismiss button.
@Composable
private fun PropiedadEnUsoDialogContent(
    enUso: PropiedadEnUso,
    ty: Typography,
    cs: ColorScheme,
    onDismiss: () -> Unit
) {
    Column(
        Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        AppText(
            "No se puede eliminar '${enUso.nombre}'",
            style = ty.titleLarge,
            fontWeight = FontWeight.Bold,
            color = cs.onSurface
        )
        AppText(
            "Estos productos ya tienen un valor asignado con esta propiedad. Quítaselo primero si igual quieres eliminarla:",
            style = ty.bodyMedium,
            color = cs.onSurfaceVariant
        )
        // The height is capped at 240.dp, so a long product list scrolls inside the dialog and the
        // dismiss button stays on screen.
        LazyColumn(Modifier.fillMaxWidth().heightIn(max = 240.dp)) {
            // Keyed by product id like the helper above, but each entry is a single bullet text
            // line of the form "name — code".
            items(enUso.productos, key = { it.id }) { p ->
                AppText("• ${p.nombre} — ${p.codigoInterno ?: "—"}")
            }
        }
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            // onDismiss is passed positionally as the button's click handler, so pressing
            // "Entendido" only closes the dialog.
            AppButton(onDismiss) {
                AppText("Entendido")
            }
        }
    }
}
