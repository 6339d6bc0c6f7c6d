/*
 * Adapts an element-based content-type function into an index-based one by reading items at each
 * position.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

internal class CarritoItemsContentTypeLambda(private val contentType: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
                        override fun invoke(p1: Int): Any? = contentType.invoke(items[p1])
                    }
