/*
 * Zero-argument reference bound to a ConteosViewModel that runs confirmarConteo() on it whenever
 * invoke is called.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConfirmarConteoRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "confirmarConteo", "confirmarConteo()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).confirmarConteo() }
}
