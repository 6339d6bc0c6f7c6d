package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// Body of the dialog for creating a new initial inventory count: title, explanation,
// optional observation field, optional error and the cancel/confirm buttons.

@Composable
private fun ConteoInicialCrearDialogContent(
    cs: ColorScheme,
    state: ConteoInicialCrearState,
    onObservacion: (String) -> Unit,
    onCerrar: () -> Unit,
    onConfirmar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            "Nuevo conteo inicial",
            style = AppTheme.typography.titleLarge,
            color = cs.onSurface,
        )
        AppText(
            "Sirve para sembrar el stock de apertura. Abarca todas las bodegas " +
                "y solo admite productos que aún no tienen existencias.",
            style = AppTheme.typography.bodySmall,
            color = cs.onSurfaceVariant,
        )
        // The counter is built from state.observacion, so it shows whatever onObservacion stored,
        // e.g. 12 characters reads "12/255". Editing is blocked while a submit is in progress so
        // the text cannot change mid-request.
        AppTextField(
            value = state.observacion,
            onValueChange = onObservacion,
            label = "Observación (opcional)",
            placeholder = "Ej. Inventario de apertura sucursal centro",
            supportingText = "${state.observacion.length}/255",
            enabled = !state.isSubmitting,
            singleLine = false,
            minLines = 2,
            maxLines = 4,
            modifier = Modifier.fillMaxWidth(),
        )
        AppText(
            "Se creará en borrador. Después lo abres para registrar los productos.",
            style = AppTheme.typography.labelSmall,
            color = cs.onSurfaceVariant,
        )
        // The error line is shown only when state.error is non-null, so no empty space is left for
        // it otherwise.
        state.error?.let {
            AppText(it, style = AppTheme.typography.bodySmall, color = cs.error)
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Cancel is also disabled during submission, so the dialog cannot be dismissed while
            // creation is still pending.
            AppTextButton(
                onClick = onCerrar,
                enabled = !state.isSubmitting,
            ) { AppText("Cancelar") }
            // Disabling confirm while isSubmitting keeps a second tap from starting another
            // create.
            AppButton(
                onClick = onConfirmar,
                enabled = !state.isSubmitting,
            ) {
                // The label switches to "Creando…" as the only progress cue.
                AppText(if (state.isSubmitting) "Creando…" else "Crear inventario inicial")
            }
        }
    }
}
