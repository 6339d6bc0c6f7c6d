/*
 * Binds abrirConfirmar() of a given ConteosViewModel into a () -> Unit value that calls it on each
 * invoke.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class AbrirConfirmarRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "abrirConfirmar", "abrirConfirmar()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).abrirConfirmar() }
}
