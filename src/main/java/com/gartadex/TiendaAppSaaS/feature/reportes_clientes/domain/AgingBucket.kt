/*
 * Holds one aging range of receivables: its label, amount owed and client count.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class AgingBucket(
    val rango: String,
    val monto: Decimal,
    val clientes: Long,
)
