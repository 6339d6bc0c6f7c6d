/*
 * Function value for cerrarSembrar() on a fixed ConteosViewModel, with the name and JVM descriptor
 * kept for equality and reflection.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CerrarSembrarRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "cerrarSembrar", "cerrarSembrar()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).cerrarSembrar() }
}
