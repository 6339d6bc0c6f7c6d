package com.gartadex.TiendaAppSaaS.feature.combo.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto.ui.BitacoraPreciosView
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun HistorialCombo(state: CombosUiState, nombre: String, callbacks: ComboDetalleCallbacks) {
    val cs = AppTheme.colorScheme

    // Encabezado toolbar: [Volver] [Título + subtítulo] [Recargar]
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.spaceMedium,
                end = Dimens.spaceMedium,
                top = Dimens.spaceLarge,
                bottom = Dimens.spaceMedium
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        AppTooltip("Volver (Esc)") {
            AppToolbarButton(
                onClick = callbacks.onCerrarHistorial,
                contentDescription = "Volver",
                icon = AppIcons.arrowLeft
            )
        }
        // weight(1f) gives the title column all remaining width, which keeps the reload button at
        // the row's end.
        Column(
            modifier = Modifier.weight(1f)
        ) {
            AppText(
                "Historial de cambios",
                style = AppTheme.typography.titleLarge,
                color = cs.onSurface,
                fontWeight = FontWeight.Bold,
                maxLines = 1
            )
            // A blank name shows no subtitle rather than an empty line.
            if (nombre.isNotBlank()) {
                AppText(
                    nombre,
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
            }
        }
        // Disabled while the history is loading, so a second reload can't start over one still
        // running.
        AppToolbarButton(
            onClick = callbacks.onRecargar,
            contentDescription = "Recargar",
            icon = AppIcons.refresh,
            enabled = !state.isHistorialLoading
        )
    }

    // Solo se muestra el historial si pertenece al combo seleccionado.
    val eventos = if (state.historialComboId == state.selectedId) state.historial else emptyList()
    // The bar appears only over a list already on screen, such as during a reload. With no events,
    // the loading state is left to BitacoraPreciosView through isLoading.
    if (eventos.isNotEmpty() && state.isHistorialLoading) {
        AppLinearProgressIndicator(Modifier.fillMaxWidth())
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(
                start = Dimens.spaceExtraLarge,
                end = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceExtraLarge
            )
    ) {
        // eventos is empty when the history belongs to another combo. The error and loading flags
        // are passed unchanged, and retry uses the same callback as the toolbar's reload.
        BitacoraPreciosView(
            eventos = eventos,
            error = state.historialError,
            isLoading = state.isHistorialLoading,
            onRetry = callbacks.onRecargar
        )
    }
}
