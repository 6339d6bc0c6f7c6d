package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.StateViewContent

// ---- Header: título, toggles de rango y acción principal ----
@Composable
private fun Header(
    state: ReporteProductosUiState,
    actions: ReporteProductosActions,
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                horizontal = Dimens.spaceExtraLarge,
                vertical = Dimens.spaceLarge,
            ),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1 gives the titles only the width the buttons leave, so long titles ellipsize
            // instead of pushing the buttons out.
            Column(modifier = Modifier.weight(1f)) {
                AppText(
                    text = "Productos",
                    style = AppTheme.typography.headlineMedium,
                    color = AppTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.Bold,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                AppText(
                    text = "La lente del catálogo: qué te da, qué te drena",
                    style = AppTheme.typography.bodySmall,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A button is highlighted when its option equals state.rango.
                RANGOS_PRODUCTOS.forEach { opcion ->
                    AppToolbarButton(
                        onClick = remember(actions, opcion) { { actions.cambiarRango(opcion) } },
                        text = opcion.label,
                        contentDescription = opcion.label,
                        selected = state.rango == opcion,
                    )
                }
                // Disabled while isLoading, so a second reload cannot be started before the
                // current one finishes.
                AppToolbarButton(
                    onClick = actions.refresh,
                    icon = AppIcons.refresh,
                    text = "Recargar",
                    enabled = !state.isLoading,
                )
            }
        }
        // Si la alerta abierta es la que generó el aviso, el aviso no se pinta aquí.
        if (state.alertaAbierta == null || state.alertaAbierta != state.pdfAvisoAlerta) {
            // With no alert open the banner always shows when pdfAviso is set, whatever
            // pdfAvisoAlerta holds.
            state.pdfAviso?.let { AvisoPdfBanner(it, actions.cerrarAvisoPdf) }
        }
        // The bar appears only on reloads over data already loaded; while cargado is false this
        // header draws no progress bar, even if isLoading is true.
        if (state.cargado && state.isLoading) {
            AppLinearProgressIndicator(modifier = Modifier.fillMaxWidth())
        }
    }
}

/**
 * Estado mostrado en el cuerpo cuando el rol no permite ver el tablero de productos.
 */
@Composable
private fun BloqueoPermiso() {
    StateViewContent(
        icon = AppIcons.lock,
        iconTint = AppTheme.colorScheme.onSurfaceVariant,
        title = "Sin acceso al tablero de productos",
        message = "El análisis de rentabilidad del catálogo solo es visible para administradores.",
        modifier = Modifier.fillMaxSize(),
    )
}
