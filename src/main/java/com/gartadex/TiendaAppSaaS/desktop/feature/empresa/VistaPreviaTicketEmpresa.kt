/*
 * Shows a scrollable ticket preview for a company's ticket configuration, built by the desktop
 * printer. Whenever the config changes, a keyed effect waits briefly, then asks the printer for a
 * preview. A success stores the preview and clears the error, and a failure stores a message. The
 * layout shows the preview first, then the error, then a spinner.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.empresa

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.desktop.impresion.ImpresoraTicketsDesktop
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.TicketVistaPrevia
import com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui.VistaPreviaTicket
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.coroutines.delay

/**
 * Vista previa del ticket con la configuración de la empresa; reutiliza la vista previa
 * de Configurar impresora.
 */
@Composable
fun VistaPreviaTicketEmpresa(
    impresora: ImpresoraTicketsDesktop,
    config: ConfiguracionTicketResponse,
    modifier: Modifier
) {
    // Last successful preview. It is never reset to null, so it stays visible through later
    // regenerations and failures.
    var vista by remember { mutableStateOf<VistaPreviaTicket?>(null) }
    // Message from the latest failed generation, cleared again by the next success.
    var error by remember { mutableStateOf<String?>(null) }

    // Keyed on config, so an unequal new config cancels the running effect, delay included. For
    // example, three edits within 250 ms produce a single generation.
    LaunchedEffect(config) {
        // Debounce corto: si config cambia otra vez, el efecto se reinicia antes de generar.
        delay(250)
        // Result-based call. A failure whose message is null falls back to the fixed text.
        impresora.vistaPreviaCon(config)
            .onSuccess { vista = it; error = null }
            .onFailure { error = it.message ?: "No se pudo generar la vista previa" }
    }

    // Vertical scrolling keeps long tickets from being clipped.
    Box(
        modifier = modifier.verticalScroll(rememberScrollState()),
        contentAlignment = Alignment.TopCenter
    ) {
        // Local copies let the delegated state smart-cast to non-null inside the when.
        val v = vista
        val err = error
        // Because vista survives failures, the error text only appears while no generation has
        // ever succeeded.
        when {
            // Se conserva la vista previa anterior mientras se regenera.
            v != null -> TicketVistaPrevia(
                v,
                Modifier.fillMaxWidth().padding(vertical = Dimens.spaceSmall)
            )
            err != null -> AppText(err, color = AppTheme.colorScheme.error, style = AppTheme.typography.bodySmall)
            else -> AppCircularProgressIndicator(modifier = Modifier.padding(Dimens.spaceExtraLarge).size(Dimens.progressSize))
        }
    }
}
