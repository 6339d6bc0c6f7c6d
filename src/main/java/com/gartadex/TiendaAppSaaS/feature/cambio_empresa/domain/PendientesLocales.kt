package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain

/**
 * Trabajo local de un usuario en una empresa (ventas + cotizaciones no sincronizadas).
 */
data class PendientesLocales(val ventas: Int = 0, val cotizaciones: Int = 0) {
    /**
     * Example: 3 ventas and 2 cotizaciones give a total of 5.
     */
    val total: Int get() = ventas + cotizaciones
}
