/*
 * Four possible states of a permission in the roles UI package.
 */
package com.gartadex.TiendaAppSaaS.feature.roles.ui

enum class EstadoPermiso {
    POR_ROL,
    CONCEDIDO,
    REVOCADO,
    SIN_ACCESO,
}
