/*
 * Supplies the content type for a lazy list row by index, giving the same type to every
 * department.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import com.gartadex.TiendaAppSaaS.feature.producto_departamento.data.remote.response.DepartamentoSimpleResponse

private class ItemContentTypeLambda(
    val items: List<DepartamentoSimpleResponse>
) : Function1<Int, Any?> {
    // Every item shares the default (null) content type.
    override fun invoke(index: Int): Any? {
        // Indexing still runs, so an index outside items throws IndexOutOfBoundsException before
        // null is returned.
        items[index]
        return null
    }
}
