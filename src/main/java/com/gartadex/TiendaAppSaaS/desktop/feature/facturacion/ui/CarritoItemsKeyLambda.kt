/*
 * Turns an element-based key function into an index-based one, reading items at the given
 * position.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

internal class CarritoItemsKeyLambda(private val key: (Any?) -> Any?, private val items: List<*>) : (Int) -> Any? {
                        override fun invoke(p1: Int): Any? = key.invoke(items[p1])
                    }
