/*
 * Selects which field, client or date, quotation filtering applies to.
 */
package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

enum class CotizacionFiltroCampo {
    CLIENTE,
    FECHA
}
