/*
 * Defines two view choices, each paired with a fixed text label.
 */
package com.gartadex.TiendaAppSaaS.feature.inventario.ui

enum class VistaInventario(val label: String) {
    EXISTENCIAS("Existencias"),
    VENCIMIENTOS("Vencimientos"),
}
