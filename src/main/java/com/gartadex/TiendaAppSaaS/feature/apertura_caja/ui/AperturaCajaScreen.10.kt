package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.apertura_caja.data.remote.response.AperturaCajaResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.LoadingStateView
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent
import org.koin.compose.koinInject

@Composable
fun AperturaCajaScreen(
    viewModel: AperturaCajaViewModel = koinInject(),
    onCerrarSesion: () -> Unit,
    supervision: (
        @Composable (
            aperturaId: Long,
            onVolver: () -> Unit,
            onEntrarAlTurno: (AperturaCajaResponse) -> (() -> Unit)?,
            modifier: Modifier
        ) -> Unit
    )? = null,
    cajaPrincipal: (
        @Composable (
            apertura: AperturaCajaResponse?,
            onVolver: () -> Unit,
            modifier: Modifier
        ) -> Unit
    )? = null,
    onVerHistorialCaja: () -> Unit = {}
) {
    val state by viewModel.uiState.collectAsState()
    // Closing the cash box passes the sign-out callback as its completion action.
    val listo: () -> Unit = onCerrarSesion

    // Keyed on viewModel, so a new instance restarts SSE, and leaving the composition always stops
    // it.
    DisposableEffect(viewModel) {
        viewModel.activarSse()
        onDispose { viewModel.desactivarSse() }
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        // Order matters: a denied permission hides every screen, and the loading and error cases
        // for CAJA_PRINCIPAL must come before the general CAJA_PRINCIPAL case, or cajaPrincipal
        // would render with a null apertura.
        when {
            state.permisoDenegado -> StateViewContent(
                AppIcons.Lock,
                AppTheme.colorScheme.error,
                "Acceso restringido",
                "No tienes el permiso necesario para abrir caja.",
                Modifier.fillMaxSize()
            )

            state.pantalla == MiCajaPantalla.ABRIR ->
                AbrirCajaContent(state, viewModel, Modifier.fillMaxSize())

            state.pantalla == MiCajaPantalla.CERRAR -> CerrarCajaContent(
                state,
                viewModel,
                listo,
                Modifier.fillMaxSize(),
                {
                    // Unsent sales are checked before the history callback runs.
                    viewModel.revisarVentasSinSubir()
                    onVerHistorialCaja()
                }
            )

            // Needs both a supervision slot and an id; if either is missing, this falls through to
            // Estaciones.
            state.pantalla == MiCajaPantalla.SUPERVISION &&
                supervision != null &&
                state.supervisionAperturaId != null -> supervision(
                state.supervisionAperturaId!!,
                viewModel::salirDeSupervision,
                { turno ->
                    // Solo se ofrece entrar al turno si el usuario puede operar esa caja
                    if (viewModel.puedeEntrarCaja(turno)) {
                        { viewModel.entrarCajaDesdeSupervision(turno) }
                    } else {
                        // Null tells the supervision content to offer no way to enter that turn.
                        null
                    }
                },
                Modifier.fillMaxSize()
            )

            // While loading with no active apertura, this wins over an error, so a retry shows the
            // spinner rather than the old message.
            state.pantalla == MiCajaPantalla.CAJA_PRINCIPAL &&
                cajaPrincipal != null &&
                state.aperturaActiva == null &&
                state.isLoadingApertura ->
                LoadingStateView(modifier = Modifier.fillMaxSize())

            state.pantalla == MiCajaPantalla.CAJA_PRINCIPAL &&
                cajaPrincipal != null &&
                state.aperturaActiva == null &&
                state.errorApertura != null -> ErrorStateView(
                message = state.errorApertura!!,
                onRetry = viewModel::cargarAperturaActiva,
                isRetrying = state.isLoadingApertura,
                modifier = Modifier.fillMaxSize()
            )

            // Without a cajaPrincipal slot, CAJA_PRINCIPAL also falls through to Estaciones.
            state.pantalla == MiCajaPantalla.CAJA_PRINCIPAL && cajaPrincipal != null ->
                cajaPrincipal(state.aperturaActiva, viewModel::salirDeCajaPrincipal, Modifier.fillMaxSize())

            else -> Estaciones(
                state,
                viewModel,
                supervision != null,
                cajaPrincipal != null
            )
        }
    }
}

@Composable
private fun BotonCierreAdmin(enviando: Boolean, viewModel: AperturaCajaViewModel) {
    // Remembered per viewModel so the button gets the same lambda across recompositions.
    val onClick = remember(viewModel) { { viewModel.iniciarCerrar(administrativo = true) } }
    AppOutlinedButton(
        onClick = onClick,
        modifier = Modifier.fillMaxWidth(),
        enabled = !enviando
    ) { Text("Cerrar turno de cualquier caja", modifier = Modifier.padding(AppTheme.spacing.xxs)) }
}
