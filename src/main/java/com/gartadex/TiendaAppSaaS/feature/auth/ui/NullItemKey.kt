package com.gartadex.TiendaAppSaaS.feature.auth.ui

// Default lookup that yields null for every item.
private object NullItemKey : (Any?) -> Nothing? {
    /**
     * The Nothing? return type lets this stand in for any lookup with a nullable result.
     */
    override fun invoke(item: Any?): Nothing? = null
}
