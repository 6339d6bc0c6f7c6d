/*
 * Binds a GastosViewModel receiver into a one-argument function that hands a Long to
 * consumoInternoRegistrado.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import kotlin.jvm.internal.FunctionReferenceImpl

private class ConsumoInternoRegistradoRef(receiver0: Any?) :
    FunctionReferenceImpl(1,
        receiver0, GastosViewModel::class.java, "consumoInternoRegistrado",
        "consumoInternoRegistrado(J)V", 0),
    Function1<Long, Unit> {
    /**
     * The value goes through unchanged, matching the (J)V descriptor, where J is a JVM long.
     */
    override fun invoke(valor: Long) {
        (this.receiver as GastosViewModel).consumoInternoRegistrado(valor)
    }
}
