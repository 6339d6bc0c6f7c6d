/*
 * Sealed set of per-product price verdicts for display, so a when over it must handle all four
 * cases.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Veredicto sobre los precios de un producto, para presentación.
 */
sealed interface VeredictoPrecios {
    data class Bien(val nombre: String, val hoyQ: Decimal?) : VeredictoPrecios

    data class BajoCosto(val nombre: String, val pierdeQ: Decimal?) : VeredictoPrecios

    /**
     * Unlike the other variants, both amounts here are non-null.
     */
    data class DejaMenos(val nombre: String, val hoyQ: Decimal, val realQ: Decimal) : VeredictoPrecios

    data object SinPrecios : VeredictoPrecios
}
