package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Shows the busy label while ocupado is true, otherwise the action label. As a RowScope extension
 * it can only be called inside a Row.
 */
@Composable
private fun RowScope.PieDialogoLabel(ocupado: Boolean, textoOcupado: String, textoAccion: String) {
    AppText(if (ocupado) textoOcupado else textoAccion)
}

/**
 * Cuerpo del diálogo de confirmación de revisión: muestra el progreso mientras se confirma el
 * conteo o, si no, la advertencia, además del error si lo hay. Su estructura es la misma que el de sembrado.
 */
@Composable
private fun ConfirmarConteoDialogContent(
    colorScheme: ColorScheme,
    state: ConfirmarConteoState,
    onDismiss: () -> Unit,
    onConfirmar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        AppText(
            text = "Confirmar revisión",
            color = colorScheme.onSurface,
            style = AppTheme.typography.titleLarge,
        )

        // While confirming, the progress indicator replaces the warning, so the
        // irreversible-action text shows only before the action starts.
        if (state.isConfirmando) {
            ProgresoOperacionLarga(detalle = "Aplicando los ajustes de stock.")
        } else {
            AppText(
                text = "Se aplicarán los ajustes de stock de los productos con diferencia y se liberarán todos los productos de la revisión. Esta acción no se puede deshacer.",
                color = colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
        }
        // The error shows in both states, below the progress or the warning, so a failure stays
        // visible after confirming stops; null adds nothing.
        state.error?.let { message ->
            AppText(
                text = message,
                color = colorScheme.error,
                style = AppTheme.typography.bodySmall,
            )
        }
        // The footer follows isConfirmando, so its action label reads "Confirmando..." while the
        // operation runs.
        PieDialogo(
            textoAccion = "Confirmar",
            textoOcupado = "Confirmando...",
            ocupado = state.isConfirmando,
            destructive = false,
            onCancelar = onDismiss,
            onAccion = onConfirmar,
        )
    }
}

/**
 * Cuerpo del diálogo de sembrado: muestra el progreso mientras se siembra o, si no, la explicación
 * de lo que hará la siembra.
 */
@Composable
private fun SembrarDialogContent(
    state: SiembraState,
    colorScheme: ColorScheme,
    productos: Int,
    onDismiss: () -> Unit,
    onSembrar: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // The title follows isSembrando, matching the body below it.
        AppText(
            text = if (state.isSembrando) "Sembrando el stock de apertura" else "Usar como semilla",
            color = colorScheme.onSurface,
            style = AppTheme.typography.titleLarge,
        )

        if (state.isSembrando) {
            // Only a positive count is shown; zero or a negative value falls back to the generic
            // text. For example, productos = 3 gives "Creando el stock de 3 producto(s)."
            ProgresoOperacionLarga(
                detalle = if (productos > 0) {
                    "Creando el stock de $productos producto(s)."
                } else {
                    "Creando el stock de apertura."
                },
            )
        } else {
            AppText(
                text = "Se consolidan todas las capturas por producto y bodega, y se crea el stock de apertura. " +
                    "Si algún producto ya tiene existencias no se siembra ninguno.",
                color = colorScheme.onSurfaceVariant,
                style = AppTheme.typography.bodyMedium,
            )
        }
        PieDialogo(
            textoAccion = "Sembrar",
            textoOcupado = "Sembrando...",
            ocupado = state.isSembrando,
            destructive = false,
            onCancelar = onDismiss,
            onAccion = onSembrar,
        )
    }
}
