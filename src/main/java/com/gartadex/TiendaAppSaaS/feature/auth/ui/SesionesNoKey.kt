/*
 * Returns null for every item, so items get no explicit key.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

internal object SesionesNoKey : Function1<Any?, Nothing?> {
    override operator fun invoke(item: Any?): Nothing? = null
}
