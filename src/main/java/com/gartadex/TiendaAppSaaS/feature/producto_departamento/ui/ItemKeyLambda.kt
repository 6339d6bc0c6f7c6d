/*
 * Adapts a key function taking an index and a department into the index-only form that a lazy list
 * needs for row keys.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class ItemKeyLambda(
    val key: (Int, DepartamentoSimpleResponse) -> Any,
    val items: List<DepartamentoSimpleResponse>
) : Function1<Int, Any> {
    /**
     * For index 2, this returns key(2, items[2]).
     */
    override fun invoke(index: Int) = key(index, items[index])
}
