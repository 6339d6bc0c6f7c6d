/*
 * Result of a greeting exchange: either accepted, with a token that may be null, or rejected with
 * a reason.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.servidor

sealed interface ResultadoHola {
    data class Aceptado(val tokenNuevo: String?) : ResultadoHola
    data class Rechazado(val motivo: String) : ResultadoHola
}
