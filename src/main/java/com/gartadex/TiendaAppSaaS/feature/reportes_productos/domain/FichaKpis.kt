/*
 * Bundles five non-null Decimal figures in a data class, so two results compare by content.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class FichaKpis(
    val vendidosUnidadesBase: Decimal,
    val ventasQ: Decimal,
    val costoQ: Decimal,
    val margenPct: Decimal,
    val utilidadQ: Decimal
)
