/*
 * Orders PropiedadAsignadaResponse items by their nombre values in natural order, using
 * compareValues.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import com.gartadex.TiendaAppSaaS.feature.producto_categoria.data.remote.response.PropiedadAsignadaResponse
import java.util.Comparator

class AsignarPropiedadesCategoriaComparator<T> : Comparator<Any?> {
    /**
     * Casts both arguments unchecked, so any other element type throws ClassCastException.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (a as PropiedadAsignadaResponse).nombre, (b as PropiedadAsignadaResponse).nombre
    )
}
