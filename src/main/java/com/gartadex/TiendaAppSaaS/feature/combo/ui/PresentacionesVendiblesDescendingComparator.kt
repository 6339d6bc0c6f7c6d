/*
 * Sorts presentations by their principal flag, reversing the natural Boolean order.
 */
package com.gartadex.TiendaAppSaaS.feature.combo.ui

import com.gartadex.TiendaAppSaaS.feature.producto.domain.PresentacionLocal

import java.util.Comparator

import kotlin.comparisons.compareValues

// Orders principal presentations before the rest.
class PresentacionesVendiblesDescendingComparator : Comparator<PresentacionLocal> {
    /**
     * The arguments are swapped so true sorts before false: for a principal a and non-principal b,
     * compareValues(false, true) is negative, so a comes first.
     */
    override fun compare(a: PresentacionLocal, b: PresentacionLocal): Int =
        compareValues(b.esPrincipal, a.esPrincipal)
}
