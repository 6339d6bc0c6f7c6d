/*
 * Puts assigned properties in order by their nombre field.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse

// Ordena por nombre.
class DepartamentoViewModelAsignarPropiedadesNombreComparator : Comparator<PropiedadAsignadaResponse> {
    /**
     * compareValues puts a null nombre before any other and otherwise uses natural String order,
     * which is case-sensitive, so "Zeta" comes before "alto".
     */
    override fun compare(a: PropiedadAsignadaResponse, b: PropiedadAsignadaResponse): Int = compareValues(a?.nombre, b?.nombre)
}
