/*
 * Wraps cerrarAnular() of one ConteosViewModel as a () -> Unit, forwarding every invoke to that
 * method.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CerrarAnularRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "cerrarAnular", "cerrarAnular()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).cerrarAnular() }
}
