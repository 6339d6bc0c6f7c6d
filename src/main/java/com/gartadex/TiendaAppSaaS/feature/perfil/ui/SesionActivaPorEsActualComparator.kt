package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse

// Orden descendente por esActual: la sesión actual va primero
class SesionActivaPorEsActualComparator : Comparator<SesionActivaResponse> {
    /**
     * Passing b before a reverses the order, since false sorts before true.
     */
    override fun compare(a: SesionActivaResponse, b: SesionActivaResponse): Int =
        compareValues(b.esActual, a.esActual)
}
