/*
 * Defines the five modes an employee panel can take, NONE included.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.model

enum class EmpleadoPanelMode { NONE, DETALLE, CREAR, EDITAR, ACCESO }
