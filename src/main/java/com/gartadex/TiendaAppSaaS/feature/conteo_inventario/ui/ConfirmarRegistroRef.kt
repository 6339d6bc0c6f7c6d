/*
 * Binds confirmarRegistro() of a ConteosViewModel as a callable with no inputs; the descriptor ()V
 * records no parameters and a void result.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConfirmarRegistroRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "confirmarRegistro", "confirmarRegistro()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).confirmarRegistro() }
}
