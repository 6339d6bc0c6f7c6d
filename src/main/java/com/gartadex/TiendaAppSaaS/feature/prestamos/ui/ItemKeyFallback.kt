package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import com.gartadex.TiendaAppSaaS.feature.prestamos.model.ContraparteUiModel

/**
 * Gives null for every valid index but still throws outside items.
 */
class ItemKeyFallback(
    private val items: List<ContraparteUiModel>
) : (Int) -> Any? {

    // Sin tipo de contenido para los elementos
    override operator fun invoke(index: Int): Any? = items[index].let { null }
}
