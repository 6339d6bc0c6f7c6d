/*
 * Wraps setFormObservacion of one ConteosViewModel as a (String) -> Unit, so each invoke passes
 * its text straight to that method.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetFormObservacionRef(receiver: ConteosViewModel) : FunctionReferenceImpl(1, receiver, ConteosViewModel::class.java, "setFormObservacion", "setFormObservacion(Ljava/lang/String;)V", 0), (String) -> Unit {
    override fun invoke(p1: String) { (receiver as ConteosViewModel).setFormObservacion(p1) }
}
