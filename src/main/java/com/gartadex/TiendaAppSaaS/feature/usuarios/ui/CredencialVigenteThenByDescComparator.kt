/*
 * Wraps another comparator and breaks its ties by id in descending order, so every pair gets a
 * definite order.
 */
package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse

class CredencialVigenteThenByDescComparator(
    private val thenByDescending: Comparator<CredencialFisicaListResponse>,
) : Comparator<CredencialFisicaListResponse> {
    override fun compare(a: CredencialFisicaListResponse, b: CredencialFisicaListResponse): Int {
        val cmp = thenByDescending.compare(a, b)
        if (cmp != 0) return cmp
        // For example, if the wrapped comparator returns 0 for ids 7 and 3, id 7 comes first.
        return compareValues(b.id, a.id)
    }
}
