/*
 * Pairs a period length in days with utilidadPeriodoQ as a Decimal.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.ui

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class FichaContexto(
    val diasPeriodo: Long,
    val utilidadPeriodoQ: Decimal,
)
