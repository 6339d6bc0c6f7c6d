/*
 * Exposes confirmarCrear() of one ConteosViewModel as a () -> Unit whose receiver is fixed at
 * construction.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class ConfirmarCrearRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "confirmarCrear", "confirmarCrear()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).confirmarCrear() }
}
