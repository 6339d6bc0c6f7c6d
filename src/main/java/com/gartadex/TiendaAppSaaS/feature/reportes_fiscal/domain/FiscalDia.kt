package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import kotlinx.datetime.LocalDate

/** Subtotal del reporte fiscal por día (ventas y compras). */
data class FiscalDia(
    val fecha: LocalDate,
    val documentos: Long,
    val ventas: Decimal,
    val ivaDebito: Decimal,
    val compras: Decimal,
    val ivaCredito: Decimal,
)
