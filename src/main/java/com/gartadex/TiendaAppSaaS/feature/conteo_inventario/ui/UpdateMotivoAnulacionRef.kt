/*
 * Wraps updateMotivoAnulacion of one ConteosViewModel as a (String) -> Unit that forwards the
 * given text to that method on every invoke.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class UpdateMotivoAnulacionRef(receiver: ConteosViewModel) : FunctionReferenceImpl(1, receiver, ConteosViewModel::class.java, "updateMotivoAnulacion", "updateMotivoAnulacion(Ljava/lang/String;)V", 0), (String) -> Unit {
    override fun invoke(p1: String) { (receiver as ConteosViewModel).updateMotivoAnulacion(p1) }
}
