/*
 * Binds setRegistroPresentacion of a ConteosViewModel as a (Long?) -> Unit; the boxed
 * java.lang.Long descriptor lets a null value pass through to the method.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SetRegistroPresentacionRef(receiver: ConteosViewModel) : FunctionReferenceImpl(1, receiver, ConteosViewModel::class.java, "setRegistroPresentacion", "setRegistroPresentacion(Ljava/lang/Long;)V", 0), (Long?) -> Unit {
    override fun invoke(p1: Long?) { (receiver as ConteosViewModel).setRegistroPresentacion(p1) }
}
