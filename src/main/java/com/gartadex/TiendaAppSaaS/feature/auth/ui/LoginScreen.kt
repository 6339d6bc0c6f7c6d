/*
 * Runs the login flow. It collects the view model's state and one-shot events, and switches
 * between a login form and a password-recovery screen inside its own NavHost. It then draws
 * dialogs over both, each driven by flags in the same state. A NavigateHome event is the only path
 * to onLoginSuccess. The recovery view model comes from the factory, starts with the typed email,
 * and is closed when its destination leaves.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.tooling.preview.Preview
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController

import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.session.SesionFinalizada
import com.gartadex.TiendaAppSaaS.feature.auth.ui.forgotpassword.ForgotPasswordScreen
import com.gartadex.TiendaAppSaaS.feature.auth.ui.forgotpassword.ForgotPasswordViewModel

@Composable
fun LoginScreen(
    viewModel: LoginViewModel,
    onLoginSuccess: () -> Unit,
    motivo: SesionFinalizada.Motivo? = null,
    forgotPasswordViewModelFactory: () -> ForgotPasswordViewModel,
    actualizacion: ActualizacionLogin? = null
) {
    // Every state emission recomposes the screen, and the form and all three dialogs read from
    // this one snapshot.
    val uiState by viewModel.uiState.collectAsState()
    val navController = rememberNavController()
    val uriHandler = LocalUriHandler.current
    // Opening the help page may fail (no browser); errors are ignored.
    val onHelpClick = remember(uriHandler) {
        {
            runCatching { uriHandler.openUri("https://www.portal-comercio.example/acceso") }
            Unit
        }
    }

    // Keyed on both values, so a new onLoginSuccess restarts collection; events other than
    // NavigateHome are ignored here.
    LaunchedEffect(viewModel, onLoginSuccess) {
        viewModel.uiEvents.collect { event ->
            if (event == LoginEvent.NavigateHome) {
                onLoginSuccess()
            }
        }
    }

    NavHost(
        navController = navController,
        startDestination = "login"
    ) {
        composable("login") {
            LoginForm(
                state = uiState,
                onEmail = viewModel::actualizarEmail,
                onPassword = viewModel::actualizarPassword,
                onRemember = viewModel::actualizarRemember,
                onLogin = viewModel::login,
                motivo = motivo,
                onForgotPasswordClick = {
                    navController.navigate("forgot-password") {
                        // Repeated taps on the link reuse the top entry instead of stacking
                        // several recovery screens.
                        launchSingleTop = true
                    }
                },
                onHelpClick = onHelpClick,
                actualizacion = actualizacion
            )
        }
        composable("forgot-password") {
            // The factory runs once per destination entry, and the login email is copied only
            // then; later edits on the login form do not reach it.
            val forgotViewModel = remember {
                forgotPasswordViewModelFactory().also { it.onEmailChange(uiState.email) }
            }

            // Closing on dispose ends this instance when the destination is popped, so the next
            // visit builds a fresh one.
            DisposableEffect(forgotViewModel) {
                onDispose { forgotViewModel.close() }
            }
            ForgotPasswordScreen(
                viewModel = forgotViewModel,
                onBack = { navController.popBackStack() },
                onHelpClick = onHelpClick,
                actualizacion = actualizacion
            )
        }
    }

    // The saved-sessions picker stays hidden after a successful login, when a session-end reason
    // was passed in, or while a company list is pending.
    if (uiState.selectorSesionesVisible && !uiState.isLoginExitoso && motivo == null &&
        uiState.empresasDisponibles.isEmpty()
    ) {
        SesionesGuardadasDialog(
            sesiones = uiState.sesionesGuardadas,
            aviso = uiState.avisoSesiones,
            entrandoId = uiState.entrandoSesionId,
            onEntrar = viewModel::entrarASesionGuardada,
            onIrAlLogin = viewModel::descartarSelectorSesiones
        )
    }

    // This dialog shares isSubmitting with the rest of the screen, so a request in progress
    // disables it too.
    uiState.fueraDeHorario?.let { info ->
        FueraDeHorarioDialog(
            estado = info,
            enviando = uiState.isSubmitting,
            onSolicitar = viewModel::solicitarAccesoHorario,
            onCerrar = viewModel::cerrarFueraDeHorario
        )
    }

    // A non-empty company list means the sign-in still needs a company choice before it can
    // finish.
    if (uiState.empresasDisponibles.isNotEmpty()) {
        EmpresaSelectorDialog(
            empresas = uiState.empresasDisponibles,
            email = uiState.emailSeleccion,
            isSubmitting = uiState.isSubmitting,
            onSeleccionar = viewModel::seleccionarEmpresa,
            onDismiss = viewModel::cerrarSelectorEmpresas
        )
    }
}

/**
 * The preview shows only the form inside the theme, so no view model is needed.
 */
@Preview
@Composable
private fun LoginScreenPreview() {
    TiendaAppSaaSTheme {
        LoginFormPreview()
    }
}
