/*
 * Exposes abrirProductosRegistrados() of one ConteosViewModel as a zero-arity function value whose
 * reference name and descriptor match that method.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class AbrirProductosRegistradosRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "abrirProductosRegistrados", "abrirProductosRegistrados()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).abrirProductosRegistrados() }
}
