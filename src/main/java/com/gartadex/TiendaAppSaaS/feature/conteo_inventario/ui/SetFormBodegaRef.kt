/*
 * Reference to setFormBodega on a ConteosViewModel that takes one Long; invoke forwards the value
 * unchanged to that method.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetFormBodegaRef(receiver: ConteosViewModel) : FunctionReferenceImpl(1, receiver, ConteosViewModel::class.java, "setFormBodega", "setFormBodega(J)V", 0), (Long) -> Unit {
    override fun invoke(p1: Long) { (receiver as ConteosViewModel).setFormBodega(p1) }
}
