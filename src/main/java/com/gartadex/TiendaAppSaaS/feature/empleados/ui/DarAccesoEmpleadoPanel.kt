/*
 * Renders the form that creates an employee's login: a username field, a set of role chips that
 * toggle on and off, and a footer that submits. Everything comes from EmpleadosUiState and goes
 * back out through DarAccesoCallbacks. The panel reads the form only from state.accesoForm, so
 * each edit sent through onUpdate shows up once the caller applies it and the panel recomposes.
 * When passwordTemporal is set after a submit, the whole form locks and PasswordTemporalDialog
 * shows the password with a copy button until onCerrarPassword is called. The private previews
 * show the panel with sample roles, the panel with validation errors in dark theme, and the dialog
 * alone.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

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
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

/**
 * Panel "Dar acceso al sistema": crea las credenciales de acceso de un empleado
 * (nombre de usuario y roles) y muestra la contraseña temporal generada.
 *
 * Atajos:
 *   - Ctrl+S / Cmd+S  →  intenta guardar
 *
 * Al abrir el panel, el campo "Nombre de usuario" recibe el foco automáticamente.
 */
@Composable
fun DarAccesoEmpleadoPanel(
    state       : EmpleadosUiState,
    callbacks   : DarAccesoCallbacks,
    modifier    : Modifier = Modifier
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Field values and their per-field errors live only in state. The composable keeps none of its
    // own, so nothing typed sticks unless the caller applies the update.
    val form = state.accesoForm
    // One lock flag for every input and button in the panel. It is true while the request is in
    // flight and stays true once passwordTemporal is set, so the form can't be edited or sent
    // again behind the dialog. Example: submitting false and password null leaves the form
    // editable; either one set locks it.
    val noEditable = state.isSubmittingAcceso || state.passwordTemporal != null
    // The callback takes a transform of the current form rather than a new value. Each handler
    // below copies only the fields it touches and clears the matching error in the same step.
    val update = callbacks.onUpdate

    // ── Focus inicial en el campo de username ─────────────────────────────
    val usernameFocus = remember { FocusRequester() }
    // Keyed on Unit, so focus is requested once when the panel enters composition, not on every
    // recomposition.
    LaunchedEffect(Unit) {
        // requestFocus throws if the requester isn't attached to a focus node yet; runCatching
        // swallows that, so a failed focus attempt never breaks composition.
        runCatching { usernameFocus.requestFocus() }
    }

    // ── Atajo Ctrl+S: guarda el formulario ────────────────────────────────
    Column(
        modifier = modifier
            .onPreviewKeyEvent { evt ->
                if (evt.type == KeyEventType.KeyDown && evt.key == Key.S &&
                    (evt.isCtrlPressed || evt.isMetaPressed)
                ) {
                    // The shortcut goes through the same onGuardar as the footer button, so
                    // validation and submission are handled in one place by the caller.
                    callbacks.onGuardar()
                    // Only KeyDown is matched, so one press fires once rather than on both down
                    // and up. Returning true consumes the event in the preview pass, before the
                    // focused text field sees the S.
                    true
                } else false
            }
    ) {
        // ── Encabezado ───────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(
                    start = Dimens.spaceExtraLarge,
                    top = Dimens.spaceLarge,
                    end = Dimens.spaceMedium,
                    bottom = Dimens.spaceLarge
                ),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.Top
        ) {
            // Weight gives the title block all the width left after the close button, so a long
            // name wraps or truncates here and the button stays at the end.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Dar acceso al sistema",
                    style = ty.titleLarge,
                    fontWeight = FontWeight.Bold,
                    color = cs.onSurface
                )
                // The employee line is skipped when empleadoAcceso is null, leaving only the title
                // and instructions; maxLines = 1 keeps a long name from growing the header.
                state.empleadoAcceso?.let {
                    AppText(
                        text = "${it.nombreCompleto}  ${it.codigoEmpleado}",
                        style = ty.labelLarge,
                        color = cs.primary,
                        maxLines = 1
                    )
                }
                AppText(
                    text = "Crea las credenciales de acceso para este empleado. " +
                        "Se generará una contraseña temporal que debes entregar al empleado.",
                    style = ty.bodySmall,
                    color = cs.onSurfaceVariant
                )
            }

            AppTooltip(text = "Cerrar (Esc)") {
                // Close shares the panel lock, so this button can't dismiss the panel mid-submit
                // or while the password dialog is up.
                AppIconButton(
                    onClick = callbacks.onCancelar,
                    enabled = !noEditable
                ) {
                    AppIcon(
                        icon = AppIcons.close,
                        contentDescription = "Cerrar",
                        tint = cs.onSurfaceVariant
                    )
                }
            }
        }

        // ── Contenido desplazable ─────────────────────────────────────────
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState())
                .padding(horizontal = Dimens.spaceExtraLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            horizontalAlignment = Alignment.Start
        ) {
            // ── Mensaje de error general ──────────────────────────────────
            state.accesoSubmitError?.let { ErrorGuardado(it) }

            // ── Username ──────────────────────────────────────────────────
            SeccionCliente(
                icon = AppIcons.manageAccounts,
                title = "Credenciales de acceso",
                subtitle = "Nombre de usuario y roles asignados"
            ) {
                // Typing clears usernameError together with the new value, so a previous message
                // disappears as soon as the user edits. While an error exists, it replaces the
                // format hint in supportingText.
                AppTextField(
                    value = form.username,
                    onValueChange = { v -> update { it.copy(username = v, usernameError = null) } },
                    modifier = Modifier.fillMaxWidth().focusRequester(usernameFocus),
                    label = "Nombre de usuario *",
                    leadingIcon = {
                        AppIcon(
                            icon = AppIcons.person,
                            contentDescription = null,
                            tint = cs.onSurfaceVariant
                        )
                    },
                    enabled = !noEditable,
                    isError = form.usernameError != null,
                    supportingText = form.usernameError
                        ?: "Sin espacios ni caracteres especiales. Ejemplo: jperez, maria.garcia."
                )

                // ── Selección de roles ─────────────────────────────────────
                Row(
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    AppIcon(
                        icon = AppIcons.badge,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = cs.primary
                    )
                    // The label switches to the error color whenever rolesError is set, matching
                    // the helper text at the end of the section.
                    AppText(
                        text = "Asignar roles *",
                        style = ty.titleSmall,
                        fontWeight = FontWeight.Medium,
                        color = if (form.rolesError != null) cs.error else cs.onSurface
                    )
                }

                // Three exclusive cases, checked in order: loading wins over a load error, and
                // chips appear only when neither applies. An empty rolesDisponibles list renders
                // no chips and leaves only the helper text.
                if (state.isCargandoRoles) {
                    AppCircularProgressIndicator(modifier = Modifier.size(20.dp))
                } else if (state.rolesErrorCarga != null) {
                    // Retry is handed straight to the caller; this panel does not reload roles
                    // itself.
                    ErrorSeccionView(
                        mensaje = state.rolesErrorCarga,
                        onReintentar = callbacks.onReintentarRoles,
                        cargando = state.isCargandoRoles
                    )
                } else {
                    FlowRow(
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                        verticalArrangement   = Arrangement.spacedBy(Dimens.spaceSmall)
                    ) {
                        // One chip per available role, in list order; rol.id is the value checked
                        // against and stored in form.rolIds.
                        state.rolesDisponibles.forEach { rol ->
                            val seleccionado = rol.id in form.rolIds
                            // Toggle example: with rolIds {2, 3}, tapping the chip for 3 yields
                            // {2}, and tapping 4 yields {2, 3, 4}. seleccionado is read at
                            // composition, but the set comes from s inside update, so the change
                            // applies to the latest form. Any toggle also clears rolesError.
                            AppFilterChip(
                                selected = seleccionado,
                                onClick = {
                                    update { s ->
                                        s.copy(
                                            rolIds = if (seleccionado) s.rolIds - rol.id
                                            else s.rolIds + rol.id,
                                            rolesError = null
                                        )
                                    }
                                },
                                label = {
                                    Row(
                                        modifier = Modifier.padding(vertical = 4.dp),
                                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                                        verticalAlignment = Alignment.CenterVertically
                                    ) {
                                        // The check icon appears only on selected chips, on top of
                                        // the chip's own selected styling.
                                        if (seleccionado) {
                                            AppIcon(
                                                icon = AppIcons.checkCircle,
                                                contentDescription = null,
                                                modifier = Modifier.size(16.dp)
                                            )
                                        }
                                        Column {
                                            AppText(text = rol.codigo, style = ty.labelMedium, fontWeight = FontWeight.SemiBold)
                                            // Blank descriptions are skipped, so the chip shows
                                            // just the code instead of an empty second line.
                                            if (rol.descripcion.isNotBlank()) {
                                                AppText(
                                                    text = rol.descripcion,
                                                    style = ty.labelSmall,
                                                    color = cs.onSurfaceVariant
                                                )
                                            }
                                        }
                                    }
                                },
                                enabled = !noEditable
                            )
                        }
                    }
                }

                // The error takes the helper text's place and color, so the roles section shows
                // either the validation message or the hint, never both.
                AppText(
                    text = form.rolesError ?: "Selecciona uno o más roles. El rol ADMIN no está disponible.",
                    style = ty.bodySmall,
                    color = if (form.rolesError != null) cs.error else cs.onSurfaceVariant
                )
            }

            // ── Banner informativo ────────────────────────────────────────
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.tertiaryContainer.copy(alpha = 0.45f))
                    .padding(horizontal = Dimens.spaceLarge, vertical = Dimens.spaceMedium),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top
            ) {
                AppIcon(
                    icon = AppIcons.info,
                    contentDescription = null,
                    modifier = Modifier.size(18.dp),
                    tint = cs.onTertiaryContainer
                )
                AppText(
                    text = "La contraseña temporal será generada automáticamente por el sistema y se " +
                        "mostrará una única vez al confirmar. Asegúrate de anotarla antes de cerrar el diálogo.",
                    style = ty.bodySmall,
                    color = cs.onTertiaryContainer
                )
            }

            // Extra space at the end of the scrolling column, so the banner isn't flush against
            // the fixed footer when scrolled to the bottom.
            Spacer(Modifier.height(Dimens.spaceMedium))
        }

        // ── Footer (botones) ─────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Cancel and the main button share the lock, so neither fires during submission or
            // after the password appears.
            AppTextButton(
                onClick = callbacks.onCancelar,
                enabled = !noEditable
            ) {
                AppText("Cancelar")
            }
            AppButton(
                onClick = callbacks.onGuardar,
                enabled = !noEditable
            ) {
                // The button is already disabled while submitting, so this branch only changes
                // what is shown: a spinner and progress label in place of the icon and the normal
                // label.
                if (state.isSubmittingAcceso) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(16.dp),
                        color = cs.onPrimary,
                        strokeWidth = Dimens.progressStroke
                    )
                    Spacer(Modifier.width(Dimens.spaceMedium))
                    AppText("Creando acceso...")
                } else {
                    AppIcon(
                        icon = AppIcons.personAdd,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.smallIconSize)
                    )
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    AppText("Dar acceso")
                }
            }
        }
    }

    // Dialogo: muestra la password temporal una sola vez
    state.passwordTemporal?.let { password ->
        PasswordTemporalDialog(
            password = password,
            onDismiss = callbacks.onCerrarPassword
        )
    }
}

// ── Diálogo: muestra la password temporal ──────────────────────────────────

@Composable
private fun PasswordTemporalDialog(password: String, onDismiss: () -> Unit) {
    // Shows the generated password with a copy action. The panel composes it only while
    // state.passwordTemporal is non-null, and it stays until the caller clears that value.
    val colorScheme = AppTheme.colorScheme
    val typography  = AppTheme.typography
    val clipboard   = LocalClipboardManager.current
    // Remembered per dialog instance: it starts false each time the dialog enters composition.
    // Once set, it stays true while the dialog is shown, even if the user copies again.
    var copiado by remember { mutableStateOf(false) }

    // dismissOnClickOutside is off, so a stray click outside doesn't dismiss it. onDismissRequest
    // and the Entendido button both go to the same onDismiss.
    AppDialog(onDismissRequest = onDismiss, dismissOnClickOutside = false) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppIcon(
                icon = AppIcons.key,
                contentDescription = null,
                modifier = Modifier.size(28.dp),
                tint = colorScheme.primary
            )

            AppText(
                text = "Contraseña temporal",
                style = typography.titleLarge,
                fontWeight = FontWeight.SemiBold,
                color = colorScheme.onSurface
            )

            AppText(
                text = "El acceso fue creado correctamente. Entrega esta contraseña al empleado. " +
                    "Solo se muestra una vez.",
                style = typography.bodyMedium,
                color = colorScheme.onSurfaceVariant
            )

            // Caja con la password y botón de copiar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(colorScheme.secondaryContainer)
                    .padding(start = Dimens.spaceLarge, top = Dimens.spaceSmall, end = Dimens.spaceSmall, bottom = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Monospace style with weight 1, so the password fills the box up to the copy
                // button.
                AppText(
                    text = password,
                    style = typography.titleMedium.copy(fontFamily = FontFamily.Monospace),
                    fontWeight = FontWeight.Bold,
                    color = colorScheme.onSecondaryContainer,
                    modifier = Modifier.weight(1f)
                )

                AppTooltip(text = if (copiado) "Copiado" else "Copiar") {
                    // Each click writes the full password to the system clipboard as plain text
                    // and sets copiado. That one flag switches the tooltip, icon, description and
                    // tint, and shows the confirmation line below.
                    AppIconButton(
                        onClick = {
                            clipboard.setText(AnnotatedString(password))
                            copiado = true
                        }
                    ) {
                        AppIcon(
                            icon = if (copiado) AppIcons.checkCircle else AppIcons.contentCopy,
                            contentDescription = if (copiado) "Copiado" else "Copiar",
                            modifier = Modifier.size(18.dp),
                            tint = if (copiado) colorScheme.primary else colorScheme.onSecondaryContainer
                        )
                    }
                }
            }

            if (copiado) {
                AppText(
                    text = "Contraseña copiada al portapapeles.",
                    style = typography.labelSmall,
                    color = colorScheme.primary
                )
            }

            // Footer: botón de cierre
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End
            ) {
                // Dismissing only calls onDismiss (the panel's onCerrarPassword). The dialog stays
                // composed until the caller clears passwordTemporal.
                AppButton(onClick = onDismiss) {
                    AppText("Entendido")
                }
            }
        }
    }
}

/**
 * Sample roles shared by both panel previews; the ids only need to be distinct for the chip
 * toggles to add and remove the right entry.
 */
private val rolesEjemplo = listOf(
    RolResponse(id = 2L, codigo = "GERENTE",   descripcion = "Gestiona la tienda"),
    RolResponse(id = 3L, codigo = "CAJERO",    descripcion = "Cobra en caja"),
    RolResponse(id = 4L, codigo = "VENDEDOR",  descripcion = "Atiende y vende"),
    RolResponse(id = 5L, codigo = "BODEGUERO", descripcion = "Controla inventario")
)

/**
 * Default form with roles already loaded. The employee in items has the id given as
 * empleadoAccesoId.
 */
@Preview(name = "Dar acceso al sistema", widthDp = 560, heightDp = 760)
@Composable private fun DarAccesoPreview() {
    TiendaAppSaaSTheme {
        DarAccesoEmpleadoPanel(
            state = EmpleadosUiState(
                empleadoAccesoId = 5L, items = listOf(EmpleadoResumenResponse(
                    id = 5L, codigoEmpleado = "EMP-004",
                    nombres = "Carlos Andrés", apellidos = "Ejemplo Prueba",
                    tieneAccesoSistema = false
                )),
                rolesDisponibles = rolesEjemplo
            ),
            callbacks = DarAccesoCallbacks(
                onUpdate = {}, onGuardar = {}, onCancelar = {},
                onReintentarRoles = {}, onCerrarPassword = {}
            )
        )
    }
}

/**
 * Dark theme with every error set at once: a general submit error, a username error, and a roles
 * error with no roles selected. This shows the error colors, and that field errors replace the
 * hint texts.
 */
@Preview(name = "Dar acceso con errores", widthDp = 560, heightDp = 760)
@Composable private fun DarAccesoErroresPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        DarAccesoEmpleadoPanel(
            state = EmpleadosUiState(
                empleadoAccesoId = 6L, items = listOf(EmpleadoResumenResponse(
                    id = 6L, codigoEmpleado = "EMP-005",
                    nombres = "Lucía Marta", apellidos = "Muestra Demo",
                    tieneAccesoSistema = false
                )),
                rolesDisponibles = rolesEjemplo,
                accesoSubmitError = "El nombre de usuario ya está en uso.",
                accesoForm = AccesoFormState(username = "lucia.muestra", rolIds = emptySet(), usernameError = "El usuario ya existe en este negocio.", rolesError = "Selecciona al menos un rol.")
            ),
            callbacks = DarAccesoCallbacks(
                onUpdate = {}, onGuardar = {}, onCancelar = {},
                onReintentarRoles = {}, onCerrarPassword = {}
            )
        )
    }
}

/**
 * Renders only the dialog with a sample password string, outside any panel state.
 */
@Preview(name = "Contraseña temporal", widthDp = 560, heightDp = 400)
@Composable private fun PasswordTemporalPreview() {
    TiendaAppSaaSTheme {
        PasswordTemporalDialog(
            password = "Xk9#mP2!vQ",
            onDismiss = {}
        )
    }
}
