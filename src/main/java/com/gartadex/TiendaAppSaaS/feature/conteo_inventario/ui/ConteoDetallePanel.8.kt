package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Footer actions and status text for a count detail.
@Composable
private fun PieDetalle(
    data: ConteoDetalleResponse,
    state: ConteosUiState,
    callbacks: ConteoDetalleCallbacks,
    permisos: ConteoDetallePermisos
) {
    val cs = AppTheme.colorScheme
    val isBorrador = data.estado == "BORRADOR"
    val isInicial = data.tipo == "INICIAL"
    // Nothing renders unless the count is INICIAL, or it is a BORRADOR and the user may close it;
    // every other combination gets no footer.
    if (!isInicial && !(isBorrador && permisos.puedeCerrar)) return
    Column(
        verticalArrangement = androidx.compose.foundation.layout.Arrangement.spacedBy(Dimens.spaceMedium),
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge)
    ) {
        if (isInicial) {
            state.siembra.error?.let { msg ->
                AppText(msg, style = AppTheme.typography.labelSmall, color = cs.error)
            }
            // Capture can resume only on drafts; without capture permission the button still shows
            // but stays disabled.
            if (isBorrador) {
                AppOutlinedButton(
                    onClick = callbacks.onContinuarCaptura,
                    enabled = permisos.puedeCapturar,
                    modifier = Modifier.fillMaxWidth()
                ) { AppText("Continuar captura") }
            }
            // Both null and empty items disable this button.
            AppButton(
                onClick = callbacks.onVerProductos,
                enabled = !data.items.isNullOrEmpty(),
                modifier = Modifier.fillMaxWidth()
            ) { AppText("Ver productos") }
        } else {
            // With zero unfinished items no hint shows.
            if (state.itemsSinTerminar.isNotEmpty()) {
                AppText(
                    "Falta terminar ${state.itemsSinTerminar.size} producto(s) para confirmar",
                    style = AppTheme.typography.labelSmall,
                    color = cs.onSurfaceVariant
                )
            }
            // A null confirmar counts as not confirming, so the button is disabled only while a
            // confirmation is in flight, which blocks double submits.
            AppButton(
                onClick = callbacks.onConfirmar,
                enabled = state.puedeConfirmar && state.confirmar?.isConfirmando != true,
                modifier = Modifier.fillMaxWidth()
            ) { AppText("Confirmar conteo") }
        }
    }
}
