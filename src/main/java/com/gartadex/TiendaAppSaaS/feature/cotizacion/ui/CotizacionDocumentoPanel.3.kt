package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.SelloColores
import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.cotizacion.domain.EstadoCotizacion
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppSelloStamp
import com.gartadex.TiendaAppSaaS.ui.common.components.ticket.AppTicketPaper

/* ---------- Ticket (composición: papel + contenido + sello opcional) ---------- */

@Composable
private fun TicketCotizacion(
    cabecera: CotizacionCabecera,
    detalle: CotizacionDetalleResponse?,
    cargando: Boolean,
    fallo: Boolean,
    onReintentar: () -> Unit
) {
    // Sello según el estado de la cotización: anulada, convertida o vencida; si no, ninguno
    val sello = when {
        // Checked in order, so an annulled or converted quote that is also expired shows its own
        // stamp instead of "Vencida".
        cabecera.estado == EstadoCotizacion.ANULADA -> "Anulada" to SelloColores.anulado
        cabecera.estado == EstadoCotizacion.CONVERTIDA -> "Convertida" to SelloColores.pagado
        cabecera.vencida -> "Vencida" to SelloColores.pendiente
        else -> null
    }

    Box(contentAlignment = Alignment.TopStart) {
        AppTicketPaper {
            // Loading wins over failure, and the hint appears only when neither flag is set and no
            // detail has arrived.
            when {
                cargando -> Box(
                    modifier = Modifier.fillMaxWidth().padding(vertical = 56.dp),
                    contentAlignment = Alignment.Center
                ) { CircularProgressIndicator(strokeWidth = 2.dp) }
                fallo -> CotizacionErrorBloque(onReintentar = onReintentar)
                detalle == null -> CotizacionEmptyHintBloque()
                else -> CotizacionDocumentoContenido(cabecera, detalle)
            }
        }
        // Drawn after the paper in the same Box, so it sits centred on top of it, even while
        // loading or after a failure.
        if (sello != null) {
            AppSelloStamp(
                texto = sello.first,
                color = sello.second,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }
}
