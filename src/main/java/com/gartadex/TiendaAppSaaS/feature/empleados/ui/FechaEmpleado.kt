package com.gartadex.TiendaAppSaaS.feature.empleados.ui

/**
 * Selector del calendario: a qué fecha aplica.
 */
private enum class FechaEmpleado { NACIMIENTO, INGRESO }
