/*
 * Modes carrying a depth: NONE 0, DETALLE 1, and CREAR, EDITAR, CREDITO 2.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.model

enum class ClientePanelMode(val depth: Int) {
    NONE(0),
    DETALLE(1),
    CREAR(2),
    EDITAR(2),
    CREDITO(2)
}
