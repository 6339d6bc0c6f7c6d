package com.gartadex.TiendaAppSaaS.feature.consolidado_dia.ui

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppFilterChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppToolbarButton

@Composable
private fun Header(
    state: ConsolidadoDiaUiState,
    actions: ConsolidadoDiaActions,
    onAbrirCalendario: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = Dimens.spaceExtraLarge, vertical = Dimens.spaceLarge),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Weight 1f gives the title column only the width the buttons leave, so long titles
            // and dates are cut with an ellipsis instead of pushing the buttons off screen.
            Column(Modifier.weight(1f)) {
                AppText(
                    text = "Consolidado del día",
                    style = AppTheme.typography.headlineMedium,
                    color = cs.onSurface,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
                AppText(
                    text = fechaLarga(state.fecha),
                    style = AppTheme.typography.bodySmall,
                    color = cs.onSurfaceVariant,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1,
                )
            }
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppToolbarButton(
                    onClick = { actions.cambiarFecha(state.ayer) },
                    contentDescription = "Ayer",
                    text = "Ayer",
                    selected = state.esAyer,
                )
                AppToolbarButton(
                    onClick = { actions.cambiarFecha(state.hoy) },
                    contentDescription = "Hoy",
                    text = "Hoy",
                    selected = state.esHoy,
                )
                // The button shows the current date and is marked selected only when that date is
                // neither yesterday nor today.
                AppToolbarButton(
                    onClick = onAbrirCalendario,
                    text = fechaCorta(state.fecha),
                    selected = state.esOtroDia,
                    showChevron = true,
                    contentDescription = "Elegir fecha",
                )
                // Reload is disabled during any load, including the first one.
                AppToolbarButton(
                    onClick = actions.recargar,
                    icon = AppIcons.refresh,
                    contentDescription = "Recargar",
                    enabled = !state.isLoading,
                )
                // PDF download needs loaded data and is blocked while a PDF is being generated, so
                // a second tap cannot start another generation.
                AppToolbarButton(
                    onClick = actions.descargarPdf,
                    icon = AppIcons.pictureAsPdf,
                    contentDescription = "Descargar PDF",
                    enabled = state.cargado && !state.isGenerandoPdf,
                )
            }
        }
        // The row scrolls sideways, so any number of cajas fits without wrapping.
        if (state.mostrarFiltroCaja) {
            Row(
                modifier = Modifier.horizontalScroll(rememberScrollState()),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // A null cajaId means no caja filter, so "Todas" is selected exactly when no caja
                // is chosen.
                AppFilterChip(
                    selected = state.cajaId == null,
                    onClick = { actions.cambiarCaja(null) },
                    label = { AppText(text = "Todas") },
                )
                state.cajas.forEach { caja ->
                    AppFilterChip(
                        selected = state.cajaId == caja.id,
                        onClick = { actions.cambiarCaja(caja.id) },
                        label = { AppText(text = caja.nombre) },
                    )
                }
            }
        }
        // The banner stays until pdfAviso becomes null through cerrarAvisoPdf.
        state.pdfAviso?.let { aviso ->
            AvisoPdfBanner(aviso = aviso, onCerrar = actions.cerrarAvisoPdf)
        }
        // The bar appears only when data is already on screen and a new load is running, so a
        // reload shows progress without hiding the current figures.
        if (state.cargado && state.isLoading) {
            AppLinearProgressIndicator(Modifier.fillMaxWidth())
        }
    }
}
