package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Main content of the ticket configuration screen: a row with a scrollable form or value list,
// and an optional preview next to it. Draws nothing while there is no configuration loaded.
@Composable
fun ConfiguracionTicketContent(
    state: ConfiguracionTicketUiState,
    viewModel: ConfiguracionTicketViewModel,
    modifier: Modifier = Modifier,
    vistaPrevia: (@Composable (ConfiguracionTicketResponse, Modifier) -> Unit)? = null,
) {
    val c = state.config ?: return
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(Dimens.SpaceExtraLarge),
        verticalAlignment = Alignment.Top,
    ) {
        // Both columns use weight 1f, so with a preview the row splits in half; without one this
        // column takes the full width. Only this column scrolls.
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxHeight()
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
            horizontalAlignment = Alignment.Start,
        ) {
            if (state.editando) {
                // Fields are disabled while a submit is in flight, so values cannot change during
                // a save.
                FormularioTicket(
                    c = c,
                    viewModel = viewModel,
                    enabled = !state.isSubmitting,
                )
            } else {
                ValoresTicket(c = c)
            }
        }
        // When no preview is passed, the title and preset label are hidden too.
        if (vistaPrevia != null) {
            Column(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxHeight(),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    text = "Vista previa",
                    style = AppTheme.typography.titleSmall,
                    color = AppTheme.colorScheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
                AppText(
                    text = c.presetTicket.label,
                    style = AppTheme.typography.bodySmall,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                )
                Spacer(Modifier.height(Dimens.SpaceMedium))
                // The conversion is cached per c, so it runs again only when the loaded config
                // changes, not on every recomposition.
                val preview = remember(c) { c.comoRespuesta() }
                // The weight gives the preview all the height left under the title, label and
                // spacer.
                vistaPrevia(preview, Modifier.weight(1f).fillMaxWidth())
            }
        }
    }
}
