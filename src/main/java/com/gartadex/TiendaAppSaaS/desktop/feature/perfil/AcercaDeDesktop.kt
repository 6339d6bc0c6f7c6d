/*
 * Shows the installed app version against the published one, a status line for the update check, a
 * download button when a newer version exists, this computer's details and an optional
 * account-sync button. Version state comes from the view model's uiState flow, and the check and
 * download-result reporting go back to that view model. Profile sync state and its action come
 * from the caller through estadoPerfil and onSincronizar.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.perfil

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilUiState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Declared on RowScope, so it can only be called from a row-scoped content slot such as the
 * outlined button below.
 */
@Composable
private fun RowScope.BuscarActualizacionContent() {
    AppIcon(
        AppIcons.refresh,
        null,
        Modifier.size(16.dp)
    )
    Spacer(Modifier.width(Dimens.spaceMedium))
    AppText("Buscar actualización")
}

/**
 * Acerca de la app: versión instalada frente a la publicada, datos de este equipo
 * y, si la sesión lo permite, sincronizar el perfil con el servidor.
 */
@Composable
fun AcercaDeDesktopContent(
    vm: AcercaDeDesktopViewModel,
    estadoPerfil: PerfilUiState,
    puedeSincronizar: Boolean,
    onSincronizar: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // collectAsState recomposes this screen on every uiState emission, so each text and enabled
    // flag below always follows the latest state.
    val state by vm.uiState.collectAsState()
    val uri = LocalUriHandler.current
    Column(modifier, verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
        AppText("Versión instalada: ${state.versionInstalada}", style = AppTheme.typography.titleMedium)
        AppText(
            when (state.estado) {
                EstadoVersionApp.VERIFICANDO -> "Buscando actualizaciones…"
                EstadoVersionApp.AL_DIA -> "Tienes la versión más reciente."
                // orEmpty keeps the text valid if publicada is null while the state is HAY_NUEVA:
                // the line then ends right after the colon instead of printing "null".
                EstadoVersionApp.HAY_NUEVA -> "Hay una versión nueva: ${state.publicada?.version.orEmpty()}"
                EstadoVersionApp.SIN_VERIFICAR -> "No se pudo comprobar si hay actualizaciones."
            },
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
        // takeIf requires both conditions: a published version alone, for example alongside
        // AL_DIA, shows no message or button.
        state.publicada?.takeIf { state.estado == EstadoVersionApp.HAY_NUEVA }?.let { pub ->
            AppText(pub.mensaje)
            // runCatching turns any exception thrown by openUri into false, so the view model gets
            // a plain success flag and nothing escapes the click handler.
            AppButton(onClick = { vm.resultadoApertura(runCatching { uri.openUri(pub.paginaDescarga) }.isSuccess) }) {
                AppText("Descargar")
            }
        }
        if (state.errorApertura) AppText("No se pudo abrir la página de descarga.", color = AppTheme.colorScheme.error)
        // Disabled while VERIFICANDO, so a new check cannot be started from here while one is
        // still running.
        AppOutlinedButton(onClick = vm::buscarActualizacion, enabled = state.estado != EstadoVersionApp.VERIFICANDO) {
            BuscarActualizacionContent()
        }
        state.equipo?.let { eq ->
            AppText("Este equipo", style = AppTheme.typography.titleSmall)
            // listOfNotNull drops missing fields before joining: both present gives "name · os",
            // only one gives it alone with no separator, and both null gives an empty line.
            AppText(listOfNotNull(eq.deviceName, eq.os).joinToString(" · "), color = AppTheme.colorScheme.onSurfaceVariant)
        }
        // The sync action does not go through vm; it runs the caller's onSincronizar and is
        // disabled, with a "Sincronizando…" label, while estadoPerfil.isSyncing is true.
        if (puedeSincronizar) {
            AppOutlinedButton(onClick = onSincronizar, enabled = !estadoPerfil.isSyncing) {
                AppText(if (estadoPerfil.isSyncing) "Sincronizando…" else "Sincronizar mi cuenta")
            }
        }
    }
}
