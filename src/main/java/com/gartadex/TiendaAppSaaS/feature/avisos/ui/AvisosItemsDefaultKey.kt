package com.gartadex.TiendaAppSaaS.feature.avisos.ui

/**
 * Valor por defecto de `items(list)`: devuelve `null` para cualquier elemento.
 */
object AvisosItemsDefaultKey : (kotlin.Any?) -> kotlin.Nothing? {
    /**
     * A null key makes LazyColumn fall back to the item's position.
     */
    override fun invoke(it: kotlin.Any?): kotlin.Nothing? = null
}
