package com.gartadex.TiendaAppSaaS.feature.gastos.ui.consumo

import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.response.MotivoConsumoInternoResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// One filter chip per reason; the label falls back to the code when the name is blank.
@Composable
private fun SelectorMotivoChips(
    motivos: List<MotivoConsumoInternoResponse>,
    seleccionado: MotivoConsumoInternoResponse?,
    onSeleccionar: (String) -> Unit,
    operacionHabilitada: Boolean
) {
    // Selection compares codes, so a null selection leaves every chip unselected; the callback
    // receives the code, not the reason object.
    motivos.forEach { motivo ->
        AppFilterChip(
            selected = motivo.codigo == seleccionado?.codigo,
            onClick = { onSeleccionar(motivo.codigo) },
            label = { AppText(motivo.nombre.ifBlank { motivo.codigo }) },
            enabled = operacionHabilitada
        )
    }
}

/**
 * Edit button for one line; the callback gets the line's uid, not the line itself.
 */
@Composable
private fun EditLineaButton(linea: LineaConsumoForm, state: ConsumoInternoUiState, callbacks: ConsumoInternoCallbacks, cs: ColorScheme) {
    // Disabled while a submission is in progress, so the lines cannot be edited during it.
    AppIconButton(
        onClick = { callbacks.onEditarLinea(linea.uid) },
        enabled = !state.isSubmitting,
        content = {
            AppIcon(
                AppIcons.edit,
                "Editar línea",
                Modifier.size(Dimens.smallIconSize),
                cs.onSurfaceVariant
            )
        }
    )
}

/**
 * Follows the same enable rule as the edit button, but is tinted with the error color because it
 * removes the line.
 */
@Composable
private fun QuitarLineaButton(linea: LineaConsumoForm, state: ConsumoInternoUiState, callbacks: ConsumoInternoCallbacks, cs: ColorScheme) {
    AppIconButton(
        onClick = { callbacks.onQuitarLinea(linea.uid) },
        enabled = !state.isSubmitting,
        content = {
            AppIcon(
                AppIcons.close,
                "Quitar línea",
                Modifier.size(Dimens.smallIconSize),
                cs.error
            )
        }
    )
}
