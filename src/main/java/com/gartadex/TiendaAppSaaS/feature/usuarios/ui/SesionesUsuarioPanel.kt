/*
 * Renders the active-session detail for the selected user, driven by a UsuariosUiState snapshot
 * and a SesionesUsuarioCallbacks bundle. The header holds back and reload actions, and the body
 * switches between a full-screen error, shimmer placeholders, or a scrollable list handed to
 * ProfileSesionesPanel, based on sesionesCargadas and sesionesError. Whenever state.cerrarSesion
 * is non-null, a confirmation dialog is drawn on top. A null sessionUuid in that dialog state
 * means "close all sessions", which is why onCerrarTodas calls the same onCerrarSesion callback
 * with null. While isSubmitting is true the dialog cannot be dismissed, so it stays until the
 * state holder changes cerrarSesion.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.ui.ProfileSesionesPanel
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.shimmer.ShimmerBlock

/**
 * Detalle de sesiones activas de un usuario, con cierre de sesión
 * individual o masivo.
 */
@Composable
fun SesionesUsuarioPanel(
    state: UsuariosUiState,
    callbacks: SesionesUsuarioCallbacks,
    modifier: Modifier = Modifier,
) {
    val cs = AppTheme.colorScheme
    Column(modifier) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceMedium, top = Dimens.spaceLarge, bottom = Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            AppTooltip(text = "Atrás (Esc)") {
                AppIconButton(onClick = callbacks.onVolver) {
                    AppIcon(AppIcons.arrowBack, "Atrás", tint = cs.onSurface)
                }
            }
            AppIcon(AppIcons.computer, null, tint = cs.primary, modifier = Modifier.size(20.dp))
            // weight(1f) gives the title column all leftover width, which pushes the reload button
            // to the row's end.
            Column(Modifier.weight(1f)) {
                AppText("Sesiones activas", style = AppTheme.typography.titleMedium,
                    color = cs.onSurface, fontWeight = FontWeight.SemiBold)
                // The subtitle with the user's name appears only when a user is selected;
                // otherwise the title stands alone.
                state.selectedItem?.let {
                    AppText(it.nombreCompleto, style = AppTheme.typography.bodySmall,
                        color = cs.onSurfaceVariant)
                }
            }
            // Reload is disabled while isLoadingSesiones is true, so a new reload cannot be
            // triggered while the flag reports one in progress.
            AppToolbarButton(
                label = "Recargar",
                icon = AppIcons.refresh,
                onClick = callbacks.onRecargar,
                enabled = !state.isLoadingSesiones,
            )
        }

        // The linear bar shows only for a reload after data has been loaded once. The first load
        // shows shimmers instead, so the two loading indicators never appear together.
        if (state.sesionesCargadas && state.isLoadingSesiones) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }

        when {
            // Branch order matters here. A failed first load must be caught before the plain "not
            // loaded" case, or it would show shimmers forever. For example, sesionesCargadas=false
            // with sesionesError="timeout" shows ErrorStateView, while the same with
            // sesionesError=null shows shimmers.
            !state.sesionesCargadas && state.sesionesError != null -> {
                ErrorStateView(description = state.sesionesError, onRefresh = callbacks.onRecargar,
                    modifier = Modifier.fillMaxSize())
            }
            !state.sesionesCargadas -> {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // Two fixed 110.dp placeholder blocks stand in for the session cards until the
                    // first load finishes.
                    ShimmerBlock(height = 110.dp)
                    ShimmerBlock(height = 110.dp)
                }
            }
            else -> {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .verticalScroll(rememberScrollState())
                        .padding(start = Dimens.spaceExtraLarge, end = Dimens.spaceExtraLarge, bottom = Dimens.spaceExtraLarge),
                    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                ) {
                    // Once data exists, an error is shown inline above the last loaded list
                    // instead of replacing it. Its retry button reflects isLoadingSesiones.
                    state.sesionesError?.let {
                        ErrorSeccionView(mensaje = it, onReintentar = callbacks.onRecargar,
                            isLoading = state.isLoadingSesiones)
                    }
                    // isCerrando falls back to false when no close dialog is open. The null passed
                    // by onCerrarTodas is the "all sessions" marker that CerrarSesionDialog reads
                    // through sessionUuid.
                    ProfileSesionesPanel(
                        sesiones = state.sesionesActivas,
                        historial = state.historialSesiones,
                        isCerrando = state.cerrarSesion?.isSubmitting ?: false,
                        onCerrarSesion = { callbacks.onCerrarSesion(it) },
                        onCerrarTodas = { callbacks.onCerrarSesion(null) },
                    )
                }
            }
        }
    }

    // Diálogo de confirmación de cierre de sesión (individual o masivo).
    state.cerrarSesion?.let { dialog ->
        val sesion = dialog.sessionUuid?.let { uuid ->
            state.sesionesActivas.firstOrNull { it.sessionUuid == uuid }
        }
        // sesion is null both for the close-all case and when the uuid is no longer in
        // sesionesActivas, for example after a reload. In either case the dialog uses generic
        // wording. usuario becomes an empty string when no user is selected.
        CerrarSesionDialog(
            state = dialog,
            sesion = sesion,
            usuario = state.selectedItem?.nombreCompleto.orEmpty(),
            onConfirmar = callbacks.onConfirmarCerrar,
            onDismiss = callbacks.onCancelarCerrar,
        )
    }
}

/**
 * Confirms closing one session or all of them. The mode comes only from whether sessionUuid is
 * null, and it drives the title, the message and the confirm label.
 */
@Composable
private fun CerrarSesionDialog(
    state: CerrarSesionDialogState,
    sesion: SesionActivaResponse?,
    usuario: String,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val todas = state.sessionUuid == null
    // Back press, outside clicks and dismiss requests are all ignored while isSubmitting is true,
    // so the dialog cannot vanish mid-request.
    AppDialog(
        onDismissRequest = { if (!state.isSubmitting) onDismiss() },
        dismissOnBackPress = !state.isSubmitting,
        dismissOnClickOutside = !state.isSubmitting,
    ) {
        Column(
            modifier = Modifier.padding(Dimens.dialogContentPadding),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        ) {
            AppText(
                text = if (todas) "Cerrar todas las sesiones" else "Cerrar sesión",
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface,
            )
            val mensaje = if (todas) {
                "$usuario deberá iniciar sesión de nuevo en todos sus dispositivos."
            } else {
                // A missing or blank device name falls back to a generic phrase. For example,
                // deviceName "  " produces "… en este dispositivo.", while "Caja 1" produces "… en
                // Caja 1."
                val dispositivo = sesion?.deviceName?.takeIf { !it.isBlank() } ?: "este dispositivo"
                "$usuario deberá iniciar sesión de nuevo en $dispositivo."
            }
            AppText(
                text = mensaje,
                style = AppTheme.typography.bodyMedium,
                color = cs.onSurfaceVariant,
            )
            // A failed close is shown in error color under the message, and the dialog stays open
            // so the user can retry or cancel.
            state.error?.let {
                AppText(it, style = AppTheme.typography.bodySmall, color = cs.error)
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Cancel is also disabled during submission, so onDismiss cannot be triggered
                // while the request runs.
                AppTextButton(onClick = onDismiss, enabled = !state.isSubmitting) { AppText("Cancelar") }
                AppButton(onClick = onConfirmar, enabled = !state.isSubmitting, destructive = true) {
                    // While submitting, the confirm button shows a small spinner and "Cerrando..."
                    // instead of its label. The button is disabled, so a second confirm cannot be
                    // sent.
                    if (state.isSubmitting) {
                        AppCircularProgressIndicator(
                            modifier = Modifier.size(16.dp),
                            color = cs.onError,
                            strokeWidth = Dimens.progressStroke,
                        )
                        Spacer(Modifier.width(Dimens.spaceMedium))
                        AppText("Cerrando...")
                    } else {
                        AppText(if (todas) "Cerrar todas" else "Cerrar sesión")
                    }
                }
            }
        }
    }
}

/**
 * The preview uses a single-session state with sesion = null, which exercises the "este
 * dispositivo" fallback text.
 */
@Preview(name = "Cerrar sesión", widthDp = 560, heightDp = 300)
@Composable
private fun CerrarSesionPreview() {
    TiendaAppSaaSTheme {
        CerrarSesionDialog(
            state = CerrarSesionDialogState(
                sessionUuid = "s1",
            ),
            sesion = null,
            usuario = "Usuario Demo",
            onConfirmar = {},
            onDismiss = {},
        )
    }
}
