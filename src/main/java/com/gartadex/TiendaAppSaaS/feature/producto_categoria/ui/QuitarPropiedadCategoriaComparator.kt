/*
 * Orders PropiedadProductoResponse items by their nombre values in natural order, using
 * compareValues.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.data.remote.response.PropiedadProductoResponse
import java.util.Comparator

class QuitarPropiedadCategoriaComparator<T> : Comparator<Any?> {
    /**
     * Casts both arguments unchecked, so any other element type throws ClassCastException.
     */
    override fun compare(a: Any?, b: Any?): Int = compareValues(
        (a as PropiedadProductoResponse).nombre, (b as PropiedadProductoResponse).nombre
    )
}
