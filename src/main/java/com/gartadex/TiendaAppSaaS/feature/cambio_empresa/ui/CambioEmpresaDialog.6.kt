package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.data.repository.EmpresaCambio
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

@Composable
private fun PasoEsperando(esperandoEscrituras: Boolean, onCancelar: () -> Unit) {
    val ty = AppTheme.typography
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        AppCircularProgressIndicator()
        AppText(
            text = if (esperandoEscrituras) {
                "Esperando a que terminen las operaciones en curso"
            } else {
                "Esperando a que terminen de subir las ventas y cotizaciones"
            },
            style = ty.bodyMedium,
            textAlign = TextAlign.Center,
        )
        // The same callback runs for both labels; only the text changes between cancelling the
        // switch and waiting in the background.
        AppTextButton(
            onClick = onCancelar,
            content = {
                AppText(if (esperandoEscrituras) "Cancelar cambio" else "Esperar en segundo plano")
            },
        )
    }
}

@Preview
@Composable
private fun CambioEmpresaDialogPreview() {
    TiendaAppSaaSTheme {
        CambioEmpresaDialog(onCerrar = {})
    }
}

/**
 * Contenido del diálogo: muestra, en orden de prioridad, la confirmación de sesión única,
 * el ingreso de contraseña, la espera antes del cambio o la lista de empresas.
 */
@Composable
private fun CambioEmpresaDialogContenido(
    state: CambioEmpresaUiState,
    onConfirmarSesionUnica: () -> Unit,
    onCancelarSesionUnica: () -> Unit,
    onContrasena: (String) -> Unit,
    onConfirmarContrasena: () -> Unit,
    onCancelarContrasena: () -> Unit,
    onCancelarCambio: () -> Unit,
    onSeleccionar: (EmpresaCambio) -> Unit,
    onCerrar: () -> Unit,
    onReintentar: () -> Unit,
) {
    // Branches are checked top to bottom, so a pending single-session confirmation hides the
    // password step, and both hide the waiting and list steps.
    when {
        state.confirmarSesionUnica != null -> PasoConfirmarSesionUnica(
            pendiente = state.confirmarSesionUnica,
            onConfirmar = onConfirmarSesionUnica,
            onCancelar = onCancelarSesionUnica,
        )
        state.empresaContrasena != null -> PasoContrasena(
            state = state,
            onContrasena = onContrasena,
            onConfirmar = onConfirmarContrasena,
            onCancelar = onCancelarContrasena,
        )
        // Waiting shows only after the confirmation and password steps are cleared; otherwise the
        // list is the fallback.
        state.esperando -> PasoEsperando(state.esperandoEscrituras, onCancelarCambio)
        else -> PasoLista(
            state = state,
            onSeleccionar = onSeleccionar,
            onCerrar = onCerrar,
            onReintentar = onReintentar,
        )
    }
}
