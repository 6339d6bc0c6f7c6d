package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

/** Eventos del detalle de una cotización. */
sealed interface CotizacionDetalleEvento {

    /**
     * Carries no payload, so one shared instance serves every emission.
     */
    data object Actualizada : CotizacionDetalleEvento
}

/** Evento del detalle: la cotización abierta se cerró (la lista deja de marcarla). */
data object CotizacionCerrada : CotizacionDetalleEvento
