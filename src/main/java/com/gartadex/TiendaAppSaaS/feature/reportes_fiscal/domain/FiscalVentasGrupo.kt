/*
 * Pairs a group key with a count and a monetary amount.
 */
package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class FiscalVentasGrupo(val clave: String, val cantidad: Long, val monto: Decimal)
