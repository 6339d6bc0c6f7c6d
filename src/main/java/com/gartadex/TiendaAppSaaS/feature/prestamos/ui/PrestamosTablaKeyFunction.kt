/*
 * Builds a row key by passing the index and its item to the supplied key function; a bad index
 * throws.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response.PrestamoResumenResponse

private class PrestamosTablaKeyFunction(
    private val key: (Int, PrestamoResumenResponse) -> Any,
    private val items: List<PrestamoResumenResponse>,
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(index, items[index])
}
