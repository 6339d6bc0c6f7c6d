package com.gartadex.TiendaAppSaaS.feature.empleados.ui

/**
 * Selector del calendario: a qué fecha aplica.
 */
internal enum class FechaEmpleado { NACIMIENTO, INGRESO }
