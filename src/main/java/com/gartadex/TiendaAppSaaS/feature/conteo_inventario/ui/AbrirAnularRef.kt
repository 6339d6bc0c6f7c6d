/*
 * Wraps abrirAnular() of one ConteosViewModel as a no-argument function; invoking it runs that
 * method on the bound view model.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class AbrirAnularRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "abrirAnular", "abrirAnular()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).abrirAnular() }
}
