package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

@Composable
private fun Estaciones(
    state: AperturaCajaUiState,
    viewModel: AperturaCajaViewModel,
    conSupervision: Boolean,
    conCaja: Boolean,
) {
    val cs = AppTheme.colorScheme

    // No top padding here, because the header row's vertical padding spaces it from the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .padding(
                start  = Dimens.spaceExtraLarge,
                end    = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            ),
        verticalArrangement   = Arrangement.Top,
        horizontalAlignment   = Alignment.Start
    ) {
        // ── Header ────────────────────────────────────────────────────────────
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = Dimens.spaceLarge),
            verticalAlignment     = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
        ) {
            // The weight gives the title column all width left after the button, keeping the
            // button at the row's end.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text  = "Mi caja",
                    color = cs.onSurface,
                    style = AppTheme.typography.headlineMedium,
                    fontWeight = FontWeight.Bold
                )
                AppText(
                    text  = "Para empezar a vender, apertura un turno en tu caja.",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.bodyMedium
                )
            }
            // Disabled while isLoadingCajas is true, so a second refresh cannot start from this
            // button until the current load ends.
            AppToolbarButton(
                onClick     = viewModel::refresh,
                contentDesc = "Recargar",
                icon        = AppIcons.refresh,
                enabled     = !state.isLoadingCajas
            )
        }

        // The bar shows only while a reload runs after cargado is true, so a load before that
        // draws no bar in this header area.
        if (state.cargado && state.isLoadingCajas) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth().padding(bottom = Dimens.spaceSmall))
        }
        state.errorCajas?.let { error ->
            if (state.cargado) {
                // Retry goes through the same refresh as the toolbar button, and isRetrying
                // follows the same loading flag.
                ErrorSeccionView(
                    error     = error,
                    onRetry   = viewModel::refresh,
                    isRetrying = state.isLoadingCajas
                )
            }
        }

        // Contenido de estaciones
        BoxWithConstraints(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
        ) {
        }
    }
}
