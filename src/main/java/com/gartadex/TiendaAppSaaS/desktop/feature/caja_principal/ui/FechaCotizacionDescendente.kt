package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

import com.gartadex.TiendaAppSaaS.feature.cotizacion.data.remote.response.CotizacionResumenResponse
import kotlin.comparisons.compareValues

/** Cotizaciones por fechaCreacion (o fechaEmision si falta), descendente con nulos al final. */
internal class FechaCotizacionDescendente : Comparator<CotizacionResumenResponse> {
    /**
     * The arguments are swapped to sort in descending order, and since compareValues puts null
     * first, null dates end up last.
     */
    override fun compare(
        a: CotizacionResumenResponse,
        b: CotizacionResumenResponse,
    ): Int = compareValues(b.fechaCreacion ?: b.fechaEmision, a.fechaCreacion ?: a.fechaEmision)
}
