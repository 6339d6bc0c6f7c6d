/*
 * One-argument reference bound to a ConteosViewModel; invoke hands its Long to terminarItem() on
 * that view model.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class TerminarItemRef(receiver: ConteosViewModel) : FunctionReferenceImpl(1, receiver, ConteosViewModel::class.java, "terminarItem", "terminarItem(J)V", 0), (Long) -> Unit {
    override fun invoke(p1: Long) { (receiver as ConteosViewModel).terminarItem(p1) }
}
