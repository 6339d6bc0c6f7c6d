package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.producto_presentaciones.domain.EventoHistorial
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.estados.ErrorSeccionView

// Draws the price log: an error section, a loading indicator, an empty message,
// or the list of changes.
@Composable
fun BitacoraPreciosView(
    eventos: List<EventoHistorial>,
    error: String?,
    cargando: Boolean,
    onReintentar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    when {
        // Checked before loading so an empty log with an error shows the error view even during a
        // retry, which gets cargando. Once events exist, an error never hides them.
        error != null && eventos.isEmpty() ->
            ErrorSeccionView(error, onReintentar, cargando)
        // The spinner shows only while nothing is loaded yet. A reload with events already present
        // keeps the list on screen.
        cargando && eventos.isEmpty() ->
            Box(
                Modifier.fillMaxWidth().padding(vertical = Dimens.spaceExtraLarge),
                contentAlignment = Alignment.Center
            ) { AppCircularProgressIndicator(modifier = Modifier.size(24.dp)) }
        // Reached only when the list is empty, with no error and no load in progress.
        eventos.isEmpty() ->
            Column(
                Modifier.fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.surfaceContainerLow)
                    .padding(vertical = Dimens.spaceExtraLarge),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                AppIcon(AppIcons.showChart, null, modifier = Modifier.size(32.dp), tint = cs.onSurfaceVariant)
                Spacer(Modifier.height(Dimens.spaceMedium))
                AppText("Sin cambios registrados.", color = cs.onSurfaceVariant, style = AppTheme.typography.bodyMedium)
            }
        else ->
            Column(
                Modifier.fillMaxWidth(),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)
            ) {
                // The chart gets every change of every event as one flat list, in event order.
                EvolucionPrecio(eventos.flatMap { it.cambios })
                // The count is of events, not changes. Two events holding three changes each show
                // "Cambios (2)".
                AppText(
                    "Cambios (${eventos.size})",
                    color = cs.onSurfaceVariant,
                    style = AppTheme.typography.labelLarge
                )
                eventos.forEach { EventoCard(it) }
            }
    }
}
