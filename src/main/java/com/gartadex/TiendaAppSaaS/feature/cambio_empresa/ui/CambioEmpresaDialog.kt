package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.layout.heightIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog

@Composable
fun CambioEmpresaDialog(
    state: CambioEmpresaUiState,
    onSeleccionar: (EmpresaCambio) -> Unit,
    onCerrar: () -> Unit,
    onReintentar: () -> Unit,
    onContrasena: (String) -> Unit,
    onConfirmarContrasena: () -> Unit,
    onCancelarContrasena: () -> Unit,
    onConfirmarSesionUnica: () -> Unit,
    onCancelarSesionUnica: () -> Unit,
    onCancelarCambio: () -> Unit,
) {
    // Busy once a company has been chosen or activation is running.
    val ocupado = state.empresaElegidaId != null || state.activando

    // Vista de lista: sin sub-estado de sesión única, contraseña ni espera.
    val esLista = state.confirmarSesionUnica == null &&
        state.empresaContrasena == null && !state.esperando

    AppDialog(
        remember(ocupado, state, onCerrar) { { if (!ocupado || state.esperando) onCerrar() } },
        Modifier.heightIn(max = Dimens.dialogMaxHeight),
        Dimens.largeDialogWidth,
        false,
        esLista,
    ) {
        CambioEmpresaDialogContenido(state, onConfirmarSesionUnica, onCancelarSesionUnica, onContrasena, onConfirmarContrasena, onCancelarContrasena, onCancelarCambio, onSeleccionar, onCerrar, onReintentar)
    }
}

private const val ALFA_FILA_ATENUADA = 0.45f
