/*
 * Content-type function that ignores its argument and always returns null.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

internal object CarritoItemsNullContentType : (Any?) -> Void? {
                        override fun invoke(it: Any?): Void? = null
                    }
