/*
 * Binds abrirRegistro of a ConteosViewModel as a one-argument function that takes a
 * ConteoItemResponse and returns nothing.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * Arity 1 and the descriptor's single ConteoItemResponse parameter describe the one argument that
 * invoke forwards unchanged to the view model.
 */
internal class AbrirRegistroRef(receiver: ConteosViewModel) : FunctionReferenceImpl(1, receiver, ConteosViewModel::class.java, "abrirRegistro", "abrirRegistro(Lcom/gartadex/TiendaAppSaaS/feature/conteo_inventario/data/remote/response/ConteoItemResponse;)V", 0), (ConteoItemResponse) -> Unit {
    override fun invoke(p1: ConteoItemResponse) { (receiver as ConteosViewModel).abrirRegistro(p1) }
}
