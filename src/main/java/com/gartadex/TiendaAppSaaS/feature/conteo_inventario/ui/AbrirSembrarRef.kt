/*
 * Turns abrirSembrar() on one ConteosViewModel into a callable value; each invoke forwards to that
 * method with no arguments.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class AbrirSembrarRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "abrirSembrar", "abrirSembrar()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).abrirSembrar() }
}
