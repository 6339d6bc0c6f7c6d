/*
 * Binds cerrarRegistro() to one ConteosViewModel; invoke casts the stored receiver back to that
 * type and calls it.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CerrarRegistroRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "cerrarRegistro", "cerrarRegistro()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).cerrarRegistro() }
}
