/*
 * Narrows the general live stream to cotización events. Connection, close and error events pass
 * through unchanged. A change event is kept only when its tag is COTIZACION_CAMBIOS or starts with
 * the upper-cased channel name; for example, "cotizacion" matches the prefix "COTIZACION". Any
 * other change returns null and is dropped by mapNotNull.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.feature.cliente.domain.ClienteRepository
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.EventoGeneral
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.GeneralEnVivo
import com.gartadex.TiendaAppSaaS.feature.general_stream.domain.TagGeneral
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.CambiarClienteDialogState
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.ClienteSugerenciaUiModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

/** Eventos del canal en vivo de cotizaciones. */
sealed interface SseCanal {
    data object Conectado : SseCanal
    data object FinCliente : SseCanal
    data class Error(val sinPermiso: Boolean) : SseCanal
    /**
     * The id is the change's referenciaId and may be null.
     */
    data class Entidad(val id: Long?) : SseCanal
}

/** El canal general, limitado a los cambios de [canal] ("cotizacion" → COTIZACION_CAMBIOS). */
fun GeneralEnVivo.escuchar(canal: String): Flow<SseCanal> = escuchar().mapNotNull { e ->
    when (e) {
        EventoGeneral.Conectado -> SseCanal.Conectado
        // A closed general stream becomes FinCliente.
        EventoGeneral.Cerrado -> SseCanal.FinCliente
        is EventoGeneral.Error -> SseCanal.Error(e.sinPermiso)
        is EventoGeneral.Cambio ->
            if (e.tag == TagGeneral.COTIZACION_CAMBIOS || e.tag.startsWith(canal.uppercase())) SseCanal.Entidad(e.referenciaId) else null
    }
}

/**
 * Shows the standard success overlay with the fixed dispatch text.
 */
fun OverlayMessages.cotizacionDespachada() = exitoOperacion("Cotización despachada a venta")
