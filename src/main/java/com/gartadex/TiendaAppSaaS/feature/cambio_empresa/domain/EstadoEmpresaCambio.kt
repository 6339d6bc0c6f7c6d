/*
 * Lists the four states a company can have in the switch list; EmpresaCambio.seleccionable counts
 * LISTA and PIDE_CONTRASENA as selectable.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain

enum class EstadoEmpresaCambio { ACTUAL, LISTA, PIDE_CONTRASENA, SIN_ACCESO }
