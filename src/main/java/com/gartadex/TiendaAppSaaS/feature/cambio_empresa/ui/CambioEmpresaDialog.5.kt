package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Confirmation step shown before entering a single-session device (screen or point of sale).
// It builds the title and message from the pending session and wires the confirm and
// cancel buttons, including Escape to cancel and focus on entry.
@Composable
private fun PasoConfirmarSesionUnica(
    pendiente: ConfirmarSesionUnica,
    onConfirmar: () -> Unit,
    onCancelar: () -> Unit,
) {
    val colores = AppTheme.colorScheme
    val tipografia = AppTheme.typography
    val nombreEmpresa = pendiente.empresa.nombre
    val titulo = if (pendiente.esTv) "Entrar a la pantalla" else "Entrar al punto de venta"
    val texto = if (pendiente.esTv) {
        "Este equipo es una pantalla de $nombreEmpresa. Al entrar se abrirá la " +
            "pantalla y se cerrarán tus otras sesiones en este equipo. Para volver tendrás " +
            "que iniciar sesión de nuevo."
    } else {
        // Without a till code the message reads "la caja POS de …".
        val caja = pendiente.codigoCaja ?: "POS"
        "Este equipo es la caja $caja de $nombreEmpresa. Al entrar se abrirá el punto " +
            "de venta y se cerrarán tus otras sesiones en este equipo. Para volver tendrás que " +
            "iniciar sesión de nuevo."
    }
    // Remembered so the requester attached to the confirm button stays the one that was asked to
    // focus.
    val foco = remember { FocusRequester() }
    // Runs once when the step enters composition. Focus must sit inside this Column for its
    // preview key handler to receive Escape at all.
    LaunchedEffect(Unit) { foco.requestFocus() }
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding).onPreviewKeyEvent { event ->
            if (event.key == Key.Escape) {
                // Escape is consumed on both key down and key up so no outer handler sees it, but
                // cancelling runs only on key up, so one press cancels once.
                if (event.type == KeyEventType.KeyUp) onCancelar()
                true
            } else {
                // Every other key passes through, so Enter and Tab still reach the focused confirm
                // button.
                false
            }
        },
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = titulo,
            style = tipografia.titleLarge,
            fontWeight = FontWeight.Bold,
        )
        AppText(
            text = texto,
            style = tipografia.bodyMedium,
            color = colores.onSurfaceVariant,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.End,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppTextButton(onClick = onCancelar) { AppText("Volver") }
            Spacer(Modifier.width(Dimens.spaceMedium))
            AppButton(
                onClick = onConfirmar,
                modifier = Modifier.focusRequester(foco),
            ) {
                // The confirm button repeats the title, so it names the exact action.
                AppText(titulo)
            }
        }
    }
}
