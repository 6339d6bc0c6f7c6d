/*
 * Renders the detail of one user as a fixed header, a content area, and the dialogs tied to that
 * detail. UsuarioDetalleContent reads selectedItem, isLoading and error from UsuariosUiState and
 * picks one of three content branches: a blocking error, a shimmer skeleton, or the scrollable
 * sheet built by FichaUsuario. Every action goes back out through UsuarioDetalleCallbacks. The
 * reset flow is driven entirely by state: confirmarReset shows the confirm dialog,
 * isSubmittingReset and resetError shape it, and a non-null passwordTemporal shows the result
 * dialog. PermisosUsuarios flags decide which buttons and sections exist, and sample data with
 * previews close the file.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.InfoFila
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ClienteAvatar
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.formatFechaLarga
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

// ════════════════════════════════════════════════════════════════════════════════
// UsuarioDetalleContent — contenido del detalle (modal o panel)
// ════════════════════════════════════════════════════════════════════════════════

/**
 * Contenido del detalle del usuario: estado de carga, error y ficha con secciones
 * (datos de cuenta, roles, vínculo, sesiones). Incluye los diálogos de reset de
 * contraseña y contraseña temporal, puesto que pertenecen al detalle.
 *
 * Las acciones de navegación se delegan a los callbacks recibidos; la credencial
 * se inyecta como slot para mantener el contenido independiente de ese flujo.
 */
@Composable
internal fun UsuarioDetalleContent(
    state: UsuariosUiState,
    callbacks: UsuarioDetalleCallbacks,
    permisos: PermisosUsuarios,
    modifier: Modifier = Modifier,
    credencial: @Composable (UsuarioResumenResponse) -> Unit = {}
) {
    val cs = AppTheme.colorScheme
    // A null data means no detail has been loaded yet; the header, the progress bar and the
    // content branch below all switch on it.
    val data = state.selectedItem

    Column(modifier = modifier) {
        // Header fijo (fuera del área con scroll)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.spaceExtraLarge, top = Dimens.spaceLarge, end = Dimens.spaceMedium, bottom = Dimens.spaceLarge),
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
        ) {
            // weight(1f) gives the title all the width left after the reload and close buttons, so
            // a long name wraps or truncates instead of pushing them off the row.
            Box(modifier = Modifier.weight(1f)) {
                if (data != null) {
                    Encabezado(data)
                } else {
                    AppText(
                        "Detalle del usuario",
                        style = AppTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                        color = cs.onSurface
                    )
                }
            }
            // Disabled while isLoading is true, so a reload cannot be started again until the
            // current one finishes.
            AppToolbarButton(
                onClick = callbacks.onRecargar,
                label = "Recargar",
                icon = AppIcons.refresh,
                enabled = !state.isLoading
            )
            AppTooltip(text = "Cerrar (Esc)") {
                AppIconButton(onClick = callbacks.onCerrar) {
                    AppIcon(AppIcons.close, contentDescription = "Cerrar detalle", tint = cs.onSurfaceVariant)
                }
            }
        }

        // Barra fina de carga sobre el contenido previo (recarga: hay selectedItem)
        if (data != null && state.isLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
        // Sin detalle previo, la carga se muestra con skeleton (bloque de shimmer de abajo).

        // Contenido scrollable
        when {
            // Branch order matters: an error replaces the content only when there is no earlier
            // detail. If a reload fails while selectedItem is still set, data is non-null, so the
            // else branch runs and keeps the old sheet with an inline ErrorSeccionView above it.
            data == null && state.error != null -> ErrorStateView(
                description = state.error,
                onRefresh = callbacks.onRecargar,
                modifier = Modifier.fillMaxSize()
            )
            // Skeleton de carga inicial sin detalle previo.
            data == null -> Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceExtraLarge),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
            ) {
                // This branch runs whenever data is null and error is null, whether or not
                // isLoading is true. The two fixed heights, 180 and 140 dp, roughly stand in for
                // the first sections of the sheet.
                ShimmerBlock(height = 180.dp)
                ShimmerBlock(height = 140.dp)
            }
            else -> Column(
                modifier = Modifier
                    .fillMaxSize()
                    .verticalScroll(rememberScrollState())
                    .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge * 2),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)
            ) {
                // Error local no bloqueante
                state.error?.let { err -> ErrorSeccionView(mensaje = err, onRetry = callbacks.onRecargar, isLoading = state.isLoading) }

                // FichaUsuario gets the whole state, but it reads only isSubmittingReset from it,
                // to lock the reset button.
                FichaUsuario(
                    u = data,
                    state = state,
                    callbacks = callbacks,
                    permisos = permisos,
                    credencial = credencial
                )
            }
        }
    }

    // Diálogos propios del detalle
    val mostrarConfirmReset = state.confirmarReset
    // The dialogs sit outside the Column and the when, so they show over whichever branch is
    // active, even when data is null.
    if (mostrarConfirmReset) {
        ResetPasswordDialog(
            isSubmitting = state.isSubmittingReset,
            error = state.resetError,
            onConfirmar = callbacks.onConfirmarReset,
            onDismiss = callbacks.onCerrarReset
        )
    }
    // Dismissing only calls onCerrarPassword; the dialog stays on screen until the state holder
    // sets passwordTemporal back to null.
    state.passwordTemporal?.let { password ->
        PasswordTemporalUsuarioDialog(password = password, onDismiss = callbacks.onCerrarPassword)
    }
}

/**
 * Lays out the header as a 56 dp avatar from the full name and the profile photo URL, then the
 * name clipped to two lines with an ellipsis, then a status pill built from activo and
 * estadoVinculo.
 */
@Composable
private fun Encabezado(data: UsuarioResumenResponse) {
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        ClienteAvatar(nombre = data.nombreCompleto, size = 56.dp, urlImagen = data.urlFotoPerfil)
        Column(verticalArrangement = Arrangement.spacedBy(4.dp), horizontalAlignment = Alignment.Start) {
            AppText(
                data.nombreCompleto,
                style = AppTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            UsuarioEstadoPill(data.activo, data.estadoVinculo)
        }
    }
}

/**
 * Emits the sections straight into the caller's scrolling Column, so the spacing between them
 * comes from the caller's spacedBy. The order is fixed: account data, reset button, credential
 * slot, roles, permission buttons, company link, sessions. Which optional blocks appear depends on
 * permisos and on the user.
 */
@Composable
private fun FichaUsuario(
    u: UsuarioResumenResponse,
    state: UsuariosUiState,
    callbacks: UsuarioDetalleCallbacks,
    permisos: PermisosUsuarios,
    credencial: @Composable (UsuarioResumenResponse) -> Unit
) {
    val cs = AppTheme.colorScheme
    // Los roles y permisos de un ADMIN objetivo no se editan desde aquí.
    val esAdminObjetivo = "ADMIN" in u.roles

    // Sección 1: Datos de cuenta
    SeccionCliente(icono = AppIcons.accountCircle, titulo = "Datos de cuenta", subtitulo = "Credenciales y tipo de acceso") {
        // username and email are nullable, and a null one leaves out its whole row. The second
        // sample user has no email and username "empleado01", so only the username row is shown.
        u.username?.let { InfoFila(AppIcons.person, "Nombre de usuario", it) }
        u.email?.let { InfoFila(AppIcons.email, "Correo electrónico", it) }
        InfoFila(AppIcons.badge, "Tipo de registro", tipoRegistroLabel(u.tipoRegistro))
        InfoFila(AppIcons.verified, "Verificado", if (u.verificado) "Sí" else "No")
        // This row appears only when a password change is pending, and tertiary sets it apart from
        // the plain rows.
        if (u.requiereCambioPassword) {
            InfoFila(AppIcons.key, "Contraseña", "Requiere cambio de contraseña", valueColor = cs.tertiary)
        }
    }

    // Reset de contraseña
    if (permisos.resetPassword && usuarioPermiteReset(u)) {
        // Shown only when the viewer holds the resetPassword permission and usuarioPermiteReset
        // accepts this user. It is disabled during a submission so a second reset cannot start.
        AppOutlinedButton(
            onClick = callbacks.onResetPassword,
            modifier = Modifier.fillMaxWidth(),
            enabled = !state.isSubmittingReset
        ) {
            AppText("Resetear contraseña")
        }
    }

    // Slot de credencial inyectado por el llamador.
    credencial(u)

    // Sección 2: Roles
    SeccionCliente(icono = AppIcons.adminPanelSettings, titulo = "Roles asignados", subtitulo = "Accesos y permisos en el sistema") {
        // An empty role list is drawn in the error color, marking a user who has no access.
        if (u.roles.isEmpty()) {
            AppText("Sin roles asignados", style = AppTheme.typography.bodySmall, color = cs.error)
        } else {
            FlowRow(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)
            ) {
                // Each role becomes one tag, and FlowRow wraps the tags onto new lines. The three
                // roles of the second sample user wrap once the panel is too narrow to hold them
                // in one row.
                u.roles.forEach { rol ->
                    SubtleTag(rol, cs.primaryContainer.copy(alpha = 0.5f), cs.onPrimaryContainer)
                }
            }
        }
    }

    // Gestión de permisos y notificaciones; un ADMIN objetivo no puede editar permisos.
    if (permisos.gestionarPermisos) {
        // Example: roles ["ADMIN"] makes esAdminObjetivo true. "Gestionar permisos" is still shown
        // but disabled, and the explanation text appears under it.
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppOutlinedButton(
                onClick = callbacks.onGestionarPermisos,
                modifier = Modifier.fillMaxWidth(),
                enabled = !esAdminObjetivo
            ) {
                AppText("Gestionar permisos")
            }
            if (esAdminObjetivo) {
                AppText(
                    "Los roles y permisos de un administrador no se editan desde aquí.",
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant
                )
            }
            // The notifications button does not depend on esAdminObjetivo, so it stays enabled
            // even for an ADMIN target.
            AppOutlinedButton(
                onClick = callbacks.onConfigurarNotificaciones,
                modifier = Modifier.fillMaxWidth()
            ) {
                AppText("Configurar notificaciones automáticas")
            }
        }
    }

    // Sección 3: Vínculo con empresa
    SeccionCliente(icono = AppIcons.link, titulo = "Vínculo con la empresa", subtitulo = "Estado del acceso a esta empresa") {
        // The link state maps true to "Activo" in successGreen and false to "Inactivo" in the
        // error color.
        InfoFila(
            icono = AppIcons.link, label = "Estado del vínculo",
            value = if (u.estadoVinculo) "Activo" else "Inactivo",
            valueColor = if (u.estadoVinculo) cs.successGreen else cs.error
        )
        InfoFila(AppIcons.calendarToday, "Fecha de asignación", formatFechaLarga(u.fechaAsignacion))
        // A null fechaUltimoLogin shows the never-logged-in text instead of a date, as with the
        // second sample user.
        InfoFila(AppIcons.accessTime, "Último acceso", u.fechaUltimoLogin?.let { formatFechaLarga(it) } ?: "Nunca ha iniciado sesión")
    }

    // Sección 4: Sesiones activas
    if (permisos.gestionarSesiones) {
        // The whole section exists only with gestionarSesiones. It lists nothing itself; it only
        // hands navigation to onVerSesiones.
        SeccionCliente(icono = AppIcons.computer, titulo = "Sesiones activas", subtitulo = "Dispositivos con acceso activo") {
            AppOutlinedButton(
                onClick = callbacks.onVerSesiones,
                modifier = Modifier.fillMaxWidth()
            ) {
                AppText("Ver sesiones del usuario")
            }
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════════
// Diálogos del detalle
// ════════════════════════════════════════════════════════════════════════════════

@Composable
private fun ResetPasswordDialog(
    isSubmitting: Boolean,
    error: String?,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // While isSubmitting is true, back press, outside taps and onDismissRequest are all ignored,
    // and both buttons are disabled. The dialog can therefore only close after the state holder
    // clears isSubmittingReset or confirmarReset.
    AppDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        dismissOnBackPress = !isSubmitting,
        dismissOnClickOutside = !isSubmitting
    ) {
        Column(modifier = Modifier.padding(Dimens.dialogContentPadding), verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppText("Resetear contraseña", style = AppTheme.typography.titleLarge, color = cs.onSurface)
            AppText(
                "Se generará una contraseña temporal. El empleado deberá cambiarla al iniciar sesión.",
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant
            )
            // A failed reset keeps the dialog open with resetError shown inline, so Confirmar can
            // be pressed again once the submission ends.
            error?.let { AppText(it, style = AppTheme.typography.bodySmall, color = cs.error) }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically
            ) {
                AppTextButton(onClick = onDismiss, enabled = !isSubmitting) { AppText("Cancelar") }
                // During submission the button label changes to a 16 dp spinner, a spacer and a
                // progress text, so the button width changes with its state.
                AppButton(onClick = onConfirmar, enabled = !isSubmitting) {
                    if (isSubmitting) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = cs.onPrimary,
                            strokeWidth = Dimens.progressStroke
                        )
                        Spacer(Modifier.width(Dimens.spaceMedium))
                        AppText("Generando contraseña…")
                    } else {
                        AppText("Confirmar")
                    }
                }
            }
        }
    }
}

/**
 * Muestra una contraseña temporal generada, con opción de copiarla al portapapeles.
 *
 * Usa fuente monospace para la contraseña y `onPrimaryContainer` sobre
 * `primaryContainer` para el bloque que la contiene. El título, el texto y la
 * etiqueta del botón son parametrizables para que cada flujo describa su acción.
 */
@Composable
fun PasswordTemporalUsuarioDialog(
    password: String,
    onDismiss: () -> Unit,
    titulo: String = "Contraseña temporal generada",
    texto: String = "Comparte esta contraseña con el empleado. Deberá cambiarla al iniciar sesión.",
    boton: String = "Cerrar"
) {
    val cs = AppTheme.colorScheme
    val tipo = AppTheme.typography
    val clipboard = LocalClipboardManager.current
    // copiado starts false for each new dialog instance and is only ever set to true here. After
    // the first copy, the icon, the tooltip and the confirmation line stay in their copied state
    // until the dialog leaves composition.
    var copiado by remember { mutableStateOf(false) }
    // Back press is turned off, so the temporary password stays visible until the dialog is
    // dismissed on purpose, for example through the button at the bottom.
    AppDialog(onDismissRequest = onDismiss, dismissOnBackPress = false) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            AppIcon(AppIcons.key, contentDescription = null, modifier = Modifier.size(28.dp), tint = cs.primary)
            AppText(titulo, style = tipo.titleLarge, color = cs.onSurface, fontWeight = FontWeight.SemiBold)
            AppText(
                text = texto,
                style = tipo.bodyMedium,
                color = cs.onSurfaceVariant
            )
            // Bloque de la contraseña + botón copiar
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.primaryContainer)
                    .padding(start = Dimens.spaceLarge, top = Dimens.spaceSmall, end = Dimens.spaceSmall, bottom = Dimens.spaceSmall),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // weight(1f) gives the password the space left after the copy button, keeping the
                // button at the row's end even for a long password.
                AppText(
                    text = password,
                    modifier = Modifier.weight(1f),
                    style = tipo.titleMedium.copy(fontFamily = FontFamily.Monospace),
                    fontWeight = FontWeight.Bold,
                    color = cs.onPrimaryContainer
                )
                AppTooltip(if (copiado) "Copiado" else "Copiar") {
                    // Copies the raw password as an AnnotatedString with no styling, then marks it
                    // as copied. Pressing again simply copies it again.
                    AppIconButton(onClick = {
                        clipboard.setText(AnnotatedString(password))
                        copiado = true
                    }) {
                        // Only the icon and tint change after copying; contentDescription stays
                        // "Copiar" in both states.
                        AppIcon(
                            imageVector = if (copiado) AppIcons.checkCircle else AppIcons.contentCopy,
                            contentDescription = "Copiar",
                            tint = if (copiado) cs.successGreen else cs.onPrimaryContainer,
                            modifier = Modifier.size(18.dp)
                        )
                    }
                }
            }
            if (copiado) {
                AppText("¡Copiado al portapapeles!", style = tipo.labelSmall, color = cs.successGreen)
            }
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
                // Both the button and onDismissRequest call the same onDismiss, and the boton
                // parameter only changes its label.
                AppButton(onClick = onDismiss) { AppText(boton) }
            }
        }
    }
}

// ════════════════════════════════════════════════════════════════════════════════
// Datos de ejemplo
// ════════════════════════════════════════════════════════════════════════════════

internal fun usuariosEjemplo(): List<UsuarioResumenResponse> = listOf(
    UsuarioResumenResponse(
        1L, 1L, "Carlos", "Pérez",
        "admin@tienda.example", null,
        "CUENTA_PROPIA", true, true, false, true,
        listOf("ADMIN"), "2026-10-26T08:15:00",
        "2024-01-10T09:00:00"
    ),
    UsuarioResumenResponse(
        2L, 7L, "María José", "López",
        null, "empleado01",
        "EMPLEADO", true, true, true, true,
        listOf("CAJERO", "VENDEDOR", "BODEGUERO"),
        null, "2024-01-15T09:30:00"
    ),
    UsuarioResumenResponse(
        3L, 9L, "Ana", "Ramírez",
        "invitado@correo.example", null,
        "INVITADO", true, false, false, false,
        listOf("GERENTE"), "2026-09-01T18:00:00",
        "2026-08-20T10:00:00"
    )
)


// ════════════════════════════════════════════════════════════════════════════════
// Preview
// ════════════════════════════════════════════════════════════════════════════════

@Preview(name = "Detalle de usuario", widthDp = 520, heightDp = 900)
@Composable
private fun UsuarioDetallePreview() {
    // selectedId takes the first sample user's usuarioEmpresaId. Because that user has the ADMIN
    // role and every permission flag is true, the preview shows all optional blocks, with
    // "Gestionar permisos" disabled and its note visible.
    TiendaAppSaaSTheme {
        UsuarioDetalleContent(
            state = UsuariosUiState(
                items = usuariosEjemplo(),
                isLoading = false,
                selectedId = usuariosEjemplo().first().usuarioEmpresaId
            ),
            callbacks = UsuarioDetalleCallbacks(),
            permisos = PermisosUsuarios(
                crear = true, resetPassword = true,
                gestionarPermisos = true, gestionarSesiones = true,
            )
        )
    }
}

@Preview(name = "Contraseña temporal de usuario", widthDp = 560, heightDp = 400)
@Composable
private fun PasswordTemporalUsuarioPreview() {
    TiendaAppSaaSTheme {
        // A fixed sample password shows the monospace block and the copy button in their initial,
        // not-yet-copied state.
        PasswordTemporalUsuarioDialog(password = "Temp-Xk3v-9QpR", onDismiss = {})
    }
}
