package com.gartadex.TiendaAppSaaS.feature.dashboard.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

/**
 * Snapshot de "lo que tenés hoy": liquidez + cartera por cobrar + deudas con
 * proveedores + préstamos por cobrar y por pagar. Independiente del rango
 * seleccionado: siempre refleja la foto a la fecha de consulta.
 */
data class PosicionFinanciera(
    val efectivoBancos: Decimal,
    val porCobrarClientes: Decimal,
    val prestamosPorCobrar: Decimal,
    val totalActivo: Decimal,
    val porPagarProveedores: Decimal,
    val prestamosPorPagar: Decimal,
    val totalPasivo: Decimal,
    val posicionNeta: Decimal,
    val clientesPorCobrar: Long,
    val comprasPorPagar: Long,
    val prestamosCobrarConteo: Long,
    val prestamosPagarConteo: Long
) {
    companion object {
        /**
         * All amounts and counts are zero. Totals and posicionNeta are stored as given; this class
         * never recomputes or checks them against their parts.
         */
        fun vacia(): PosicionFinanciera = PosicionFinanciera(
            efectivoBancos = Decimal.ZERO,
            porCobrarClientes = Decimal.ZERO,
            prestamosPorCobrar = Decimal.ZERO,
            totalActivo = Decimal.ZERO,
            porPagarProveedores = Decimal.ZERO,
            prestamosPorPagar = Decimal.ZERO,
            totalPasivo = Decimal.ZERO,
            posicionNeta = Decimal.ZERO,
            clientesPorCobrar = 0,
            comprasPorPagar = 0,
            prestamosCobrarConteo = 0,
            prestamosPagarConteo = 0
        )
    }
}
