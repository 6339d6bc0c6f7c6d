/*
 * Binds sembrar() of one ConteosViewModel as a no-argument function that calls it on every invoke.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class SembrarRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "sembrar", "sembrar()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).sembrar() }
}
