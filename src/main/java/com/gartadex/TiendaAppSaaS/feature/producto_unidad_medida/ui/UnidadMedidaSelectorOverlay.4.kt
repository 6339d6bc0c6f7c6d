package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.data.remote.dto.UnidadMedidaComboResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Selection callback and confirmation dialog content (title, message,
// cancel and confirm buttons) of the unidad de medida selector overlay.
internal fun confirmSelection(elegir: (UnidadMedidaComboResponse) -> Unit, uiStateDelegate: State<UnidadMedidaUiState>) {
    // If nothing is selected, elegir is never called and this does nothing.
    uiStateDelegate.value.selected?.let { elegir(it) }
}

/**
 * eliminar picks the action for every text and for the confirm button: true means permanent
 * removal that cannot be undone, false means a temporary deactivation that can be reversed.
 */
@Composable
internal fun confirmationContent(
    eliminar: Boolean,
    cs: ColorScheme,
    viewModel: UnidadMedidaViewModel,
    u: UnidadMedidaComboResponse,
    confirmarDelegate: MutableState<UnidadMedidaComboResponse?>
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start
    ) {
        AppText(
            text = if (eliminar) "Eliminar unidad de medida" else "Desactivar unidad temporalmente",
            style = AppTheme.typography.titleLarge,
            color = cs.onSurface
        )
        AppText(
            text = if (eliminar) {
                "¿Estás seguro de eliminar definitivamente esta unidad? Esta acción no se puede deshacer."
            } else {
                "¿Estás seguro de desactivar esta unidad temporalmente? luego puedes volver a activarla."
            },
            style = AppTheme.typography.bodyMedium,
            color = cs.onSurfaceVariant
        )

        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End)
        ) {
            // Cancel only clears the pending unit and never calls the view model.
            AppTextButton(
                onClick = { confirmarDelegate.value = null }
            ) {
                AppText(text = "Cancelar")
            }
            // The pending unit is cleared before the view model call, so the confirmation ends
            // even if the call fails. u.id is read from the parameter, not from confirmarDelegate,
            // so it is still available after the reset.
            AppButton(
                onClick = {
                    confirmarDelegate.value = null
                    if (eliminar) viewModel.eliminarFisico(u.id)
                    else viewModel.desactivarUnidadMedida(u.id)
                },
                destructive = true
            ) {
                AppText(text = if (eliminar) "Eliminar" else "Desactivar")
            }
        }
    }
}
