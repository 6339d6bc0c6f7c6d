/*
 * Price-authorization request states: idle, validating, approved with its price, or failed with an
 * error message.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

sealed interface EstadoAutorizacionPrecio {
    data object Inactivo : EstadoAutorizacionPrecio
    data object Validando : EstadoAutorizacionPrecio
    data class Aprobado(val precio: Double) : EstadoAutorizacionPrecio
    data class Error(val mensaje: String) : EstadoAutorizacionPrecio
}
