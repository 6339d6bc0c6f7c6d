package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

// Referencia a función enlazada a un ConteosViewModel: conserva el nombre y la firma de volver().
internal class VolverRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "volver", "volver()V", 0), () -> Unit {
    /**
     * The cast always succeeds, since the constructor only accepts a ConteosViewModel as receiver.
     */
    override fun invoke() { (receiver as ConteosViewModel).volver() }
}
