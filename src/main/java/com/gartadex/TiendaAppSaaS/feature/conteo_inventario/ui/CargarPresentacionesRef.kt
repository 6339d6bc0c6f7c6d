/*
 * Bound no-argument reference to cargarPresentaciones(); calling invoke runs that method on the
 * ConteosViewModel passed to the constructor.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import kotlin.jvm.internal.FunctionReferenceImpl

internal class CargarPresentacionesRef(receiver: ConteosViewModel) : FunctionReferenceImpl(0, receiver, ConteosViewModel::class.java, "cargarPresentaciones", "cargarPresentaciones()V", 0), () -> Unit {
    override fun invoke() { (receiver as ConteosViewModel).cargarPresentaciones() }
}
