/*
 * Gives every row a null LazyColumn content type; items[index] is read only so that an
 * out-of-range index still throws.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

import com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.data.remote.response.CajaFisicaListResponse

/**
 * Content-type de fila para LazyColumn: siempre null.
 */
internal class CajaItemContentType(
    private val items: List<CajaFisicaListResponse>
) : ((Int) -> Any?) {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
