/*
 * Orders brand combo entries by name ignoring case, comparing lowercased names; for example
 * "adidas" sorts before "Bosch".
 */
package com.gartadex.TiendaAppSaaS.feature.producto_marca.ui

import com.gartadex.TiendaAppSaaS.feature.producto_marca.data.remote.response.MarcaComboResponse

private class LoadNombreComparator : Comparator<MarcaComboResponse> {
    override fun compare(
        a: MarcaComboResponse,
        b: MarcaComboResponse
    ): Int = compareValues(a.nombre.lowercase(), b.nombre.lowercase())
}
