/*
 * Sorts brand combo entries by lowercased name, so "Zeta" and "zeta" compare as equal and return
 * 0.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse

private class RefreshNombreComparator : Comparator<MarcaComboResponse> {
    override fun compare(
        a: MarcaComboResponse,
        b: MarcaComboResponse
    ): Int = compareValues(a.nombre.lowercase(), b.nombre.lowercase())
}
