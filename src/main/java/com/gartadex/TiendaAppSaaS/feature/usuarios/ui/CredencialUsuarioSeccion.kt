/*
 * Renders the physical-credential card of the user detail and the dialogs tied to it. Everything
 * it shows comes from UsuariosUiState, and every action goes out through CredencialCallbacks.
 * CredencialUsuarioSeccion picks loading, error, empty or loaded content from credencialCargada,
 * credencialError and credencialActiva. It then adds action buttons gated by PermisosCredencial
 * and by the credential's estado string. CredencialUsuarioDialogos is called on its own and shows
 * each dialog while its state flag is true or its state object is non-null, so dialogs open and
 * close only when the callbacks change that state.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.SeccionCliente
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// Credencial física del usuario para el detalle.
// Muestra el código de la credencial (revelable) y ofrece generar/regenerar, editar código, ver,
// suspender, reactivar, revocar y eliminar, todas condicionadas por permisos. Los diálogos
// asociados están en [CredencialUsuarioDialogos].

@Composable
internal fun CredencialUsuarioSeccion(
    state: UsuariosUiState,
    callbacks: CredencialCallbacks,
    permisos: PermisosCredencial,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Read once so the card content and the button column below work from the same credential;
    // null with credencialCargada true means the user has no active credential, which leads to the
    // empty-state text and the "Generar" label.
    val cargada = state.credencialActiva
    SeccionCliente(
        icono = AppIcons.badge,
        titulo = "Credencial física",
        subtitulo = "Llave con QR para desbloquear terminal y autorizar",
    ) {
        // Estados de carga y error propios de la sección.
        when {
            // An error is shown only while the section is not loaded; once credencialCargada is
            // true, credencialError is ignored here. The retry callback and the loading flag are
            // handed to the error view as they are.
            !state.credencialCargada && state.credencialError != null -> {
                ErrorSeccionView(state.credencialError, callbacks.onReintentar, state.isLoadingCredencial)
            }
            // Not loaded and no error means the first load is still running, so only a small
            // spinner is drawn.
            !state.credencialCargada -> {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                )
            }
            cargada != null -> {
                // Keyed on cargada.id, so when a different credential arrives (for example after
                // regenerating) the code starts hidden again. Plain remember keeps the toggle only
                // for as long as this composable stays in the composition.
                var revelado by remember(cargada.id) { mutableStateOf(false) }
                Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.CenterVertically) {
                    AppIcon(
                        imageVector = AppIcons.key,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.ventaInfoIconSize),
                        tint = cs.onSurfaceVariant,
                    )
                    AppText(
                        text = "Código de credencial",
                        modifier = Modifier.width(Dimens.ventasInfoLabelWidth),
                        color = cs.onSurfaceVariant,
                        style = ty.bodySmall,
                    )
                    // Code text has three cases: null shows a dash, revealed shows the real code,
                    // and hidden shows dots clamped to 6..12. For example, a 4-character code
                    // shows 6 dots, 8 shows 8, and 15 shows 12, so the mask gives the real length
                    // only inside that range.
                    val codigo = cargada.codigoCorto
                    AppText(
                        text = when {
                            codigo == null -> "—"
                            revelado -> codigo
                            else -> "•".repeat(codigo.length.coerceIn(6, 12))
                        },
                        modifier = Modifier.weight(1f),
                        color = cs.onSurface,
                        fontWeight = FontWeight.SemiBold,
                        style = ty.bodySmall.copy(fontFamily = FontFamily.Monospace),
                    )
                    // The show/hide toggle exists only when there is a code to reveal; its icon,
                    // tooltip and content description all flip with revelado.
                    if (codigo != null) {
                        AppTooltip(text = if (revelado) "Ocultar" else "Mostrar") {
                            AppIconButton(onClick = { revelado = !revelado }) {
                                AppIcon(
                                    imageVector = if (revelado) AppIcons.visibilityOff else AppIcons.visibility,
                                    contentDescription = if (revelado) "Ocultar código" else "Mostrar código",
                                    modifier = Modifier.size(Dimens.smallIconSize),
                                    tint = cs.onSurfaceVariant,
                                )
                            }
                        }
                    }
                    // Editar el código corto sin regenerar la credencial; requiere permiso de gestionar.
                    if (permisos.gestionar) {
                        AppTooltip(text = "Editar código") {
                            AppIconButton(onClick = callbacks.onEditarCodigo) {
                                AppIcon(
                                    imageVector = AppIcons.edit,
                                    contentDescription = "Editar código",
                                    modifier = Modifier.size(Dimens.smallIconSize),
                                    tint = cs.onSurfaceVariant,
                                )
                            }
                        }
                    }
                }
                // A status line in the error color appears for every estado except "ACTIVA"; the
                // three known values get fixed texts, and any other value is shown raw through the
                // else branch.
                if (cargada.estado != "ACTIVA") {
                    AppText(
                        text = when (cargada.estado) {
                            "SUSPENDIDA" -> "Credencial suspendida"
                            "REVOCADA" -> "Credencial revocada"
                            "EXPIRADA" -> "Credencial expirada"
                            else -> cargada.estado
                        },
                        color = cs.error,
                        style = ty.bodySmall,
                    )
                }
            }
            else -> {
                // Empty state: loaded, no error shown, and no active credential.
                AppText(
                    text = "Genera una credencial con QR para que el usuario inicie sesión por gafete, desbloquee el terminal y autorice acciones.",
                    color = cs.onSurfaceVariant,
                    style = ty.bodySmall,
                )
            }
        }
    }

    // Returns early until the credential has loaded, so no action buttons appear while loading or
    // when the load failed; from here on credencialCargada is true.
    if (!state.credencialCargada) return
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        // Ver la credencial vigente; requiere permiso de ver.
        if (cargada != null && permisos.ver) {
            // Viewing needs an existing credential and the ver permission, and is turned off while
            // a generation is running so the view does not open on a credential that is about to
            // be replaced.
            AppOutlinedButton(onClick = callbacks.onVer, modifier = Modifier.fillMaxWidth(), enabled = !state.isGenerandoCredencial) {
                AppIcon(imageVector = AppIcons.dashboard, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
                Spacer(Modifier.width(Dimens.spaceSmall))
                AppText(text = "Ver / Imprimir / PDF")
            }
        }
        // Generar o regenerar la credencial.
        if (permisos.emitir && permisos.ver) {
            // Generating needs both emitir and ver. The button only calls onGenerar; the replace
            // confirmation in CredencialUsuarioDialogos appears only if the state then sets
            // confirmarReemplazoCredencial. Icon and label switch between regenerate and generate
            // depending on whether cargada exists.
            AppOutlinedButton(
                onClick = callbacks.onGenerar,
                modifier = Modifier.fillMaxWidth(),
                enabled = !state.isGenerandoCredencial,
            ) {
                // While generating, a spinner and "Generando…" take the place of the icon and
                // label; the button is disabled by the same flag.
                if (state.isGenerandoCredencial) {
                    AppCircularProgressIndicator(modifier = Modifier.size(16.dp), strokeWidth = Dimens.progressStroke)
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    AppText(text = "Generando…")
                } else {
                    AppIcon(
                        imageVector = if (cargada != null) AppIcons.refresh else AppIcons.badge,
                        contentDescription = null,
                        modifier = Modifier.size(Dimens.smallIconSize),
                    )
                    Spacer(Modifier.width(Dimens.spaceSmall))
                    AppText(text = if (cargada != null) "Regenerar credencial" else "Generar credencial")
                }
            }
        }
        // State-changing actions need an existing credential and the gestionar permission, and
        // their buttons are disabled by isSubmittingCredencial, not by the generation flag.
        if (cargada != null && permisos.gestionar) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                verticalAlignment = Alignment.Top,
            ) {
                // Action set by estado: "ACTIVA" gives Suspender and Revocar, each with weight 1f
                // to share the row; "SUSPENDIDA" gives Reactivar and Revocar; "REVOCADA" or
                // "EXPIRADA" gives only Eliminar at full width. Any other estado matches no branch
                // and leaves the row empty.
                when (cargada.estado) {
                    "ACTIVA" -> {
                        AppOutlinedButton(
                            onClick = callbacks.onSuspender,
                            modifier = Modifier.weight(1f),
                            enabled = !state.isSubmittingCredencial,
                        ) {
                            AppIcon(imageVector = AppIcons.block, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
                            Spacer(Modifier.width(Dimens.spaceSmall))
                            AppText(text = "Suspender")
                        }
                        AppOutlinedButton(
                            onClick = callbacks.onRevocar,
                            modifier = Modifier.weight(1f),
                            enabled = !state.isSubmittingCredencial,
                        ) {
                            AppIcon(imageVector = AppIcons.delete, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
                            Spacer(Modifier.width(Dimens.spaceSmall))
                            AppText(text = "Revocar")
                        }
                    }
                    "SUSPENDIDA" -> {
                        // Reactivar calls its callback straight away; none of the dialogs in
                        // CredencialUsuarioDialogos are tied to it.
                        AppOutlinedButton(
                            onClick = callbacks.onReactivar,
                            modifier = Modifier.weight(1f),
                            enabled = !state.isSubmittingCredencial,
                        ) {
                            AppIcon(imageVector = AppIcons.refresh, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
                            Spacer(Modifier.width(Dimens.spaceSmall))
                            AppText(text = "Reactivar")
                        }
                        AppOutlinedButton(
                            onClick = callbacks.onRevocar,
                            modifier = Modifier.weight(1f),
                            enabled = !state.isSubmittingCredencial,
                        ) {
                            AppIcon(imageVector = AppIcons.delete, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
                            Spacer(Modifier.width(Dimens.spaceSmall))
                            AppText(text = "Revocar")
                        }
                    }
                    "REVOCADA", "EXPIRADA" -> {
                        // Estado terminal: solo eliminar.
                        AppOutlinedButton(
                            onClick = callbacks.onEliminar,
                            modifier = Modifier.fillMaxWidth(),
                            enabled = !state.isSubmittingCredencial,
                        ) {
                            AppIcon(imageVector = AppIcons.delete, contentDescription = null, modifier = Modifier.size(Dimens.smallIconSize))
                            Spacer(Modifier.width(Dimens.spaceSmall))
                            AppText(text = "Eliminar")
                        }
                    }
                }
            }
        }
    }
}

// Diálogos de la credencial del usuario: confirmación de reemplazo, confirmación de eliminación,
// edición del código corto y cambio de estado.
@Composable
internal fun CredencialUsuarioDialogos(
    state: UsuariosUiState,
    callbacks: CredencialCallbacks,
) {
    // The replace confirmation passes enviando = false and error = null, so it can always be
    // dismissed and its buttons are never disabled.
    if (state.confirmarReemplazoCredencial) {
        ConfirmarDialog(
            titulo = "Reemplazar credencial",
            texto = "Este usuario ya tiene una credencial vigente. Generar una nueva revocará la anterior (dejará de funcionar). ¿Continuar?",
            confirmar = "Generar nueva",
            destructivo = false,
            enviando = false,
            error = null,
            onConfirmar = callbacks.onConfirmarReemplazo,
            onDismiss = callbacks.onCancelarReemplazo,
        )
    }
    // The delete confirmation links enviando to isSubmittingCredencial, which locks dismissal and
    // both buttons while the delete request runs.
    if (state.confirmarEliminarCredencial) {
        ConfirmarDialog(
            titulo = "Eliminar credencial",
            texto = "La credencial será eliminada permanentemente y no se podrá recuperar.",
            confirmar = "Eliminar",
            destructivo = true,
            enviando = state.isSubmittingCredencial,
            error = null,
            onConfirmar = callbacks.onConfirmarEliminar,
            onDismiss = callbacks.onCancelarEliminar,
        )
    }
    // Each dialog is shown while its state object is non-null; setting it back to null through the
    // callbacks is what closes it. Both can appear together if both are set.
    state.editarCodigo?.let { EditarCodigoDialog(it, callbacks) }
    state.estadoCredencial?.let { EstadoCredencialDialog(it, callbacks) }
}

/**
 * Generic two-button confirmation. While enviando is true, back presses, outside taps and the
 * dismiss request are all ignored, and Cancel and the confirm button are disabled. destructivo
 * only changes the confirm button's style, and the error text appears only when it is non-null;
 * both callers here pass null.
 */
@Composable
private fun ConfirmarDialog(
    titulo: String,
    texto: String,
    confirmar: String,
    destructivo: Boolean,
    enviando: Boolean,
    error: String?,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // The dismiss request is wrapped in an enviando check, while the back and outside flags block
    // those two ways of dismissing on their own.
    AppDialog(
        onDismissRequest = { if (!enviando) onDismiss() },
        dismissOnBackPress = !enviando,
        dismissOnClickOutside = !enviando,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(text = titulo, color = cs.onSurface, style = AppTheme.typography.titleLarge)
            AppText(text = texto, color = cs.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
            if (error != null) {
                AppText(text = error, color = cs.error, style = AppTheme.typography.bodySmall)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                // Cancel calls onDismiss directly; its enabled flag is what stops it during
                // submission.
                AppTextButton(onClick = onDismiss, enabled = !enviando) { AppText(text = "Cancelar") }
                AppButton(onClick = onConfirmar, enabled = !enviando, destructive = destructivo) { AppText(text = confirmar) }
            }
        }
    }
}

// Edición del código corto sin regenerar la credencial (el uuid no cambia). El `error` del
// estado se muestra en el campo.
@Composable
private fun EditarCodigoDialog(
    state: EditarCodigoDialogState,
    callbacks: CredencialCallbacks,
) {
    val cs = AppTheme.colorScheme
    // Back press and outside taps are turned off while isGuardando is true; the dismiss request
    // itself goes straight to onCerrarCodigo.
    AppDialog(
        onDismissRequest = callbacks.onCerrarCodigo,
        dismissOnBackPress = !state.isGuardando,
        dismissOnClickOutside = !state.isGuardando,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            Row(horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.CenterVertically) {
                AppIcon(imageVector = AppIcons.key, contentDescription = null, tint = cs.primary)
                AppText(text = "Editar código de credencial", color = cs.onSurface, style = AppTheme.typography.titleLarge)
            }
            AppText(
                text = "Cambia el código sin regenerar la credencial (el uuid no cambia). Debe ser único.",
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
            // The supporting line shows the state's error when there is one, and the format hint
            // otherwise; isError follows the same null check. The keyboard Done action calls
            // onGuardarCodigo, and the field is read-only while saving.
            AppTextField(
                value = state.codigo,
                onValueChange = callbacks.onCodigo,
                modifier = Modifier.fillMaxWidth(),
                label = "Código corto",
                supportingText = state.error ?: "6 a 15 caracteres, letras y números en mayúsculas",
                enabled = !state.isGuardando,
                isError = state.error != null,
                keyboardActions = KeyboardActions(onDone = { callbacks.onGuardarCodigo() }),
            )
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                AppTextButton(onClick = callbacks.onCerrarCodigo, enabled = !state.isGuardando) { AppText(text = "Cancelar") }
                // Save is enabled only when not already saving and the code is not blank; for
                // example, an empty or all-space value keeps it disabled. While saving, a spinner
                // in onPrimary takes the place of the label.
                AppButton(onClick = callbacks.onGuardarCodigo, enabled = !state.isGuardando && state.codigo.isNotBlank()) {
                    if (state.isGuardando) {
                        AppCircularProgressIndicator(modifier = Modifier.size(16.dp), color = cs.onPrimary, strokeWidth = Dimens.progressStroke)
                    } else {
                        AppText(text = "Guardar")
                    }
                }
            }
        }
    }
}

// Diálogo para suspender (reversible) o revocar (irreversible) una credencial; pide el motivo
// antes de confirmar.
@Composable
private fun EstadoCredencialDialog(
    state: EstadoCredencialDialogState,
    callbacks: CredencialCallbacks,
) {
    val cs = AppTheme.colorScheme
    // Only the exact target "REVOCADA" gives the revoke variant; any other target gets the suspend
    // title, text and non-destructive styling. The same flag picks the spinner color: onError on
    // the destructive button, onPrimary otherwise.
    val revocar = state.target == "REVOCADA"
    AppDialog(
        onDismissRequest = callbacks.onCerrarEstado,
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(
                text = if (revocar) "Revocar credencial" else "Suspender credencial",
                color = cs.onSurface,
                style = AppTheme.typography.titleLarge,
            )
            AppText(
                text = if (revocar) {
                    "Esta acción es irreversible. La credencial quedará revocada permanentemente y no podrá reactivarse."
                } else {
                    "La credencial será suspendida temporalmente. Puedes reactivarla en cualquier momento."
                },
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
            // Multi-line reason field, 2 to 4 lines; motivoError marks the field and is shown
            // under it, while the general state.error is shown below the field.
            AppTextField(
                value = state.motivo,
                onValueChange = callbacks.onMotivo,
                modifier = Modifier.fillMaxWidth(),
                label = "Motivo *",
                placeholder = "Describe el motivo...",
                isError = state.motivoError != null,
                supportingText = state.motivoError,
                enabled = !state.isSubmitting,
                singleLine = false,
                minLines = 2,
                maxLines = 4,
            )
            state.error?.let {
                AppText(text = it, color = cs.error, style = AppTheme.typography.bodySmall)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            ) {
                AppTextButton(onClick = callbacks.onCerrarEstado, enabled = !state.isSubmitting) { AppText(text = "Cancelar") }
                // The confirm button's enabled state depends only on isSubmitting; problems with
                // the reason come back through motivoError rather than by disabling the button.
                // While submitting, a spinner takes the place of "Confirmar".
                AppButton(onClick = callbacks.onConfirmarEstado, enabled = !state.isSubmitting, destructive = revocar) {
                    if (state.isSubmitting) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = if (revocar) cs.onError else cs.onPrimary,
                            strokeWidth = Dimens.progressStroke,
                        )
                    } else {
                        AppText(text = "Confirmar")
                    }
                }
            }
        }
    }
}

@Preview(name = "Credencial del usuario", widthDp = 520, heightDp = 360)
@Composable
private fun CredencialUsuarioPreview() = TiendaAppSaaSTheme { }
