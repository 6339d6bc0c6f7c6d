/*
 * Puts product properties in order by their nombre field.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse

// Ordena por nombre.
class DepartamentoViewModelQuitarPropiedadNombreComparator : Comparator<PropiedadProductoResponse> {
    /**
     * compareValues puts a null nombre first and otherwise compares Strings by character code, so
     * capital letters sort before lowercase: "Zeta" precedes "alto".
     */
    override fun compare(a: PropiedadProductoResponse, b: PropiedadProductoResponse): Int = compareValues(a?.nombre, b?.nombre)
}
