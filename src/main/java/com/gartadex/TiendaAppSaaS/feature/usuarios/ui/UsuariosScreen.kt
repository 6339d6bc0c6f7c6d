/*
 * Builds the company user administration screen: a searchable list of users beside a side panel
 * whose content follows the view model's panel mode. UsuariosScreen collects the view model's
 * state, starts the first load and wires the view-model methods into action, permission and
 * callback holders. It then hands them to UsuariosContent, which lays out the header, list and
 * panel and handles the F5 and Escape keys. While permission management or per-user notifications
 * are open, those screens replace the whole view. The list body switches between full-page error,
 * shimmer, empty, no-match and table views based on the loaded flag, the error and the filtered
 * items.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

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

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario.UsuarioNotificacionesScreen
import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario.UsuarioNotificacionesViewModel
import com.gartadex.TiendaAppSaaS.feature.roles.ui.GestionPermisosScreen
import com.gartadex.TiendaAppSaaS.feature.roles.ui.GestionPermisosViewModel
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.model.UsuarioPanelMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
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
 * Entry point that connects the view model to the stateless content; the optional designer slot is
 * the only host-supplied UI, and the credential section's viewing permission depends on it.
 */
@Composable
fun UsuariosScreen(
    viewModel: UsuariosViewModel,
    gestionPermisos: GestionPermisosViewModel,
    notificaciones: UsuarioNotificacionesViewModel,
    // Editor visual de credencial física; null cuando el host no lo provee.
    disenadorCredencial: @Composable ((CredencialDatosBase, () -> Unit) -> Unit)? = null
) {
    // Each emission of uiState recomposes the screen. Because state is a delegated property, its
    // members cannot be smart-cast, which is why selectedItem is re-read with !! after its null
    // check below.
    val state by viewModel.uiState.collectAsState()

    // Keyed on the view model, so the load request runs once per view-model instance rather than
    // on every recomposition; cargarSiEsNecesario decides whether anything is actually fetched.
    LaunchedEffect(viewModel) { viewModel.cargarSiEsNecesario() }

    // Composed before the early returns, so backend response dialogs still appear while the
    // permissions or notifications screen has taken over.
    DialogResponseBackend(
        state = viewModel.dialogState,
        onDismiss = viewModel::cerrarDialogo
    )

    // La gestión de permisos y las notificaciones por usuario reemplazan la
    // vista de usuarios mientras están abiertas.
    if (state.gestionandoAcceso && state.selectedItem != null) {
        // The !! follows the null check in the condition above. Permission management is tested
        // first, so if both flags were set it would win over notifications.
        val u = state.selectedItem!!
        GestionPermisosScreen(
            viewModel = gestionPermisos,
            usuarioEmpresaId = u.usuarioEmpresaId,
            nombreUsuario = u.nombreCompleto,
            rolesActuales = u.roles,
            onVolver = viewModel::cerrarGestionPermisos
        )
        // Returning here skips everything below, including the credential dialogs, the designer
        // and the user list.
        return
    }
    // Per-user notification settings take over the screen the same way and leave through
    // cerrarNotificaciones.
    if (state.configurandoNotificaciones && state.selectedItem != null) {
        val u = state.selectedItem!!
        UsuarioNotificacionesScreen(
            viewModel = notificaciones,
            usuarioEmpresaId = u.usuarioEmpresaId,
            nombreCompleto = u.nombreCompleto,
            roles = u.roles,
            onVolver = viewModel::cerrarNotificaciones
        )
        return
    }

    // Remembered per view model so the holder and its method references keep their identity across
    // recompositions. The last argument, refreshSesiones, is passed by position rather than by
    // name.
    val actions = remember(viewModel) {
        UsuariosActions(
            updateBusqueda = viewModel::updateBusqueda,
            refresh = viewModel::refresh,
            abrirUsuario = viewModel::seleccionar,
            cerrarPanel = viewModel::cerrarPanel,
            volver = viewModel::volverADetalle,
            invitar = viewModel::abrirInvitar,
            viewModel::refreshSesiones
        )
    }
    // Not remembered: rebuilt on every recomposition from the view model's current permission
    // flags, so a change in those flags is picked up on the next recomposition.
    val permisos = PermisosUsuarios(
        crear = viewModel.puedeCrear,
        resetPassword = viewModel.puedeResetearPassword,
        gestionarPermisos = viewModel.puedeGestionarPermisos,
        gestionarSesiones = viewModel.puedeGestionarSesiones
    )
    // Callbacks de la gestión de la credencial física.
    val callbacks = remember(viewModel) {
        // Suspension and revocation share one confirmation flow and differ only in the target
        // state string passed to abrirEstadoCredencial. Like the actions holder, this is
        // remembered per view model.
        CredencialCallbacks(
            onReintentar = viewModel::cargarCredencial,
            onGenerar = viewModel::generarCredencial,
            onVer = viewModel::visualizarCredencial,
            onEditarCodigo = viewModel::abrirEditarCodigo,
            onCodigo = viewModel::updateCodigo,
            onGuardarCodigo = viewModel::guardarCodigo,
            onCerrarCodigo = viewModel::cerrarEditarCodigo,
            onSuspender = { viewModel.abrirEstadoCredencial("SUSPENDIDA") },
            onRevocar = { viewModel.abrirEstadoCredencial("REVOCADA") },
            onReactivar = viewModel::reactivarCredencial,
            onMotivo = viewModel::updateMotivoCredencial,
            onConfirmarEstado = viewModel::confirmarEstadoCredencial,
            onCerrarEstado = viewModel::cerrarEstadoCredencial,
            onEliminar = viewModel::abrirEliminarCredencial,
            onConfirmarEliminar = viewModel::confirmarEliminarCredencial,
            onCancelarEliminar = viewModel::cancelarEliminarCredencial,
            onConfirmarReemplazo = viewModel::confirmarReemplazoCredencial,
            onCancelarReemplazo = viewModel::cancelarReemplazoCredencial
        )
    }
    // Diálogos de gestión de credencial.
    CredencialUsuarioDialogos(state, callbacks)
    // Editor visual de credencial, abierto cuando `state.disenador` tiene datos.
    val disenador = state.disenador
    // The designer opens only when the state carries its data and the host supplied a designer. It
    // receives cerrarDisenador as its way to close itself.
    if (disenador != null && disenadorCredencial != null) {
        disenadorCredencial(disenador, viewModel::cerrarDisenador)
    }

    // The trailing lambda is the panel slot. UsuariosContent calls it only when panelMode is not
    // NONE, passing a modifier that already fixes the panel's width and height.
    UsuariosContent(
        state = state,
        actions = actions,
        permisos = permisos
    ) { panelModifier ->
        when (state.panelMode) {
            // Any mode other than SESIONES and INVITAR falls to the else branch and shows the user
            // detail. The method references inside each branch are remembered at that call site,
            // so switching panel mode drops them and creates them again.
            UsuarioPanelMode.SESIONES -> SesionesUsuarioPanel(
                state = state,
                callbacks = SesionesUsuarioCallbacks(
                    onVolver = remember(viewModel) { viewModel::volverADetalle },
                    onRecargar = remember(viewModel) { viewModel::refreshSesiones },
                    onCerrarSesion = remember(viewModel) { viewModel::abrirCerrarSesion },
                    onConfirmarCerrar = remember(viewModel) { viewModel::confirmarCerrarSesion },
                    onCancelarCerrar = remember(viewModel) { viewModel::cancelarCerrarSesion }
                ),
                modifier = panelModifier
            )
            // The invitation form uses cerrarPanel as its cancel action, the same action the
            // detail uses to close.
            UsuarioPanelMode.INVITAR -> InvitarUsuarioPanel(
                state = state,
                callbacks = InvitarUsuarioCallbacks(
                    onUpdate = remember(viewModel) { viewModel::updateInvitarForm },
                    onCancelar = remember(viewModel) { viewModel::cerrarPanel },
                    onReintentarRoles = remember(viewModel) { viewModel::cargarRolesDisponibles },
                    onInvitar = remember(viewModel) { viewModel::invitarUsuario },
                    onCerrarResultado = remember(viewModel) { viewModel::cerrarInviteResult }
                ),
                modifier = panelModifier
            )
            else -> UsuarioDetalleContent(
                state = state,
                callbacks = UsuarioDetalleCallbacks(
                    onCerrar = remember(viewModel) { viewModel::cerrarPanel },
                    onRecargar = remember(viewModel) { viewModel::refresh },
                    onVerSesiones = remember(viewModel) { viewModel::abrirSesiones },
                    onGestionarPermisos = remember(viewModel) { viewModel::abrirGestionPermisos },
                    onConfigurarNotificaciones = remember(viewModel) { viewModel::abrirNotificaciones },
                    onResetPassword = remember(viewModel) { viewModel::abrirResetPassword },
                    onConfirmarReset = remember(viewModel) { viewModel::confirmarResetPassword },
                    onCerrarPassword = remember(viewModel) { viewModel::cerrarPasswordDialog },
                    onCerrarReset = remember(viewModel) { viewModel::cerrarResetPassword }
                ),
                permisos = permisos,
                modifier = panelModifier,
                credencial = { u ->
                    // Credencial física en el detalle: solo si se ofrece y el
                    // usuario está activo y ligado.
                    if (viewModel.ofreceCredencial && u.activo && u.estadoVinculo) {
                        // The viewing permission is not a view-model flag; it is derived from
                        // whether a designer composable was passed in, so the section can offer
                        // viewing only when there is an editor to open.
                        CredencialUsuarioSeccion(
                            state = state,
                            callbacks = callbacks,
                            permisos = PermisosCredencial(
                                emitir = viewModel.puedeEmitirCredencial,
                                gestionar = viewModel.puedeGestionarCredencial,
                                // Editor visual solo si el host lo provee.
                                ver = disenadorCredencial != null
                            )
                        )
                    }
                }
            )
        }
    }
}

/**
 * Lays out the header, the user list and the optional side panel from plain state, action and
 * permission holders, so previews can drive it without a view model.
 */
@Composable
fun UsuariosContent(
    state: UsuariosUiState,
    actions: UsuariosActions,
    permisos: PermisosUsuarios,
    panel: @Composable (Modifier) -> Unit = {}
) {
    // Focus is requested once, on first composition, so the focusable surface receives key events
    // without the user clicking it first.
    val focusRequester = remember { FocusRequester() }
    LaunchedEffect(Unit) { focusRequester.requestFocus() }

    // Uses the same condition as the check that later decides whether the panel slot is composed.
    val abierto = state.panelMode != UsuarioPanelMode.NONE
    // En sesiones / invitar, Escape vuelve al detalle en vez de cerrar el panel.
    val enSubpanel = state.panelMode == UsuarioPanelMode.SESIONES ||
        state.panelMode == UsuarioPanelMode.INVITAR
    // Con un diálogo abierto, Escape no cierra el panel.
    val hayDialogo = state.confirmarReset || state.passwordTemporal != null ||
        state.cerrarSesion != null || state.inviteResult != null ||
        state.confirmarReemplazoCredencial || state.confirmarEliminarCredencial ||
        state.editarCodigo != null || state.estadoCredencial != null ||
        state.disenador != null

    // Because onPreviewKeyEvent runs before the focused child sees the event, F5 and Escape are
    // intercepted even while the search field has focus.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { evento ->
                when {
                    // F5 recarga el listado.
                    evento.key == Key.F5 -> {
                        // Both key down and key up are consumed, but only key down triggers a
                        // refresh, so one press reloads once and neither phase reaches the
                        // children.
                        if (evento.type == KeyEventType.KeyDown) actions.refresh()
                        true
                    }
                    // When no panel is open or a dialog is showing, Escape falls to the else
                    // branch, returns false and is left unconsumed for other handlers.
                    evento.key == Key.Escape && abierto && !hayDialogo -> {
                        if (evento.type == KeyEventType.KeyDown) {
                            // For example, in SESIONES mode Escape returns to the detail, while in
                            // detail mode it closes the panel entirely.
                            if (enSubpanel) actions.volver() else actions.cerrarPanel()
                        }
                        true
                    }
                    else -> false
                }
            }
            .focusRequester(focusRequester)
            .focusable(),
        color = AppTheme.colorScheme.background
    ) {
        // An access-denied state replaces the whole content, but the key handler above stays
        // attached, so F5 still calls refresh.
        if (state.permisoDenegado) {
            StateViewContent(
                icon = AppIcons.lock,
                iconTint = AppTheme.colorScheme.error,
                title = "Acceso restringido",
                description = "No tienes el permiso necesario para ver los usuarios.",
                modifier = Modifier.fillMaxSize()
            )
            return@AppSurface
        }

        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge)
        ) {
            Header(state = state, actions = actions, permisos = permisos)

            // Measures the space left below the header; that space is used to size the panel.
            BoxWithConstraints(modifier = Modifier.weight(1f).fillMaxWidth()) {
                // The panel width is 45% of the available width, clamped to the detail minimum and
                // maximum; for example, 1000.dp available gives 450.dp before clamping.
                val detalleWidth = (maxWidth * 0.45f).coerceIn(
                    Dimens.ventasDetalleMinWidth,
                    Dimens.ventasDetalleMaxWidth
                )
                Row(
                    modifier = Modifier.fillMaxSize(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
                ) {
                    // The list card takes whatever width remains after the panel and the spacing,
                    // so it shrinks when the panel opens.
                    AppElevatedCard(
                        modifier = Modifier.weight(1f).fillMaxHeight()
                    ) {
                        Column(modifier = Modifier.fillMaxSize()) {
                            Listado(
                                state = state,
                                actions = actions
                            )
                        }
                    }

                    // The slot gets a fixed width and full height, and the card's weight absorbs
                    // the rest of the row.
                    if (state.panelMode != UsuarioPanelMode.NONE) {
                        panel(Modifier.width(detalleWidth).fillMaxHeight())
                    }
                }
            }
        }
    }
}

/**
 * Title row with search, refresh and invite controls. The search text comes from state, and every
 * keystroke goes to updateBusqueda.
 */
@Composable
private fun Header(
    state: UsuariosUiState,
    actions: UsuariosActions,
    permisos: PermisosUsuarios
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            verticalAlignment = Alignment.CenterVertically
        ) {
            AppText(
                text = "Usuarios del sistema",
                style = AppTheme.typography.headlineMedium,
                color = AppTheme.colorScheme.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier = Modifier.weight(1f)
            )
            AppTextField(
                value = state.busqueda,
                onValueChange = actions.updateBusqueda,
                modifier = Modifier.width(Dimens.ventasSearchWidth),
                placeholder = "Buscar usuarios...",
                leadingIcon = {
                    AppIcon(
                        icon = AppIcons.search,
                        contentDescription = null,
                        tint = AppTheme.colorScheme.onSurfaceVariant
                    )
                }
            )
            // Disabled while a load is in progress, so this button cannot start another refresh
            // until the current one finishes.
            AppToolbarButton(
                onClick = actions.refresh,
                description = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading
            )
            // Solo quien puede crear usuarios ve el botón de invitar.
            if (permisos.crear) {
                // Disabled while an invitation is being submitted, so the form panel cannot be
                // reopened mid-submission.
                AppButton(
                    onClick = actions.invitar,
                    enabled = !state.isSubmittingInvite
                ) {
                    AppText(text = "Invitar usuario")
                }
            }
        }
    }
}

/**
 * Chooses one body view from state in priority order: a full-page error before the first load, a
 * shimmer while not loaded, no users, no search matches, and finally the table with a count line.
 */
@Composable
private fun ColumnScope.Listado(
    state: UsuariosUiState,
    actions: UsuariosActions
) {
    // Con el panel abierto la tabla se muestra compacta.
    val panelAbierto = state.panelMode != UsuarioPanelMode.NONE

    // After a successful load, a later error shows as a banner above the list, which stays
    // visible, instead of replacing it; retry follows isLoading.
    if (state.cargado && state.error != null) {
        ErrorSeccionView(
            message = state.error,
            onRetry = actions.refresh,
            isRetrying = state.isLoading,
            modifier = Modifier.padding(Dimens.spaceMedium)
        )
    }

    // The items filtered by the current search, compared against items to tell an empty company
    // apart from a query with no matches.
    val visibles = state.itemsVisibles

    if (!state.cargado && state.error != null) {
        ErrorStateView(
            description = state.error,
            onRefresh = actions.refresh,
            modifier = Modifier.fillMaxSize()
        )
    } else if (!state.cargado) {
        // A placeholder table of up to 20 rows whose columns follow the compact layout when the
        // panel is open.
        ShimmerTabla(
            filasMaximas = 20,
            columnas = columnasShimmerUsuario(panelAbierto),
            modifier = Modifier.fillMaxSize(),
            inicio = InicioFilaShimmer.AVATAR
        )
    } else if (state.items.isEmpty()) {
        // Shown only when the loaded list itself is empty, whatever the search text.
        EmptyStateView(
            icon = AppIcons.adminPanelSettings,
            title = "No hay usuarios registrados",
            description = "Los usuarios vinculados a la empresa aparecerán aquí.",
            modifier = Modifier.fillMaxSize()
        )
    } else if (visibles.isEmpty()) {
        // Distinguir "no hay usuarios" de "la búsqueda no coincide": mensaje contextual.
        EmptyStateView(
            icon = AppIcons.adminPanelSettings,
            title = "Sin resultados",
            description = "No hay usuarios que coincidan con \"${state.busqueda.trim()}\".",
            modifier = Modifier.fillMaxSize()
        )
    } else {
        // Weighted so the table takes the remaining height and the count line below stays visible;
        // recargando follows isLoading during refreshes of data that is already loaded.
        RecargaListaBox(
            recargando = state.isLoading,
            modifier = Modifier.weight(1f)
        ) {
            // Se memoriza por `actions` para no recrear el lambda en cada recomposición.
            val alAbrirUsuario = remember(actions) {
                { u: UsuarioResumenResponse -> actions.abrirUsuario(u.usuarioEmpresaId) }
            }
            // selectedId marks the open user's row, and compacta switches the table to its narrow
            // layout while the panel takes up space.
            UsuariosTabla(
                items = visibles,
                selectedId = state.selectedId,
                compacta = panelAbierto,
                onItemClick = alAbrirUsuario,
                modifier = Modifier.fillMaxSize()
            )
        }

        // For example, 40 users filtered down to 12 gives "12 de 40 usuarios"; when the filter
        // hides nobody, it reads "40 usuarios".
        val conteo = if (visibles.size == state.items.size)
            "${state.items.size} usuarios"
        else
            "${visibles.size} de ${state.items.size} usuarios"

        AppText(
            text = conteo,
            style = AppTheme.typography.labelMedium,
            color = AppTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            modifier = Modifier.fillMaxWidth().padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium)
        )
    }
}

/**
 * Light-theme preview with the default state, seven no-op actions and all permissions. No panel
 * slot is passed, so the panel area renders nothing even if the mode were open.
 */
@Preview(name = "Usuarios", widthDp = 1280, heightDp = 800)
@Composable
private fun UsuariosPreview() {
    TiendaAppSaaSTheme {
        UsuariosContent(
            state = UsuariosUiState(),
            actions = UsuariosActions({}, {}, {}, {}, {}, {}, {}),
            permisos = PermisosUsuarios(
                crear = true,
                resetPassword = true,
                gestionarPermisos = true,
                gestionarSesiones = true
            )
        )
    }
}

/**
 * The same setup as the preview above, rendered in the dark theme mode.
 */
@Preview(name = "Usuarios sin panel", widthDp = 1280, heightDp = 800)
@Composable
private fun UsuariosSinPanelPreview() {
    TiendaAppSaaSTheme(ThemeMode.DARK) {
        UsuariosContent(
            state = UsuariosUiState(),
            actions = UsuariosActions({}, {}, {}, {}, {}, {}, {}),
            permisos = PermisosUsuarios(
                crear = true,
                resetPassword = true,
                gestionarPermisos = true,
                gestionarSesiones = true
            )
        )
    }
}
