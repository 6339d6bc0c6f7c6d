/*
 * A key function that returns null for every item it receives.
 */
package com.gartadex.TiendaAppSaaS.feature.dashboard.ui.analitico

private object NullKey : (Any?) -> Any? {
    override fun invoke(item: Any?): Any? = null
}
