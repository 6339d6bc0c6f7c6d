/*
 * Renders the invite-user form: every value comes from UsuariosUiState, and every edit goes back
 * through callbacks.onUpdate as a transform that copies the current form, so the panel keeps no
 * form data of its own beyond focus and scroll. The Invitar button and the Ctrl/Cmd+S shortcut
 * both call callbacks.onInvitar. Reading the form and validating it is left to whoever owns the
 * state. While a submit is running, or once state.inviteResult is set, lockFields disables the
 * inputs, chips and buttons. When a result exists, InviteResultDialog is drawn over the panel and
 * picks between the temporary-password dialog and a link confirmation. Its dismissal goes to
 * onCerrarResultado.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.InvitarUsuarioResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// Panel (dialog personalizado) para invitar a un usuario a la empresa. Incluye:
// - Lista de roles disponibles con chips seleccionables
// - Validaciones por campo (email, nombres, apellidos, roles obligatorios)
// - Banner informativo sobre la contraseña temporal y las cuentas existentes
// - Resultado final: usuario nuevo con password temporal, o usuario existente vinculado
@Composable
internal fun InvitarUsuarioPanel(
    state: UsuariosUiState,
    callbacks: InvitarUsuarioCallbacks,
    modifier: Modifier = Modifier,
) {
    // Theme colors and typography are read once per composition so the whole layout below shares
    // the same scheme.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // A snapshot of the current form; each field reads from it, but writes never touch it and go
    // through update instead.
    val form = state.invitarForm
    // Stays true until the state holder clears both isSubmittingInvite and inviteResult; the panel
    // has no way to unlock itself, so closing the result dialog must also clear the result for
    // editing to resume.
    val lockFields = state.isSubmittingInvite || state.inviteResult != null

    // Helper para mutar el formulario sin repetir `callbacks.onUpdate { it.copy(...) }`
    val update = callbacks.onUpdate
    // Auto-foco al correo al montar el panel. `runCatching` ignora cualquier fallo al pedir el
    // foco. `LaunchedEffect(Unit)` dispara una sola vez al montar (no en cada recomposición).
    val emailFocus = remember { FocusRequester() }
    // The email field attaches emailFocus through its focusRequester modifier in this same
    // composition, and the effect runs only after that composition is applied.
    LaunchedEffect(Unit) { runCatching { emailFocus.requestFocus() } }

    // Atajo Ctrl/Cmd+S para invitar (capturado a nivel panel: onPreviewKeyEvent recibe el evento
    // antes que el TextField que tenga el foco).
    val onKey = remember(callbacks) {
        { event: KeyEvent ->
            if (event.type == KeyEventType.KeyDown && event.key == Key.S && (event.isCtrlPressed || event.isMetaPressed)) {
                // Returning true consumes the key event so the focused text field never receives
                // the "s"; any other key, and the KeyUp of S, returns false and passes through
                // untouched.
                callbacks.onInvitar(); true
            } else false
        }
    }

    // The caller's modifier goes on this outer column, so the preview key handler sees key events
    // from any focused descendant, including all text fields.
    Column(modifier = modifier.onPreviewKeyEvent(onKey)) {
        // ---------- Header con título + botón cerrar ----------
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.spaceExtraLarge, top = Dimens.spaceLarge, end = Dimens.spaceMedium, bottom = Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            // Weight 1f gives the title and description all the width the close button leaves
            // over, which keeps the button pinned to the end even when the description wraps.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    "Invitar usuario",
                    style = ty.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface,
                )
                AppText(
                    "Invita familiares, ayudantes o co-dueños sin crear un empleado. Si el usuario ya tiene cuenta, se vinculará automáticamente a tu empresa.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant,
                )
            }
            // The close button shares lockFields, so the panel cannot be cancelled mid-submit or
            // while a result is pending; the result dialog is then the only way forward.
            AppTooltip("Cerrar (Esc)") {
                AppIconButton(
                    onClick = callbacks.onCancelar,
                    enabled = !lockFields,
                ) { AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant) }
            }
        }

        // ---------- Cuerpo: scroll vertical con form de una columna ----------
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        ) {
            // ---------- Error global del alta ----------
            // Va al tope del form para que sea lo primero que el admin vea tras el submit fallido.
            state.inviteError?.let { ErrorGuardado(it) }

            // ---------- Datos del invitado ----------
            SeccionCliente(
                icon = AppIcons.personAdd,
                title = "Datos del invitado",
                subtitle = "Correo y nombre del usuario a invitar",
            ) {
                // Email — pre-foco al montar el panel (LaunchedEffect propio arriba).
                AppTextField(
                    value = form.email,
                    onValueChange = remember(update) { { it: String -> update { f -> f.copy(email = it.trim(), emailError = null) } } },
                    label = "Correo electrónico *",
                    supportingText = form.emailError
                        ?: "El correo donde recibirá la invitación y credenciales de acceso.",
                    isError = form.emailError != null,
                    enabled = !lockFields,
                    leadingIcon = { AppIcon(AppIcons.email, null, tint = cs.onSurfaceVariant) },
                    modifier = Modifier.fillMaxWidth().focusRequester(emailFocus),
                )

                // Nombres + Apellidos en fila (Al escribir un nombre o apellido se aplica Validacion De Mayusculas automaticamente)
                Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    // Each keystroke is passed through mayusculaPorPalabraUsuario and clears
                    // nombresError, so an error disappears as soon as the user edits and only
                    // returns if validation sets it again; typing "juan carlos" is stored as "Juan
                    // Carlos". remember(update) keeps the same lambda instance while update is
                    // unchanged.
                    AppTextField(
                        value = form.nombres,
                        onValueChange = remember(update) { { it: String -> update { f -> f.copy(nombres = mayusculaPorPalabraUsuario(it), nombresError = null) } } },
                        label = "Nombres *",
                        supportingText = form.nombresError ?: """Ejemplo: Juan Carlos, María Elena.""",
                        isError = form.nombresError != null,
                        enabled = !lockFields,
                        leadingIcon = { AppIcon(AppIcons.person, null, tint = cs.onSurfaceVariant) },
                        modifier = Modifier.weight(1f),
                    )
                    // Same transform and error clearing as the first-names field, but
                    // supportingText is null when there is no error, so no helper line is shown
                    // under surnames.
                    AppTextField(
                        value = form.apellidos,
                        onValueChange = remember(update) { { it: String -> update { f -> f.copy(apellidos = mayusculaPorPalabraUsuario(it), apellidosError = null) } } },
                        label = "Apellidos *",
                        supportingText = form.apellidosError,
                        isError = form.apellidosError != null,
                        enabled = !lockFields,
                        leadingIcon = { AppIcon(AppIcons.person, null, tint = cs.onSurfaceVariant) },
                        modifier = Modifier.weight(1f),
                    )
                }
            }

            // ---------- Roles del usuario (chips) ----------
            SeccionCliente(
                icon = AppIcons.adminPanelSettings,
                title = "Roles de acceso",
                subtitle = "Permisos que tendrá en tu empresa",
            ) {
                // Header de la sub-sección de roles
                AppText(
                    "Asignar roles *",
                    style = ty.titleSmall,
                    fontWeight = FontWeight.Medium,
                    color = if (form.rolesError != null) cs.error else cs.onSurface,
                )
                // Three mutually exclusive views: spinner, error with retry, or the chip list.
                // Loading is checked first, so the spinner wins even if an old rolesError is still
                // set during a retry.
                if (state.isLoadingRoles) {
                    AppCircularProgressIndicator(modifier = Modifier.size(20.dp))
                } else if (state.rolesError != null) {
                    // Retry calls onReintentarRoles; once the state turns isLoadingRoles on, the
                    // branch above replaces this view with the spinner.
                    ErrorSeccionView(
                        message = state.rolesError,
                        onReintentar = callbacks.onReintentarRoles,
                        isLoading = state.isLoadingRoles,
                    )
                } else {
                    // Chip selectable por cada rol: muestra CODIGO + descripción si existe
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        // An empty rolesDisponibles renders an empty FlowRow, leaving only the
                        // helper text below, and the form can then have no role selected.
                        state.rolesDisponibles.forEach { rol ->
                            ChipRol(
                                rol = rol,
                                seleccionado = form.rolIds.contains(rol.id),
                                enabled = !lockFields,
                                onClick = remember(update, rol) {
                                    {
                                        // Toggles the role id in the set: if present it is
                                        // removed, otherwise added, and the set keeps it free of
                                        // duplicates. With rolIds {1, 2}, clicking role 2 gives
                                        // {1} and clicking role 3 gives {1, 3}. Any role click
                                        // also clears rolesError. The lambda is remembered per
                                        // update and rol, so a changed role object gets a fresh
                                        // lambda.
                                        update { f ->
                                            f.copy(
                                                rolIds = if (f.rolIds.contains(rol.id)) f.rolIds - rol.id else f.rolIds + rol.id,
                                                rolesError = null,
                                            )
                                        }
                                    }
                                },
                            )
                        }
                    }
                }
                // Texto de ayuda, o el error de roles si lo hay
                AppText(
                    form.rolesError ?: "Selecciona uno o más roles. El rol ADMIN no está disponible para invitados.",
                    style = ty.bodySmall,
                    color = if (form.rolesError != null) cs.error else cs.onSurfaceVariant,
                )
            }

            // ---------- Banner informativo ----------
            // Aclara que el sistema generará password temporal si el email no existe.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.tertiaryContainer.copy(alpha = 0.45f))
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                verticalAlignment = Alignment.Top,
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
            ) {
                // The icon has a fixed 18dp size, and the row's Top alignment keeps it level with
                // the first line when the banner text wraps.
                AppIcon(AppIcons.info, null, modifier = Modifier.size(18.dp), tint = cs.onTertiaryContainer)
                // The text fills the rest of the row and wraps as needed.
                AppText(
                    "Si el usuario es nuevo, se generará una contraseña temporal que se mostrará una única vez. Si ya tiene cuenta, solo se vinculará a tu empresa y recibirá una notificación por correo.",
                    style = ty.bodySmall,
                    color = cs.onTertiaryContainer,
                )
            }
            // Adds a gap at the bottom of the scrolled content, on top of the spacedBy spacing, so
            // the banner does not sit flush against the footer.
            Spacer(Modifier.height(Dimens.spaceMedium))
        }

        // ---------- Footer: acciones ----------
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel uses the same onCancelar callback and lock as the header close button.
            AppTextButton(onClick = callbacks.onCancelar, enabled = !lockFields) { AppText("Cancelar") }
            // onInvitar takes no arguments; the state holder reads invitarForm itself. Because
            // lockFields is also true while submitting, the button is disabled while it shows the
            // progress content.
            AppButton(onClick = callbacks.onInvitar, enabled = !lockFields) {
                // Swaps the label for a spinner and a sending message while the submit runs. The
                // 16dp spinner uses onPrimary so it stays visible on the button fill.
                if (state.isSubmittingInvite) {
                    AppCircularProgressIndicator(modifier = Modifier.size(16.dp), color = cs.onPrimary, strokeWidth = Dimens.progressStroke)
                    Spacer(Modifier.width(Dimens.spaceMedium))
                    AppText("Enviando invitación...")
                } else {
                    // Idle content: the add-person icon, a small spacer and the "Invitar" label.
                    AppIcon(AppIcons.personAdd, null, modifier = Modifier.size(Dimens.smallIconSize))
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    AppText("Invitar")
                }
            }
        }
    }

    // Diálogo de resultado: solo aparece cuando hay un resultado de invitación
    state.inviteResult?.let { res ->
        InviteResultDialog(result = res, onDismiss = callbacks.onCerrarResultado)
    }
}

// Chip de rol con icono de check cuando está seleccionado.
// - Si seleccionado: icono check + label
// - Si no: solo label con padding compacto
@Composable
fun ChipRol(
    rol: RolResponse,
    seleccionado: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
) {
    // Typography is read once for both the code and the description lines.
    val ty = AppTheme.typography
    // Selection is not kept inside the chip; it only reflects seleccionado and reports taps
    // through onClick. The caller decides what a tap changes.
    AppFilterChip(
        selected = seleccionado,
        onClick = onClick,
        enabled = enabled,
        label = {
            Row(
                horizontalArrangement = Arrangement.spacedBy(6.dp),
                verticalAlignment = Alignment.CenterVertically,
                modifier = Modifier.padding(vertical = 4.dp),
            ) {
                // Check solo visible si seleccionado — el resto del chip queda como texto plano
                if (seleccionado) {
                    // The 16dp check is composed only when selected, so a selected chip grows by
                    // the icon plus the 6dp row spacing.
                    AppIcon(AppIcons.checkCircle, null, modifier = Modifier.size(16.dp))
                }
                // Code and description stack vertically, so one chip can be two lines tall inside
                // the FlowRow.
                Column {
                    // Código del rol
                    AppText(
                        rol.codigo,
                        style = ty.labelMedium,
                        fontWeight = FontWeight.SemiBold,
                    )
                    // Descripción (solo si no está en blanco)
                    if (rol.descripcion.isNotBlank()) {
                        // Only descriptions that are not blank are shown, so an empty or
                        // whitespace-only description gives a single-line chip.
                        AppText(
                            rol.descripcion,
                            style = ty.labelSmall,
                            color = AppTheme.colorScheme.onSurfaceVariant,
                        )
                    }
                }
            }
        },
    )
}

// Diálogo de resultado al invitar exitosamente.
// Cuando el usuario es NUEVO el backend genera password temporal — lo mostramos para que el
// admin lo comparta con el invitado.
// Cuando el usuario ya existía simplemente confirmamos el vínculo y avisamos que recibió un mail.
@Composable
private fun InviteResultDialog(
    result: InvitarUsuarioResponse,
    onDismiss: () -> Unit,
) {
    // Copying the property into a local val lets the null check below smart-cast it, so pass is
    // non-null inside that branch.
    val pass = result.passwordTemporal
    // Only a new user who came back with a password gets the password dialog. An existing user, or
    // a new user with a null password, falls through to the generic dialog below.
    if (result.usuarioNuevo && pass != null) {
        PasswordTemporalUsuarioDialog(
            password = pass,
            onDismiss = onDismiss,
            titulo = "Usuario creado e invitado",
            texto = "Se creó una cuenta para ${result.email} con una contraseña temporal. Compártela para que pueda iniciar sesión.",
            boton = "Entendido",
        )
        // Returning here keeps the generic dialog from being composed as well.
        return
    }
    // Reached only for an existing user, or a new user whose password came back null.
    val cs = AppTheme.colorScheme
    // Dismissing by the dialog's own request and pressing the button both call the same onDismiss.
    AppDialog(
        onDismissRequest = onDismiss,
    ) {
        // Content is centered, with dialogContentPadding around it and spaceLarge between icon,
        // title and message.
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // Shown for both outcomes that reach this point.
            AppIcon(AppIcons.link, null, modifier = Modifier.size(28.dp), tint = cs.primary)
            // usuarioNuevo can only be true here when passwordTemporal was null, so this title
            // appears without any password to share.
            AppText(
                text = if (result.usuarioNuevo) "Usuario creado e invitado" else "Usuario vinculado",
                style = AppTheme.typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = cs.onSurface,
            )
            // The message switches on the same flag as the title. The existing-user text tells the
            // admin that the linked account was notified by email.
            AppText(
                text = if (result.usuarioNuevo)
                    "Se creó una cuenta para ${result.email}."
                else
                    "${result.email} ya tenía cuenta. Se vinculó a tu empresa y recibió una notificación por correo.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant,
            )
            // A full-width row with End arrangement pushes the single action to the trailing edge
            // while the content above stays centered.
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Besides onDismissRequest, this is the only way to close the dialog; neither path
                // changes state here, that is left to onDismiss.
                AppButton(onClick = onDismiss) { AppText("Entendido") }
            }
        }
    }
}

// Helper de formato: primera letra MAYÚSCULA de cada palabra (separadas por espacio).
fun mayusculaPorPalabraUsuario(v: String): String =
    v.split(" ").joinToString(" ") { palabra ->
        palabra.replaceFirstChar { it.uppercaseChar() }
    }

// ====== Previews ======

@Preview(name = "Invitar usuario", widthDp = 560, heightDp = 760)
@Composable
private fun InvitarUsuarioPreview() = TiendaAppSaaSTheme {
    // Preview with roles loaded, no errors and roles 1 and 2 in rolIds, so two chips render
    // selected and CONTADOR does not; the callbacks are empty, so edits and clicks change nothing.
    InvitarUsuarioPanel(
        state = UsuariosUiState(
            isLoadingRoles = false,
            rolesDisponibles = listOf(
                RolResponse(id = 1L, codigo = "VENDEDOR",    descripcion = "Atiende punto de venta y consultas"),
                RolResponse(id = 2L, codigo = "ALMACENERO",  descripcion = "Gestiona inventario, compras y stock"),
                RolResponse(id = 3L, codigo = "CONTADOR",    descripcion = "Acceso a reportes financieros"),
            ),
            invitarForm = InvitarFormState(
                email = "juan@example.com",
                nombres = "Juan Carlos",
                apellidos = "Pérez",
                rolIds = setOf(1L, 2L),
            ),
        ),
        callbacks = InvitarUsuarioCallbacks(
            onUpdate = {}, onInvitar = {}, onCancelar = {}, onCerrarResultado = {}, onReintentarRoles = {},
        ),
    )
}

/**
 * Preview of the existing-user branch of the result dialog.
 */
@Preview(name = "Usuario vinculado", widthDp = 560, heightDp = 320)
@Composable
private fun UsuarioVinculadoPreview() = TiendaAppSaaSTheme {
    // With usuarioNuevo false and passwordTemporal null, the password branch is skipped and the
    // "Usuario vinculado" title and linking message are shown.
    InviteResultDialog(
        result = InvitarUsuarioResponse(
            usuarioId      = "u1",
            email          = "juan@example.com",
            usuarioNuevo   = false,
            empleadoId     = "e1",
            tenantId       = "t1",
            rolesAsignados = listOf("VENDEDOR", "ALMACENERO"),
            passwordTemporal = null,
        ),
        onDismiss = {},
    )
}
