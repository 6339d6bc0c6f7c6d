package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAlertDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Dialog to annul a count: title, explanatory text, reason field, error message
// and the bottom action area. While submitting, a progress message replaces the form.
@Composable
private fun AnularConteoDialog(
    state: AnularConteoState,
    esConfirmado: Boolean,
    esInicial: Boolean,
    onMotivoChange: (String) -> Unit,
    onConfirmar: () -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = MaterialTheme.colorScheme
    // While submitting, dismissing from outside the dialog or with back does nothing, so the
    // dialog cannot close mid-operation and leave its result unseen.
    AppAlertDialog(
        onDismiss = if (state.isSubmitting) ({}) else onDismiss,
        confirmButton = {},
        dismissButton = null,
        icon = null,
        containerColor = cs.surface,
        modifier = Modifier.widthIn(max = Dimens.dialogMaxWidth),
        content = {
            Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = if (esInicial) "Anular conteo inicial" else "Anular revisión",
                    style = AppTheme.typography.titleLarge,
                    color = cs.onSurface,
                )

                // The explanation and reason field show only while idle. During submission the
                // progress message takes their place.
                if (!state.isSubmitting) {
                    AppText(
                        text = when {
                            // Branch order matters: the combined confirmed-and-initial case must
                            // come before the single-flag cases, or those would catch it first.
                            esConfirmado && esInicial -> "Se generarán ajustes inversos que revierten el stock sembrado. El conteo y su historial se conservan."
                            esConfirmado -> "Se generarán ajustes inversos para compensar los movimientos aplicados. El conteo y su historial se conservan."
                            esInicial -> "Se descarta el conteo sin tocar el stock. Las capturas registradas se conservan como historial."
                            else -> "Se liberarán todos los productos sin tocar el stock."
                        },
                        style = AppTheme.typography.bodyMedium,
                        color = cs.onSurfaceVariant,
                    )
                    // The error highlight follows motivoError being non-null, so the red state and
                    // its message always appear together.
                    AppTextField(
                        value = state.motivo,
                        onValueChange = onMotivoChange,
                        modifier = Modifier.fillMaxWidth(),
                        label = "Motivo *",
                        errorText = state.motivoError,
                        leadingIcon = {
                            AppIcon(
                                AppIcons.notes,
                                contentDescription = null,
                                tint = cs.onSurfaceVariant,
                            )
                        },
                        isError = state.motivoError != null,
                        singleLine = false,
                        minLines = 2,
                        maxLines = 4,
                    )
                } else {
                    // The progress detail depends only on whether the count was confirmed, because
                    // only then are compensating adjustments generated.
                    ProgresoOperacionLarga(
                        detalle = if (esConfirmado) "Generando los ajustes de compensación." else "Anulando el conteo.",
                    )
                }

                // The error renders outside the submitting branch, so a failure message stays
                // visible in either state.
                state.error?.let {
                    AppText(
                        text = it,
                        style = AppTheme.typography.bodySmall,
                        color = cs.error,
                    )
                }

                // The footer is always shown; ocupado switches its action to the busy label.
                PieDialogo(
                    textoAccion = "Anular",
                    textoOcupado = "Anulando...",
                    ocupado = state.isSubmitting,
                    destructive = true,
                    onCancelar = onDismiss,
                    onAccion = onConfirmar,
                )
            }
        },
    )
}
