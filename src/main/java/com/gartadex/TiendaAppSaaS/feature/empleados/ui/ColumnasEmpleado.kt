/*
 * Holds a compacta flag and fixed float values for six employee columns.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

class ColumnasEmpleado(val compacta: Boolean) {
    val nombre       = 2.5f
    val codigo       = 1.0f
    val cargo        = 1.3f
    val departamento = 1.2f
    val tipo         = 1.0f
    val estado       = 1.1f
}
