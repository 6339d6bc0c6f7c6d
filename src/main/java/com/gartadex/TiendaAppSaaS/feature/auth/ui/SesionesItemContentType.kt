/*
 * Gives the content type of the item at an index by passing items[index] to contentType.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.ui

private class SesionesItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : Function1<Int, Any?> {
    override operator fun invoke(index: Int): Any? = contentType(items[index])
}
