/*
 * Builds the employees screen from the view model's state. EmpleadosScreen collects the ui state
 * and bundles view model methods into an actions object and permission flags. It hands both to
 * EmpleadosContent, which draws the header and the tabbed list, plus a side panel while panelMode
 * is not NONE. The panel body is passed in as a slot and chosen by panel mode: the create/edit
 * form, the access form or the detail view. Keyboard shortcuts live on the root surface, the
 * backend response dialog is drawn beside the content, and sample data feeds three previews that
 * use no-op actions.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import androidx.compose.foundation.focusable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.collectAsState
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

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EmpleadoPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTabRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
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
 * Pantalla de Empleados con layout maestro-detalle: listado a la izquierda
 * y panel lateral contextual a la derecha cuando hay un empleado o un
 * formulario abierto.
 */
@Composable
fun EmpleadosScreen(viewModel: EmpleadosViewModel) {
    // The delegated `state` reads the latest emitted value, and each emission of uiState
    // recomposes this function, which rebuilds the permission flags and the panel slot.
    val state by viewModel.uiState.collectAsState()

    // Keyed on the view model, so the same actions bundle and lambdas are reused across
    // recompositions and rebuilt only when a different view model arrives. `editar` calls
    // abrirEditar with the id alone, while the detail panel below passes desdeDetalle = true.
    val actions = remember(viewModel) {
        EmpleadosActions(
            updateBusqueda = viewModel::updateBusqueda,
            cambiarTab = viewModel::cambiarTab,
            refresh = viewModel::refresh,
            abrirEmpleado = viewModel::seleccionar,
            refreshDetalle = viewModel::refreshDetalle,
            cerrarPanel = viewModel::cerrarPanel,
            nuevoEmpleado = viewModel::abrirCrear,
            editar = { viewModel.abrirEditar(it) },
            darAcceso = viewModel::abrirDarAcceso,
            cancelarFormulario = viewModel::cancelarFormulario,
        )
    }
    // Not remembered: the three flags are re-read from the view model on every recomposition, so
    // the header, list and detail panel all see the same current values.
    val permisos = PermisosEmpleados(
        crear = viewModel.puedeCrear,
        editar = viewModel.puedeEditar,
        darAcceso = viewModel.puedeDarAcceso,
    )

    // The slot receives the width and height modifier computed by EmpleadosContent. The `else`
    // branch also covers NONE, but EmpleadosContent only calls the slot when the mode is not NONE.
    EmpleadosContent(
        state = state,
        actions = actions,
        permisos = permisos,
        panel = { modifier ->
            when (state.panelMode) {
                // CREAR and EDITAR share one form panel, which reads the mode from state. The
                // callbacks are positional, so their order must match the EmpleadoFormCallbacks
                // constructor.
                EmpleadoPanelMode.CREAR, EmpleadoPanelMode.EDITAR -> EmpleadoFormPanel(
                    state = state,
                    callbacks = EmpleadoFormCallbacks(
                        viewModel::updateForm,
                        viewModel::intentarGuardar,
                        viewModel::cancelarFormulario,
                        viewModel::reintentarEdicion,
                    ),
                    modifier = modifier,
                )

                // The access panel gets its own positional callbacks, including loading the
                // available roles and closing the temporary password dialog. Any other mode falls
                // through to the detail content, whose edit callback flags that editing started
                // from the detail view.
                EmpleadoPanelMode.ACCESO -> DarAccesoEmpleadoPanel(
                    state = state,
                    callbacks = DarAccesoCallbacks(
                        viewModel::updateAccesoForm,
                        viewModel::intentarDarAcceso,
                        viewModel::cancelarFormulario,
                        viewModel::cargarRolesDisponibles,
                        viewModel::cerrarPasswordDialog,
                    ),
                    modifier = modifier,
                )

                else -> EmpleadoDetalleContent(
                    state = state,
                    callbacks = EmpleadoDetalleCallbacks(
                        viewModel::cerrarPanel,
                        viewModel::refreshDetalle,
                        { id -> viewModel.abrirEditar(id, desdeDetalle = true) },
                        viewModel::abrirDarAcceso,
                        viewModel::abrirCambioEstado,
                        viewModel::updateMotivo,
                        viewModel::confirmarCambioEstado,
                        viewModel::cerrarCambioEstado,
                    ),
                    permisos = permisos,
                    modifier = modifier,
                )
            }
        },
    )

    // Drawn outside EmpleadosContent and driven by viewModel.dialogState, not by uiState, so it
    // shows regardless of the permission or panel state.
    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo,
    )

    // Runs when the screen enters composition and again only if a different view model instance is
    // passed. Leaving and re-entering composition launches it again, so repeat loads are left to
    // cargarSiEsNecesario.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }
}

/**
 * Stateless renderer: everything comes from state, actions and permisos, and the panel defaults to
 * an empty slot so previews can omit it.
 */
@Composable
fun EmpleadosContent(
    state: EmpleadosUiState,
    actions: EmpleadosActions,
    permisos: PermisosEmpleados,
    panel: @Composable (Modifier) -> Unit = {},
) {
    // Atajos locales: F5 recarga y ESC cierra el panel abierto.
    val focusRequester = remember { FocusRequester() }
    // Focus is requested once on first composition so the root surface receives key events without
    // the user clicking it first.
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // Any mode other than NONE counts as an open panel; this flag gates both the Escape shortcut
    // and whether the side panel is composed.
    val abierto = state.panelMode != EmpleadoPanelMode.NONE
    // The three form modes close through cancelarFormulario, while the detail view closes through
    // cerrarPanel.
    val enFormulario = state.panelMode == EmpleadoPanelMode.CREAR || state.panelMode == EmpleadoPanelMode.EDITAR || state.panelMode == EmpleadoPanelMode.ACCESO
    // While a state-change or temporary-password dialog is up, Escape is left unhandled here so it
    // does not close the panel underneath.
    val hayDialogo = state.cambioEstado != null || state.passwordTemporal != null

    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                when {
                    // A preview handler on an ancestor sees keys before focused children such as
                    // the search field, so F5 works even while typing. Both KeyDown and KeyUp are
                    // consumed, but only KeyDown refreshes, so one press triggers one refresh.
                    event.key == Key.F5 -> {
                        if (event.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    // Handled only with a panel open and no dialog; otherwise this returns false
                    // and the key propagates. For example, in ACCESO with passwordTemporal set,
                    // Escape is not consumed here.
                    event.key == Key.Escape && abierto && !hayDialogo -> {
                        if (event.type == KeyEventType.KeyDown) {
                            if (enFormulario) actions.cancelarFormulario() else actions.cerrarPanel()
                        }
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable(),
        color = AppTheme.colorScheme.background,
    ) {
        // Checked first, so without the permission neither the header, the list nor the panel is
        // composed; the key handler above still stays active.
        if (state.permisoDenegado) {
            // Sin permiso, ni el listado ni el detalle se muestran.
            StateViewContent(
                icon = AppIcons.lock,
                iconTint = AppTheme.colorScheme.error,
                title = "Acceso restringido",
                description = "No tienes el permiso necesario para ver los empleados.",
                modifier = Modifier.fillMaxSize(),
            )
            // Returns from the surface's content lambda only, skipping the rest of the layout.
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
            Header(state = state, actions = actions, permisos = permisos)

            // Weight 1f gives the list and panel the height left below the header. The panel width
            // is 45% of the available width clamped to the Dimens bounds: 1000 dp gives 450 dp
            // unless that falls outside them.
            BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // Master-detail: listado amplio + panel lateral que aparece
                // al abrir un empleado o un formulario.
                val anchoPanel = (maxWidth * 0.45f).coerceIn(
                    Dimens.ventasDetalleMinWidth,
                    Dimens.ventasDetalleMaxWidth,
                )
                // The list card takes whatever width the fixed-width panel leaves, so opening a
                // panel narrows the list instead of overlaying it.
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                    verticalAlignment = Alignment.Top,
                ) {
                    // `fillMaxHeight()` ajusta la tarjeta a la altura acotada de la Row.
                    AppElevatedCard(modifier = Modifier.weight(1f).fillMaxHeight()) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            // Listado is a ColumnScope extension so it can give the table weight
                            // inside this column.
                            Listado(state = state, actions = actions, permisos = permisos)
                        }
                    }
                    // The panel is composed only while open and always receives the clamped width
                    // and full height.
                    if (abierto) panel(Modifier.width(anchoPanel).fillMaxHeight())
                }
            }
        }
    }
}

/**
 * The title takes all the free width, pushing the search field and buttons to the right edge.
 */
@Composable
private fun Header(state: EmpleadosUiState, actions: EmpleadosActions, permisos: PermisosEmpleados) {
    // Local alias for the theme colors used by several children.
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = "Empleados",
                modifier = Modifier.weight(1f),
                color = cs.onSurface,
                style = AppTheme.typography.headlineMedium,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Each keystroke goes to updateBusqueda; the list reads its filtered rows from
            // state.itemsVisibles, not from this field.
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar empleados...",
                leadingIcon = { AppIcon(AppIcons.search, null, tint = cs.onSurfaceVariant) },
            )
            // Disabled while a load is in progress, so it cannot stack refreshes; the F5 shortcut
            // has no such guard.
            AppToolbarButton(
                onClick = actions.refresh,
                description = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading,
            )
            // Hidden without the create permission, and disabled while either the employee form or
            // the access form is being submitted.
            if (permisos.crear) {
                AppButton(
                    onClick = actions.nuevoEmpleado,
                    enabled = !state.isSubmitting && !state.isSubmittingAcceso,
                ) {
                    AppText("Nuevo empleado")
                }
            }
        }
    }
}

/**
 * Any open panel makes the list compact; the flag reaches both the loading shimmer columns and the
 * table.
 */
@Composable
private fun ColumnScope.Listado(state: EmpleadosUiState, actions: EmpleadosActions, permisos: PermisosEmpleados) {
    val compacta = state.panelMode != EmpleadoPanelMode.NONE

    // One tab per EmpleadoFiltroTab entry, in declaration order.
    AppTabRow(
        opciones = EmpleadoFiltroTab.entries,
        seleccionada = state.filtroTab,
        label = { it.label },
        onSelect = actions.cambiarTab,
        paddingPestanas = PaddingValues(horizontal = Dimens.spaceMedium),
    )

    // Error de refresco mientras ya hay datos visibles: barra no modal,
    // el contenido se mantiene.
    if (state.cargado && state.error != null) {
        // Shown only when data was already loaded; the `when` below still renders the list under
        // it.
        ErrorSeccionView(
            message = state.error,
            onRetry = actions.refresh,
            isRetrying = state.isLoading,
            modifier = Modifier.padding(Dimens.spaceMedium),
        )
    }

    // Compared with state.items below to tell "nothing loaded" apart from "nothing matches the
    // search".
    val visibles = state.itemsVisibles

    // Branch order matters. An error before the first load beats the shimmer, and the empty checks
    // on items beat the search check. For example, an empty BAJAS tab shows its own message even
    // with search text typed.
    when {
        !state.cargado && state.error != null -> ErrorStateView(
            title = state.error,
            onRefresh = actions.refresh,
            modifier = Modifier.fillMaxSize(),
        )

        // Placeholder rows while nothing has been loaded and there is no error; its columns depend
        // on whether the list is compact.
        !state.cargado -> ShimmerTabla(
            filasMaximas = 20,
            columnas = columnasShimmerEmpleado(compacta),
            inicio = InicioFilaShimmer.AVATAR,
            modifier = Modifier.fillMaxSize(),
        )

        // Must precede the generic empty branch so the BAJAS tab gets its own message and no
        // create button.
        state.items.isEmpty() && state.filtroTab == EmpleadoFiltroTab.BAJAS -> EmptyStateView(
            icon = AppIcons.group,
            title = "Sin empleados dados de baja",
            description = "Aquí aparecen los empleados que ya no trabajan en el negocio.",
            modifier = Modifier.fillMaxSize(),
        )

        // The create call to action appears only with the create permission.
        state.items.isEmpty() -> EmptyStateView(
            icon = AppIcons.group,
            title = "No hay empleados registrados",
            description = "Registra el personal del negocio.",
            primaryButtonText = if (permisos.crear) "Registrar empleado" else null,
            onPrimaryClick = if (permisos.crear) actions.nuevoEmpleado else null,
            modifier = Modifier.fillMaxSize(),
        )

        // Reached only when items exist but none are visible; the message quotes the trimmed
        // search text.
        visibles.isEmpty() -> EmptyStateView(
            icon = AppIcons.group,
            title = "Sin resultados",
            description = "No hay empleados que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize(),
        )

        else -> {
            // During a reload the table stays visible inside the reload box instead of being
            // replaced by the shimmer. Weight 1f leaves room for the summary line below.
            RecargaListaBox(recargando = state.isLoading, modifier = Modifier.weight(1f)) {
                // Row actions follow the permission flags, and all three row callbacks forward
                // only the employee id.
                EmpleadosTabla(
                    items = visibles,
                    selectedId = state.selectedId,
                    compacta = compacta,
                    acciones = AccionesFilaEmpleado(
                        editar = permisos.editar,
                        darAcceso = permisos.darAcceso,
                    ),
                    onItemClick = { actions.abrirEmpleado(it.id) },
                    onEditar = { actions.editar(it.id) },
                    onDarAcceso = { actions.darAcceso(it.id) },
                    modifier = Modifier.fillMaxSize(),
                )
            }

            // With 3 of 3 rows visible the text is "3 empleados"; with 1 of 3 it is "1 de 3
            // empleados".
            val resumen = if (visibles.size == state.items.size) {
                "${state.items.size} empleados"
            } else {
                "${visibles.size} de ${state.items.size} empleados"
            }
            AppText(
                text = resumen,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                color = AppTheme.colorScheme.onSurfaceVariant,
                style = AppTheme.typography.labelMedium,
                maxLines = 1,
            )
        }
    }
}

// ---------------------------------------------------------------------------
// Previews con datos de ejemplo: con datos, sin selección y vacío.
// ---------------------------------------------------------------------------

fun empleadosEjemplo(): List<EmpleadoResumenResponse> = listOf(
    EmpleadoResumenResponse(
        id = 1,
        codigoEmpleado = "EMP-0001",
        nombres = "María José",
        apellidos = "López García",
        cargo = "Cajera",
        departamento = "Ventas",
        tipoEmpleado = "FORMAL",
        tipoContrato = "COMPLETO",
        estado = "ACTIVO",
        fechaIngreso = "2024-01-15",
        tieneAccesoSistema = true,
        tieneCredencialActiva = true,
    ),
    EmpleadoResumenResponse(
        id = 2,
        codigoEmpleado = "EMP-0002",
        nombres = "Carlos",
        apellidos = "Pérez",
        cargo = "Bodeguero",
        departamento = "Bodega",
        tipoEmpleado = "JORNAL",
        tipoContrato = "PARCIAL",
        estado = "SUSPENDIDO",
        fechaIngreso = "2023-06-01",
    ),
    EmpleadoResumenResponse(
        id = 3,
        codigoEmpleado = "EMP-0003",
        nombres = "Ana",
        apellidos = "Ramírez",
        cargo = null,
        departamento = null,
        tipoEmpleado = "INFORMAL",
        tipoContrato = "TEMPORAL",
        estado = "ACTIVO",
        fechaIngreso = "2026-09-10",
        tieneAccesoSistema = true,
    ),
)

/**
 * No panel slot is passed, so the side area uses the empty default. The detalle field is not read
 * by EmpleadosContent itself; selectedId = 1 only reaches the table.
 */
@Preview(name = "Empleados", widthDp = 1280, heightDp = 800)
@Composable
private fun EmpleadosPreview() {
    // Default theme mode; the last preview passes DARK explicitly.
    TiendaAppSaaSTheme {
        EmpleadosContent(
            state = EmpleadosUiState(
                items = empleadosEjemplo(),
                selectedId = 1,
                cargado = true,
                detalle = EmpleadoDetalleResponse(
                    id = 1, codigoEmpleado = "EMP-0001", nombres = "María José", apellidos = "López García",
                    dpi = "12345678", telefono = "900000000", email = "empleado@correo.example",
                    direccion = "Av. Principal 123",
                    cargo = "Cajera", departamento = "Ventas", tipoEmpleado = "FORMAL", tipoContrato = "COMPLETO",
                    estado = "ACTIVO", fechaIngreso = "2024-01-15",
                    tieneAccesoSistema = true, fechaCreacion = "15/01/2024 09:00", fechaActualizacion = "12/02/2026 14:30",
                ),
            ),
            actions = EmpleadosActions(
                updateBusqueda = {},
                cambiarTab = {},
                refresh = {},
                abrirEmpleado = {},
                refreshDetalle = {},
                cerrarPanel = {},
                nuevoEmpleado = {},
                editar = {},
                darAcceso = {},
                cancelarFormulario = {},
            ),
            permisos = PermisosEmpleados(crear = true, editar = true, darAcceso = true),
        )
    }
}

/**
 * Same data with no selection and no detail, showing the list at full width.
 */
@Preview(name = "Empleados sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun EmpleadosSinPanelPreview() {
    TiendaAppSaaSTheme {
        EmpleadosContent(
            state = EmpleadosUiState(items = empleadosEjemplo(), cargado = true),
            actions = EmpleadosActions(
                updateBusqueda = {},
                cambiarTab = {},
                refresh = {},
                abrirEmpleado = {},
                refreshDetalle = {},
                cerrarPanel = {},
                nuevoEmpleado = {},
                editar = {},
                darAcceso = {},
                cancelarFormulario = {},
            ),
            permisos = PermisosEmpleados(crear = true, editar = true, darAcceso = true),
        )
    }
}

@Preview(name = "Empleados vacío", widthDp = 1280, heightDp = 800)
@Composable
private fun EmpleadosVacioPreview() {
    // With cargado true and no items passed, the list lands in one of the empty-state branches,
    // which one depending on the state's default tab.
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        EmpleadosContent(
            state = EmpleadosUiState(cargado = true),
            actions = EmpleadosActions(
                updateBusqueda = {},
                cambiarTab = {},
                refresh = {},
                abrirEmpleado = {},
                refreshDetalle = {},
                cerrarPanel = {},
                nuevoEmpleado = {},
                editar = {},
                darAcceso = {},
                cancelarFormulario = {},
            ),
            permisos = PermisosEmpleados(crear = true, editar = true, darAcceso = true),
        )
    }
}
