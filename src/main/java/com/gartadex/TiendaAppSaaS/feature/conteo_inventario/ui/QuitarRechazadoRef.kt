/*
 * One-argument reference to quitarRechazado on a ConteosViewModel; the Long passed to invoke goes
 * straight through, matching the primitive J descriptor.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class QuitarRechazadoRef(receiver: ConteosViewModel) : FunctionReferenceImpl(1, receiver, ConteosViewModel::class.java, "quitarRechazado", "quitarRechazado(J)V", 0), (Long) -> Unit {
    override fun invoke(p1: Long) { (receiver as ConteosViewModel).quitarRechazado(p1) }
}
