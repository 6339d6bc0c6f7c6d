/*
 * A second bound reference to volver() with the same name and descriptor as VolverRef, so
 * instances with equal receivers compare equal.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class VolverRef2(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "volver", "volver()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).volver() }
}
