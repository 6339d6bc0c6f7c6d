/*
 * Shows the client side panel. It reads ClienteViewModel's uiState and picks a view from
 * panelMode: the detail view, the create/edit form, the credit panel, or nothing for NONE. Each
 * user action goes back to the ViewModel as a method reference grouped into callback holders. The
 * composables here keep only short-lived menu and dialog flags with remember, never client data.
 * The delete/deactivate confirmation is drawn outside the surface whenever state.eliminar is
 * non-null, whatever the panel mode. A shared header gives each mode a title row with a close
 * button.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.data.remote.response.ClienteDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cliente.model.ClientePanelMode
import com.gartadex.TiendaAppSaaS.feature.cliente.model.TipoCliente
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoUbicacionDialog
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.SegmentoUbicacionViewModel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/**
 * Panel lateral de Clientes: detalle, formulario de alta/edición o gestión de crédito según
 * [ClienteUiState.panelMode], y el diálogo de desactivar/eliminar.
 */
@Composable
fun ClienteManagementPanel(
    viewModel: ClienteViewModel,
    segmentos: SegmentoUbicacionViewModel,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes the panel on each uiState emission, and every branch below reads
    // this one snapshot.
    val state by viewModel.uiState.collectAsState()
    // This is read here because the WhatsApp lambda runs outside composition, where a composition
    // local such as LocalUriHandler.current cannot be read.
    val uri = LocalUriHandler.current
    AppSurface(modifier = modifier, color = AppTheme.colorScheme.surface, shape = AppTheme.shapes.medium) {
        when (state.panelMode) {
            // The WhatsApp handler keeps only the phone's digits ("5555-1234" becomes 55551234)
            // and appends them to a fixed wa.me prefix. It then URL-encodes mensajeWhatsApp's
            // text. URLEncoder turns spaces into '+', which is then rewritten to %20, so "Hola
            // Juan" ends up as Hola%20Juan. A literal '+' was already encoded as %2B, so it is not
            // affected. runCatching swallows any failure to open the URI, leaving the panel
            // unchanged.
            ClientePanelMode.DETALLE -> ClienteDetalleContent(
                state,
                ClienteDetalleCallbacks(
                    onCerrar = viewModel::cerrarPanel,
                    onRecargar = viewModel::refreshDetalle,
                    onEditar = { state.selectedId?.let(viewModel::abrirEditar) },
                    onEliminar = viewModel::abrirEliminar,
                    onDesactivar = viewModel::abrirDesactivar,
                    onActivar = viewModel::activar,
                    onGestionarCredito = viewModel::abrirCredito,
                    onAbrirGestion = viewModel::abrirGestion,
                ),
                PermisosDetalleCliente(
                    viewModel.puedeEditar,
                    viewModel.puedeDesactivar,
                    viewModel.puedeEliminar,
                    viewModel.puedeVerCredito,
                    viewModel.puedeEditarCredito,
                ),
                onWhatsApp = { data ->
                    val tel = data.telefono.orEmpty().filter { it.isDigit() }
                    runCatching { uri.openUri("https://wa.me/502$tel?text=" + java.net.URLEncoder.encode(viewModel.mensajeWhatsApp(data), "UTF-8").replace("+", "%20")) }
                },
            )
            // Create and edit share one form. Both Cancelar and dismiss first call atras() and
            // close the panel only when it returns false. Passing segmentos here switches the zone
            // picker to the full dialog.
            ClientePanelMode.CREAR, ClientePanelMode.EDITAR -> ClienteFormContent(
                state = state,
                callbacks = ClienteFormCallbacks(
                    onUpdate = viewModel::updateForm,
                    onGuardar = viewModel::guardar,
                    onCancelar = { if (!viewModel.atras()) viewModel.cerrarPanel() },
                    onReintentar = viewModel::reintentarEdicion,
                ),
                onDismiss = { if (!viewModel.atras()) viewModel.cerrarPanel() },
                segmentos = segmentos,
            )
            // Credit mode reuses abrirCredito as its reload action. onVolver is wired to
            // volverADetalle rather than cerrarPanel. Editing rights reach this panel separately
            // from the detail view's permissions.
            ClientePanelMode.CREDITO -> ClienteCreditoPanel(
                state = state,
                callbacks = ClienteCreditoCallbacks(
                    onUpdate = viewModel::updateCreditoForm,
                    onAsignar = viewModel::asignarCredito,
                    onAjustar = viewModel::ajustarCredito,
                    onBloquear = viewModel::bloquearCredito,
                    onReactivar = viewModel::reactivarCredito,
                    onVolver = viewModel::volverADetalle,
                    onRecargar = viewModel::abrirCredito,
                ),
                puedeEditarCredito = viewModel.puedeEditarCredito,
                modifier = Modifier.fillMaxSize(),
            )
            ClientePanelMode.NONE -> Unit
        }
    }
    // This dialog is composed after and outside the surface, so it can appear in any panel mode.
    // The client name falls back to an empty string when no detail is loaded.
    state.eliminar?.let { dlg ->
        EliminarClienteDialog(
            dlg,
            nombre = state.detalle?.nombreCompleto.orEmpty(),
            onRazon = viewModel::updateRazonEliminar,
            onConfirmar = viewModel::confirmarEliminar,
            onDismiss = viewModel::cerrarEliminar,
        )
    }
}

/**
 * Title row shared by the panel modes. The title is cut to one line with an ellipsis, and the
 * subtitle is shown only when non-blank. Actions supplied by the caller sit between the text and
 * the close button, which is always present.
 */
@Composable
private fun CabeceraPanel(titulo: String, subtitulo: String?, onCerrar: () -> Unit, acciones: @Composable () -> Unit = {}) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        Column(modifier = Modifier.weight(1f)) {
            AppText(titulo, style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold, color = cs.onSurface, maxLines = 1, overflow = TextOverflow.Ellipsis)
            if (!subtitulo.isNullOrBlank()) AppText(subtitulo, style = AppTheme.typography.bodySmall, color = cs.onSurfaceVariant)
        }
        acciones()
        AppIconButton(onClick = onCerrar) { AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant) }
    }
}

/** Detalle del cliente seleccionado con sus acciones según los permisos. */
@Composable
fun ClienteDetalleContent(
    state: ClienteUiState,
    callbacks: ClienteDetalleCallbacks,
    permisos: PermisosDetalleCliente,
    modifier: Modifier = Modifier,
    onWhatsApp: (ClienteDetalleResponse) -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    // The detail counts as loaded only when its id matches selectedId. A detail left over from a
    // previously selected client is treated as missing, so the spinner shows instead of stale
    // data.
    val data = state.detalle?.takeIf { it.id == state.selectedId }
    Column(modifier = modifier.fillMaxSize()) {
        // The generic title "Cliente" is used while no matching detail exists. The refresh button
        // is disabled while isDetalleLoading.
        CabeceraPanel(data?.nombreCompleto ?: "Cliente", data?.nombreNegocio, callbacks.onCerrar) {
            AppIconButton(onClick = callbacks.onRecargar, enabled = !state.isDetalleLoading) {
                AppIcon(AppIcons.refresh, "Recargar", tint = cs.onSurfaceVariant)
            }
        }
        when {
            // Order matters here. The error view applies only when there is no matching detail,
            // and no data with no error falls to the spinner. A loaded detail always wins over a
            // leftover detalleError.
            data == null && state.detalleError != null -> Column(Modifier.padding(Dimens.spaceLarge)) {
                AppText(state.detalleError, color = cs.error)
                AppTextButton(onClick = callbacks.onRecargar, text = "Reintentar")
            }
            data == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { AppCircularProgressIndicator() }
            else -> Column(
                modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = Dimens.spaceLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            ) {
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall), verticalAlignment = Alignment.CenterVertically) {
                    ClienteEstadoPill(data.estado)
                    ClienteTipoPill(TipoCliente.from(data.tipoCliente))
                }
                SeccionCliente(AppIcons.contactPhone, "Contacto", "Identificación y datos de contacto") {
                    // The NIT row always renders and shows "CF" when the value is null. A blank
                    // NIT string is shown as it is, while the optional rows below appear only when
                    // non-blank.
                    InfoFila(AppIcons.badge, "NIT", data.nit ?: "CF")
                    data.cui?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.badge, "CUI", it) }
                    data.telefono?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.phone, "Teléfono", it) }
                    data.correo?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.email, "Correo", it) }
                    data.direccion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.locationOn, "Dirección", it) }
                    // The zone is checked only for null, so a blank segment name still produces a
                    // row.
                    data.nombreSegmentoUbicacion?.let { InfoFila(AppIcons.locationOn, "Zona", it) }
                    data.observacion?.takeIf { it.isNotBlank() }?.let { InfoFila(AppIcons.notes, "Observación", it) }
                    // The WhatsApp button uses the same non-blank check as the phone row, so
                    // onWhatsApp is only reached for a client whose phone is not blank.
                    if (!data.telefono.isNullOrBlank()) {
                        AppTextButton(onClick = { onWhatsApp(data) }, text = "Escribir por WhatsApp")
                    }
                }
                // The whole credit section, including its Gestionar crédito button, is hidden
                // without verCredito. "Crédito activo" versus "Sin crédito" follows permiteCredito
                // only.
                if (permisos.verCredito) {
                    SeccionCliente(AppIcons.accountBalance, "Crédito", if (data.permiteCredito) "Crédito activo" else "Sin crédito") {
                        InfoFila(AppIcons.creditCard, "Límite", data.limiteCredito.formatCurrencyWithSymbol(), mono = true)
                        // Only a positive balance uses the error colour; signum() is 0 or -1
                        // otherwise and valueColor stays null. So a balance of 150.00 is red,
                        // while 0.00 keeps the default colour.
                        InfoFila(AppIcons.accountBalance, "Saldo pendiente", data.saldoPendiente.formatCurrencyWithSymbol(),
                            valueColor = if (data.saldoPendiente.signum() > 0) cs.error else null, mono = true)
                        InfoFila(AppIcons.accountBalanceWallet, "Disponible", data.saldoDisponible.formatCurrencyWithSymbol(), mono = true)
                        AppTextButton(onClick = callbacks.onGestionarCredito, text = "Gestionar crédito")
                    }
                }
                SeccionCliente(AppIcons.schedule, "Registro", null) {
                    data.nombreCreadoPor?.let { InfoFila(AppIcons.personAdd, "Creado por", it) }
                    // Every 'T' in the timestamp becomes a space, which splits an ISO date-time
                    // into a readable pair. The rest of the string is shown as received.
                    data.fechaCreacion?.let { InfoFila(AppIcons.calendarToday, "Fecha de creación", it.replace('T', ' ')) }
                    data.nombreActualizadoPor?.let { InfoFila(AppIcons.manageAccounts, "Actualizado por", it) }
                }
            }
        }
        // The action bar appears only once a matching detail is loaded. Gestionar needs no
        // permission, and each other button depends on its own flag.
        if (data != null) {
            Row(
                modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            ) {
                AppOutlinedButton(onClick = callbacks.onAbrirGestion) { AppText("Gestionar") }
                if (permisos.editar) AppOutlinedButton(onClick = callbacks.onEditar) { AppText("Editar") }
                // One permission covers both directions: an active client (estado true) gets
                // Desactivar, and an inactive one gets Activar.
                if (permisos.desactivar) {
                    if (data.estado) AppTextButton(onClick = callbacks.onDesactivar, text = "Desactivar")
                    else AppTextButton(onClick = callbacks.onActivar, text = "Activar")
                }
                if (permisos.eliminar) AppTextButton(onClick = callbacks.onEliminar, text = "Eliminar")
            }
        }
    }
}

/** Formulario de alta o edición de un cliente. */
@Composable
fun ClienteFormContent(
    state: ClienteUiState,
    callbacks: ClienteFormCallbacks,
    onDismiss: () -> Unit,
    modifier: Modifier = Modifier,
    segmentos: SegmentoUbicacionViewModel? = null,
) {
    val cs = AppTheme.colorScheme
    val form = state.form
    // dialogoZona, menuTipo and menuZona are remembered locally. They reset whenever this form
    // leaves composition, for example when the mode switches to detail or credit.
    var dialogoZona by remember { mutableStateOf(false) }
    val editando = state.panelMode == ClientePanelMode.EDITAR
    // Fields and Guardar are disabled while submitting or while edit data loads. Cancelar checks
    // only isSubmitting, so it stays usable during the load.
    val habilitado = !state.isSubmitting && !state.isLoadingEdicion
    var menuTipo by remember { mutableStateOf(false) }
    var menuZona by remember { mutableStateOf(false) }
    Column(modifier = modifier.fillMaxSize()) {
        CabeceraPanel(if (editando) "Editar cliente" else "Nuevo cliente", null, onDismiss)
        // An edit-load error replaces the whole form. return@Column leaves the column lambda after
        // the retry button, so neither the fields nor the Cancelar/Guardar row are composed.
        if (state.edicionError != null) {
            Column(Modifier.padding(Dimens.spaceLarge)) {
                AppText(state.edicionError, color = cs.error)
                AppTextButton(onClick = callbacks.onReintentar, text = "Reintentar")
            }
            return@Column
        }
        Column(
            modifier = Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Typing into a field that carries a validation error clears that error in the same
            // copy, so the message disappears on the first keystroke.
            AppTextField(form.nombres, { v -> callbacks.onUpdate { it.copy(nombres = v, nombresError = null) } }, Modifier.fillMaxWidth(),
                label = "Nombres", isError = form.nombresError != null, supportingText = form.nombresError, enabled = habilitado)
            AppTextField(form.apellidos, { v -> callbacks.onUpdate { it.copy(apellidos = v) } }, Modifier.fillMaxWidth(), label = "Apellidos", enabled = habilitado)
            AppTextField(form.nombreNegocio, { v -> callbacks.onUpdate { it.copy(nombreNegocio = v) } }, Modifier.fillMaxWidth(), label = "Negocio", enabled = habilitado)
            // The client type can be changed only when editing. A new client keeps whatever
            // tipoCliente the form starts with.
            if (editando) {
                Box {
                    AppOutlinedButton(onClick = { menuTipo = true }, enabled = habilitado) { AppText("Tipo: ${form.tipoCliente.etiqueta}") }
                    AppDropdownMenu(expanded = menuTipo, onDismiss = { menuTipo = false }, options = TipoCliente.entries.map { t ->
                        AppMenuOption(t.etiqueta, onClick = { callbacks.onUpdate { it.copy(tipoCliente = t) }; menuTipo = false }, selected = t == form.tipoCliente)
                    })
                }
            }
            AppTextField(form.nit, { v -> callbacks.onUpdate { it.copy(nit = v) } }, Modifier.fillMaxWidth(), label = "NIT", enabled = habilitado)
            AppTextField(form.cui, { v -> callbacks.onUpdate { it.copy(cui = v) } }, Modifier.fillMaxWidth(), label = "CUI", enabled = habilitado)
            AppTextField(form.telefono, { v -> callbacks.onUpdate { it.copy(telefono = v) } }, Modifier.fillMaxWidth(), label = "Teléfono", enabled = habilitado)
            AppTextField(form.correo, { v -> callbacks.onUpdate { it.copy(correo = v, correoError = null) } }, Modifier.fillMaxWidth(),
                label = "Correo", isError = form.correoError != null, supportingText = form.correoError, enabled = habilitado)
            AppTextField(form.direccion, { v -> callbacks.onUpdate { it.copy(direccion = v) } }, Modifier.fillMaxWidth(), label = "Dirección", enabled = habilitado)
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                AppTextField(form.latitud, { v -> callbacks.onUpdate { it.copy(latitud = v, latitudError = null) } }, Modifier.weight(1f),
                    label = "Latitud", isError = form.latitudError != null, supportingText = form.latitudError, enabled = habilitado)
                AppTextField(form.longitud, { v -> callbacks.onUpdate { it.copy(longitud = v, longitudError = null) } }, Modifier.weight(1f),
                    label = "Longitud", isError = form.longitudError != null, supportingText = form.longitudError, enabled = habilitado)
            }
            Box {
                // The zone label prefers the name from segmentosDisponibles and falls back to the
                // name stored in the form. A saved segment missing from the list therefore still
                // shows its name, and with neither the button reads "Sin zona".
                val zona = state.segmentosDisponibles.firstOrNull { it.id == form.segmentoUbicacionId }?.nombre ?: form.nombreSegmentoUbicacion
                // With a SegmentoUbicacionViewModel the button opens the full dialog. With a null
                // one it opens a plain dropdown built from segmentosDisponibles.
                AppOutlinedButton(onClick = { if (segmentos != null) dialogoZona = true else menuZona = true }, enabled = habilitado) { AppText("Zona: ${zona ?: "Sin zona"}") }
                // Both pickers write id, name and colour together. A null selection from the
                // dialog clears all three, just like the dropdown's "Sin zona" option.
                if (dialogoZona && segmentos != null) SegmentoUbicacionDialog(
                    segmentos,
                    state.segmentosDisponibles.firstOrNull { it.id == form.segmentoUbicacionId },
                    onSeleccionar = { s -> callbacks.onUpdate { it.copy(segmentoUbicacionId = s?.id, nombreSegmentoUbicacion = s?.nombre, colorHexSegmentoUbicacion = s?.colorHex) } },
                    onDismiss = { dialogoZona = false },
                )
                // The dropdown lists "Sin zona" first, then every available segment. A segment
                // with a null name appears with an empty label.
                AppDropdownMenu(expanded = menuZona, onDismiss = { menuZona = false }, options =
                    listOf(AppMenuOption("Sin zona", onClick = { callbacks.onUpdate { it.copy(segmentoUbicacionId = null, nombreSegmentoUbicacion = null, colorHexSegmentoUbicacion = null) }; menuZona = false })) +
                        state.segmentosDisponibles.map { s ->
                            AppMenuOption(s.nombre.orEmpty(), onClick = {
                                callbacks.onUpdate { it.copy(segmentoUbicacionId = s.id, nombreSegmentoUbicacion = s.nombre, colorHexSegmentoUbicacion = s.colorHex) }
                                menuZona = false
                            }, selected = s.id == form.segmentoUbicacionId)
                        })
            }
            // The text is cut to MAX_OBSERVACION characters on every change, so pasting something
            // longer keeps only the leading part.
            AppTextField(form.observacion, { v -> callbacks.onUpdate { it.copy(observacion = v.take(MAX_OBSERVACION)) } }, Modifier.fillMaxWidth(),
                label = "Observación", singleLine = false, minLines = 2, enabled = habilitado)
            state.formError?.let { AppText(it, color = cs.error) }
        }
        Row(
            modifier = Modifier.fillMaxWidth().padding(Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End),
        ) {
            AppTextButton(onClick = callbacks.onCancelar, enabled = !state.isSubmitting, text = "Cancelar")
            // The label reads "Guardando..." and the button stays disabled while submitting, so a
            // second save cannot start mid-request.
            AppButton(onClick = callbacks.onGuardar, enabled = habilitado, text = if (state.isSubmitting) "Guardando..." else "Guardar")
        }
    }
}

/** Confirmación de desactivar (con razón) o eliminar definitivamente un cliente. */
@Composable
private fun EliminarClienteDialog(
    dlg: EliminarClienteDialogState,
    nombre: String,
    onRazon: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // One dialog serves both actions. dlg.definitivo picks the title, warning text and confirm
    // label, while the razón field, its razonError and the error line are shared.
    AppDialog(onDismissRequest = onDismiss) {
        Column(Modifier.padding(Dimens.spaceExtraLarge), verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            AppText(if (dlg.definitivo) "Eliminar cliente" else "Desactivar cliente", style = AppTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
            AppText(
                if (dlg.definitivo) "Se eliminará definitivamente a $nombre. Esta acción no se puede deshacer."
                else "$nombre dejará de aparecer en ventas y listados activos.",
                color = cs.onSurfaceVariant,
            )
            // The reason field locks during submission. razonError comes from the dialog state and
            // is not checked here.
            AppTextField(dlg.razon, onRazon, Modifier.fillMaxWidth(), label = "Razón", isError = dlg.razonError != null,
                supportingText = dlg.razonError, enabled = !dlg.isSubmitting)
            dlg.error?.let { AppText(it, color = cs.error) }
            Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall, Alignment.End)) {
                AppTextButton(onClick = onDismiss, enabled = !dlg.isSubmitting, text = "Cancelar")
                AppButton(onClick = onConfirmar, enabled = !dlg.isSubmitting, destructive = true,
                    text = if (dlg.definitivo) "Eliminar" else "Desactivar")
            }
        }
    }
}

/** Detalle de ejemplo para las vistas previas. */
fun clienteDetalleEjemplo() = ClienteDetalleResponse(
    id = 1,
    nombres = "Juan Carlos",
    apellidos = "García López",
    nombreCompleto = "Juan Carlos García López",
    nombreNegocio = "Ferretería El Martillo",
    nit = "1234567-8",
    telefono = "55551234",
    tipoCliente = "MAYORISTA",
)
