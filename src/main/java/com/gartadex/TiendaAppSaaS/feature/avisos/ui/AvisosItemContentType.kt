package com.gartadex.TiendaAppSaaS.feature.avisos.ui

import com.gartadex.TiendaAppSaaS.feature.avisos.domain.Aviso

/**
 * Indexing still throws for any index outside items.
 */
internal class AvisosItemContentType(
    private val items: List<Aviso>,
) : (Int) -> Any? {
    // Every item shares the default (null) content type.
    override fun invoke(index: Int): Any? = items[index].let { null }
}
