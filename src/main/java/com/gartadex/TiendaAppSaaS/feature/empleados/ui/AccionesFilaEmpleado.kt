/*
 * Two flags, editar and darAcceso, for the actions on one employee row.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

data class AccionesFilaEmpleado(
    val editar:     Boolean,
    val darAcceso:  Boolean
)
