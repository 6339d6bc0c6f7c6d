package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/**
 * Pesos relativos de las columnas de la tabla de préstamos.
 */
private class ColumnasPrestamo(val compacta: Boolean) {
    /**
     * Each weight is scaled by 4, e.g. numero 1.6 and limite 1.0.
     */
    val numero = .4f * 4f
    val contraparte = .55f * 4f
    val direccion = .275f * 4f
    val monto = .275f * 4f
    val pagado = .30f * 4f
    val saldo = .30f * 4f
    val estado = .30f * 4f
    val limite = .25f * 4f
}
