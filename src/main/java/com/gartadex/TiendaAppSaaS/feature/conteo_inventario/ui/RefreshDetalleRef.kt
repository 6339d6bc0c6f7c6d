/*
 * Wraps refreshDetalle() of the bound ConteosViewModel as a function value that runs it again on
 * each invoke.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class RefreshDetalleRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "refreshDetalle", "refreshDetalle()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).refreshDetalle() }
}
