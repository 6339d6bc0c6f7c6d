/*
 * Turns setRegistroCantidad of a ConteosViewModel into a (String) -> Unit; the quantity arrives as
 * a String and is forwarded here without any parsing.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetRegistroCantidadRef(receiver: ConteosViewModel) : FunctionReferenceImpl(1, receiver, ConteosViewModel::class.java, "setRegistroCantidad", "setRegistroCantidad(Ljava/lang/String;)V", 0), (String) -> Unit {
    override fun invoke(p1: String) { (receiver as ConteosViewModel).setRegistroCantidad(p1) }
}
