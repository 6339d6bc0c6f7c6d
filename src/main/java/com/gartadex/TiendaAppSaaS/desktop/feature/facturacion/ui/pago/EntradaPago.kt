/*
 * Holds one payment line and checks that its method carries the field that method requires.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import androidx.compose.runtime.Immutable

@Immutable
data class EntradaPago(
    val tipo: MetodoPago = MetodoPago.CONTADO,
    val monto: Long? = null,
    val referencia: String = "",
    val autorizacion: String = "",
    val ultimos4: String = ""
) {
    /**
     * Cash always passes, card needs autorizacion and transfer needs referencia; any other
     * MetodoPago fails, and monto is not checked here.
     */
    fun esValido(): Boolean = when (tipo) {
        MetodoPago.CONTADO      -> true
        MetodoPago.TARJETA      -> autorizacion.isNotBlank()
        MetodoPago.TRANSFERENCIA -> referencia.isNotBlank()
        else                    -> false
    }
}
