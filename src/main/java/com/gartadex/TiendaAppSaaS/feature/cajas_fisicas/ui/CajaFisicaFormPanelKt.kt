/*
 * Shows a confirmation dialog before a station's device is replaced, plus previews of the station
 * form panel and of that dialog. The dialog explains that existing records stay tied to the
 * previous device and that the change cannot be undone. Only the confirm button calls onConfirmar.
 * The cancel button and any dismiss request both call onCancelar. The previews pass no-op
 * callbacks, so nothing happens when they are clicked.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButtonType
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// ── Confirmación antes de reemplazar el dispositivo de la estación ────────────

@Composable
fun ReemplazarDispositivoDialog(onConfirmar: () -> Unit, onCancelar: () -> Unit) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Dismissing the dialog is routed to onCancelar, so closing it by any means other than the
    // confirm button counts as a cancel.
    AppDialog(
        onDismissRequest = onCancelar
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge)) {
            AppText(
                "Esta estación ya acumula registros operativos (Z guardadas u órdenes) " +
                    "amarrados a la identidad del dispositivo anterior. Para no perder ese " +
                    "historial ni mezclarlo con el hardware nuevo, sus registros quedarán " +
                    "registrados al dispositivo anterior (la app ya no podrá producir nada más " +
                    "ahí) y podrá crearse una estación nueva en esta misma PC. Este cambio no se " +
                    "puede deshacer.",
                style = ty.bodyMedium
            )
            // With Alignment.End the buttons sit at the right edge, separated by spaceMedium, and
            // the destructive confirm button comes last.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
            ) {
                AppButton(onCancelar, "Cancelar", type = AppButtonType.Secondary)
                // The Danger style marks the action as irreversible. What the replacement actually
                // does is decided by whoever passes onConfirmar.
                AppButton(onConfirmar, "Entiendo, reemplazar", type = AppButtonType.Danger)
            }
        }
    }
}

// ── Previews ──────────────────────────────────────────────────────────────────

@Preview(name = "Nueva estación", widthDp = 540, heightDp = 1100)
@Composable
private fun CajaFormNuevaPreview() {
    TiendaAppSaaSTheme {
        // Uses a default CajasFisicasUiState in the light theme with puedeUsarEsteEquipo set to
        // true.
        CajaFisicaFormPanel(
            state = CajasFisicasUiState(
            ),
            puedeUsarEsteEquipo = true,
            callbacks = CajaFormCallbacks(
                onUpdate = {},
                onGuardar = {},
                onCancelar = {}
            )
        )
    }
}

@Preview(name = "Editar estación", widthDp = 540, heightDp = 1100)
@Composable
private fun CajaFormEditarPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        // Pairs a filled-in form with the dark theme and puedeUsarEsteEquipo set to false.
        // Together the two form previews cover both themes and both values of the flag.
        CajaFisicaFormPanel(
            state = CajasFisicasUiState(
                form = CajaFisicaFormState(
                    nombre = "Computadora 2",
                    codigo = "CAJA-02",
                    nombreDispositivo = "USB-ESCPOS Port001"
                ),
            ),
            puedeUsarEsteEquipo = false,
            callbacks = CajaFormCallbacks(
                onUpdate = {},
                onGuardar = {},
                onCancelar = {}
            )
        )
    }
}

/**
 * Uses a smaller canvas than the form previews because only the dialog is rendered.
 */
@Preview(name = "Reemplazar dispositivo", widthDp = 640, heightDp = 480)
@Composable
private fun ReemplazarDispositivoPreview() {
    TiendaAppSaaSTheme {
        ReemplazarDispositivoDialog(
            onConfirmar = {},
            onCancelar = {}
        )
    }
}
