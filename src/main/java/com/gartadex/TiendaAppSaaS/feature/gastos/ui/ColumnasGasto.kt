/*
 * Holds one fixed Float per expense column, all assigned once in init.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

internal class ColumnasGasto(val compacta: Boolean) {
    val codigo: Float
    val descripcion: Float
    val cuenta: Float
    val monto: Float
    val fecha: Float
    val estado: Float

    /**
     * The six values total 7.5; descripcion is largest at 2.0 and estado smallest at 0.8.
     */
    init {
        codigo = 1.2f
        descripcion = 2.0f
        cuenta = 1.5f
        monto = 1.0f
        fecha = 1.0f
        estado = 0.8f
    }
}
