/*
 * Quick-view choices for loans, each value carrying its display text.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.model

enum class VistaRapidaPrestamo(val label: String) {
    TODOS("Todos"),
    PENDIENTE_COBRO("Pendiente cobro"),
    PENDIENTE_PAGO("Pendiente pago")
}
