/*
 * Content-type lookup for table rows: it reads items at the index, so a bad index throws, but it
 * always returns null.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse

private class PrestamosTablaContentTypeFunction(
    private val items: List<PrestamoResumenResponse>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = items[index].let { null }
}
