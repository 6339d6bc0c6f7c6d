package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

/** Pie de los modales: Cancelar + botón de acción (destructivo o de confirmación). */
@Composable
private fun PieDialogo(
    textoAccion: String,
    textoOcupado: String,
    ocupado: Boolean,
    destructive: Boolean,
    onCancelar: () -> Unit,
    onAccion: () -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Cancel calls onCancelar directly, not the guarded dismiss. Disabling it while busy is
        // what stops a cancel in the middle of an action.
        AppTextButton(enabled = !ocupado, onClick = onCancelar) { Text("Cancelar") }
        // Mientras la acción está en curso el botón muestra el texto de progreso.
        AppButton(
            onClick = onAccion,
            enabled = !ocupado,
            destructive = destructive,
        ) {
            Text(if (ocupado) textoOcupado else textoAccion)
        }
    }
}

// ----------------------------------------------------------------------------
// Modal de confirmación de conteo
// ----------------------------------------------------------------------------

@Composable
private fun ConfirmarConteoDialog(
    state: ConfirmarConteoState,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // While confirming, every dismiss path is blocked: the wrapped callback ignores calls, and
    // scrim and back press are off. Keying remember on state rebuilds the lambda when
    // isConfirmando changes, so it never checks a stale flag.
    AppDialog(
        onDismiss = remember(state, onDismiss) { { if (!state.isConfirmando) onDismiss() } },
        dismissOnScrimClick = !state.isConfirmando,
        dismissOnBackPress = !state.isConfirmando,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Text("Confirmar conteo", style = MaterialTheme.typography.titleMedium)
            // With zero changes the text says the document is reconciled with no movements.
            // Otherwise it shows the total and the breakdown by type.
            val texto = if (state.cambios == 0) {
                "No habrá movimientos de stock: las cantidades contadas coinciden " +
                    "con el sistema en todos los productos. El documento queda conciliado."
            } else {
                "Se generarán ${state.cambios} movimientos de stock: " +
                    "${state.nAjustes} ajuste(s), ${state.nFaltantes} merma(s) por faltantes y " +
                    "${state.nSobrantes} entrada(s) por sobrantes. ¿Confirmar?"
            }
            Text(texto, style = MaterialTheme.typography.bodyMedium)
            // The shrinkage note appears only when there are shortages, since only those reduce
            // inventory value.
            if (state.nFaltantes > 0) {
                Text(
                    "${state.nFaltantes} producto(s) con unidades faltantes se registrarán " +
                        "como movimiento de merma y restarán al valor de inventario.",
                    style = MaterialTheme.typography.labelMedium,
                    color = cs.onSurfaceVariant,
                )
            }
            PieDialogo(
                textoAccion = "Confirmar conteo",
                textoOcupado = "Confirmando…",
                ocupado = state.isConfirmando,
                destructive = false,
                onCancelar = onDismiss,
                onAccion = onConfirmar,
            )
        }
    }
}

// ----------------------------------------------------------------------------
// Sembrar desde inventario / Anular conteo
// ----------------------------------------------------------------------------

@Composable
private fun SembrarDialog(
    state: SiembraState,
    productos: Int,
    onSembrar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Same lock as the confirm dialog. Dismissal is ignored while isSembrando is true, and the
    // lambda is rebuilt whenever state changes.
    AppDialog(
        onDismiss = remember(state, onDismiss) { { if (!state.isSembrando) onDismiss() } },
        dismissOnScrimClick = !state.isSembrando,
        dismissOnBackPress = !state.isSembrando,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Text("Sembrar desde inventario", style = MaterialTheme.typography.titleMedium)
            Text(
                "Se copiarán las cantidades actuales del sistema como cantidades " +
                    "iniciales de $productos producto(s). Solo se pueden sembrar " +
                    "productos controlados con stock registrado, y nadie debe haber " +
                    "contado ya ninguno de esos productos en este documento.",
                style = MaterialTheme.typography.bodyMedium,
            )
            // The error line takes space only when state.error is non-null.
            state.error?.let {
                Text(
                    it,
                    style = MaterialTheme.typography.labelMedium,
                    color = cs.error,
                )
            }
            // The label repeats the product count, e.g. "Sembrar 3 producto(s)", so the action
            // names its own scope.
            PieDialogo(
                textoAccion = "Sembrar $productos producto(s)",
                textoOcupado = "Sembrando…",
                ocupado = state.isSembrando,
                destructive = false,
                onCancelar = onDismiss,
                onAccion = onSembrar,
            )
        }
    }
}

@Composable
private fun AnularConteoDialog(
    state: AnularConteoState,
    esConfirmado: Boolean,
    esInicial: Boolean,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    // Dismissal is blocked while isSubmitting is true. remember is keyed on state so the guard
    // reads the current flag.
    AppDialog(
        onDismiss = remember(state, onDismiss) { { if (!state.isSubmitting) onDismiss() } },
        dismissOnScrimClick = !state.isSubmitting,
        dismissOnBackPress = !state.isSubmitting,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
            Text("Anular conteo", style = MaterialTheme.typography.titleMedium)
            // The prefix has no final period. The text below appends ". " before the rest of the
            // sentence.
            val inicial = if (esInicial) {
                "El stock sembrado se eliminará y el documento quedará anulado"
            } else {
                "El documento quedará anulado"
            }
            // Only a confirmed count generated movements, so the number to revert is shown only in
            // that case.
            Text(
                if (esConfirmado) {
                    "$inicial. Los ${state.movimientosRevertir} movimiento(s) de stock " +
                        "generados al confirmarlo se revertirán como entradas/salidas " +
                        "compensatorias. No se puede deshacer."
                } else {
                    "$inicial. No se puede deshacer."
                },
                style = MaterialTheme.typography.bodyMedium,
            )

            // The field locks while submitting so the reason can't change mid-request. errorMotivo
            // marks the field, while state.error below is the general error.
            AppTextField(
                value = state.motivo,
                onValueChange = onMotivoChange,
                label = "Motivo de la anulación",
                placeholder = "Ej: Conteo registrado sobre el depósito equivocado",
                enabled = !state.isSubmitting,
                error = state.errorMotivo,
                modifier = Modifier.fillMaxWidth(),
            )

            state.error?.let {
                Text(
                    it,
                    modifier = Modifier.padding(top = Dimens.spaceXs),
                    style = MaterialTheme.typography.labelMedium,
                    color = cs.error,
                )
            }

            // Marked destructive because voiding can't be undone.
            PieDialogo(
                textoAccion = "Anular conteo",
                textoOcupado = "Anulando…",
                ocupado = state.isSubmitting,
                destructive = true,
                onCancelar = onDismiss,
                onAccion = onConfirmar,
            )
        }
    }
}
