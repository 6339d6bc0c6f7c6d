/*
 * Three tab constants, each paired with a label string in titulo.
 */
package com.gartadex.TiendaAppSaaS.feature.supervision_turno.domain

enum class TabSupervision(val titulo: String) {
    MOVIMIENTOS("Movimientos"),
    GASTOS("Gastos"),
    COMPRAS("Compras")
}
