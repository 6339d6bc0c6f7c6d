/*
 * Gives a lazy list the content type for each index, which is null for every row.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.data.remote.response.FuenteDineroComboResponse

internal class FuenteIndexedContentType(
    private val items: List<FuenteDineroComboResponse>,
) : (Int) -> Any? {
    // All rows share the default content type
    override fun invoke(index: Int): Any? {
        // Reading the item makes an index outside items throw instead of returning null.
        items[index]
        return null
    }
}
