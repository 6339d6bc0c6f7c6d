/*
 * Five filter options, each paired with a label string in titulo.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

enum class FiltroSupervision(val titulo: String) {
    TODOS("Todos"),
    ENTRADAS("Entradas"),
    SALIDAS("Salidas"),
    DINERO("En dinero"),
    CONSUMO("Consumo interno")
}
