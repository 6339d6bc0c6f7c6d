/*
 * Makes cerrarConfirmar() of the given ConteosViewModel callable as a plain function value with no
 * parameters and no result.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CerrarConfirmarRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "cerrarConfirmar", "cerrarConfirmar()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).cerrarConfirmar() }
}
