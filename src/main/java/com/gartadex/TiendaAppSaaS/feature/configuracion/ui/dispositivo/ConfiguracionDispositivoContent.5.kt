package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton

/**
 * Stateless screen body. Every change goes back out through actions, and the draft shown here is
 * always state.draft. The opt-in covers TopAppBar, which is experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun ConfiguracionDispositivoContent(
    state: ConfiguracionDispositivoUiState,
    actions: ConfiguracionDispositivoActions,
) {
    val draft = state.draft
    // The save bar depends on this. It stays hidden while the config is null, so nothing can be
    // saved before the stored config loads. Reverting every edit so the draft matches
    // config.draft() again hides it too.
    val dirty = state.config != null && draft != state.config.draft()
    val snackbarHostState = remember { SnackbarHostState() }

    // Keyed on the message, so the same text shown twice in a row would not run again unless it is
    // cleared. Clearing it after the snackbar closes makes that repeat possible. If a new message
    // arrives meanwhile, this run is cancelled and onDismissFeedback is skipped for the old one.
    LaunchedEffect(state.feedback) {
        state.feedback?.let {
            snackbarHostState.showSnackbar(message = it, duration = SnackbarDuration.Short)
            actions.onDismissFeedback()
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(title = { Text("Este dispositivo") })
        },
        snackbarHost = { SnackbarHost(snackbarHostState) },
        bottomBar = {
            // El botón de guardar entra y sale deslizándose desde abajo.
            AnimatedVisibility(
                visible = dirty,
                enter = slideInVertically { it },
                exit = slideOutVertically { it },
            ) {
                AppButton(
                    onClick = actions.onGuardar,
                    modifier = Modifier.padding(
                        horizontal = Dimens.spaceExtraLarge,
                        vertical = Dimens.spaceLarge,
                    ),
                ) {
                    Text("Guardar cambios")
                }
            }
        },
        containerColor = MaterialTheme.colorScheme.background,
    ) { paddingValues ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(paddingValues)
                .verticalScroll(rememberScrollState())
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(16.dp),
        ) {
            // La tarjeta de tema solo aparece cuando hay un modo de tema disponible.
            state.modoTema?.let { modo ->
                TemaCard(
                    modo = modo,
                    onModo = actions.onModoTema,
                )
            }
            // Each card shows only if its capability flag is set. With neither flag set, only the
            // theme card can appear.
            if (state.conImpresora) {
                ImpresionTicketCard(
                    draft = draft,
                    onDraft = { nuevo ->
                        actions.onDraft(nuevo)
                    },
                )
            }
            if (state.conSonido) {
                SonidoCard(
                    draft = draft,
                    actions = actions,
                )
            }
        }
    }
}

@Preview(widthDp = 1200, heightDp = 820, name = "Este dispositivo con cambios oscuro")
@Composable
private fun ConfiguracionDispositivoDirtyPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        ConfiguracionDispositivoContent(
            state = ConfiguracionDispositivoUiState(
                hayEmpresaActiva = true,
                conImpresora = true,
                conSonido = true,
                dispositivos = listOf(
                    BluetoothPrinterDevice(
                        id = "device-1",
                        name = "EPSON TM-T20",
                        isInstalled = true,
                        isConnected = false,
                    ),
                ),
                config = ConfiguracionDispositivo.Default,
                modoTema = ThemeMode.DARK,
            ),
            actions = ConfiguracionDispositivoActions(
                onEscanear = {},
                onPermisoBluetoothFaltante = {},
                onSeleccionarImpresora = {},
                onError = {},
                onModoTema = {},
                onGuardar = {},
                onDraft = {},
                onDismissFeedback = {},
            ),
        )
    }
}

/**
 * Here config stays null, so dirty is false and the save button never shows.
 */
@Preview(widthDp = 1200, heightDp = 600, name = "Este dispositivo sin configuración de empresa")
@Composable
private fun ConfiguracionDispositivoErrorPreview() {
    TiendaAppSaaSTheme {
        ConfiguracionDispositivoContent(
            state = ConfiguracionDispositivoUiState(
                hayEmpresaActiva = false,
            ),
            actions = ConfiguracionDispositivoActions(
                onEscanear = {},
                onPermisoBluetoothFaltante = {},
                onSeleccionarImpresora = {},
                onError = {},
                onModoTema = {},
                onGuardar = {},
                onDraft = {},
                onDismissFeedback = {},
            ),
        )
    }
}
