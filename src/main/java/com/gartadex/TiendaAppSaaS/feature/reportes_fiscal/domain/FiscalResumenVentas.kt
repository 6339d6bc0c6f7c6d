package com.gartadex.TiendaAppSaaS.feature.reportes_fiscal.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/** Totales de ventas de un período: cantidad de documentos, facturado e IVA débito. */
data class FiscalResumenVentas(
    val documentos: Long,
    val facturado: Decimal,
    val ivaDebito: Decimal,
    /** Afiliación al IVA; por defecto, régimen general. */
    val afiliacion: AfiliacionIva = AfiliacionIva.GENERAL,
) {
    /**
     * Zero documents and amounts; afiliacion is not passed, so it keeps the GENERAL default.
     */
    companion object {
        fun vacio() = FiscalResumenVentas(0, Decimal.ZERO, Decimal.ZERO)
    }
}
