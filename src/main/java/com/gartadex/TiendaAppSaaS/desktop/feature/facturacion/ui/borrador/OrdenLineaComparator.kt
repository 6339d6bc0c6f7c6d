/*
 * Orders sale detail lines ascending by their orden field, with a missing orden treated as 0, so a
 * null orden and an orden of 0 compare as equal.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleLineaResponse

import kotlin.comparisons.compareValues

class OrdenLineaComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int {
        val oa = (a as VentaDetalleLineaResponse).orden ?: 0
        val ob = (b as VentaDetalleLineaResponse).orden ?: 0
        return compareValues(oa, ob)
    }
}
