/*
 * Breaks ties left by a prior comparator by comparing id in descending order.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

private class AvisosViewModelAplicarCambioThenByDescending(private val previousComparator: Comparator<Aviso>) : Comparator<Aviso> {
    override fun compare(a: Aviso, b: Aviso): Int {
        val previousCompare = previousComparator.compare(a, b)
        // The id check runs only on a zero result; for example, ids 3 and 7 put 7 first.
        return if (previousCompare != 0) previousCompare else compareValues(b.id, a.id)
    }
}
