/*
 * Wraps confirmarAnulacion() of one ConteosViewModel; two instances bound to the same view model
 * compare equal through the inherited FunctionReference equality.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConfirmarAnulacionRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "confirmarAnulacion", "confirmarAnulacion()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).confirmarAnulacion() }
}
