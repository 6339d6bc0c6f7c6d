package com.gartadex.TiendaAppSaaS.feature.ventas.model

/**
 * Estado de certificación de una venta, tal como llega en
 * [com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse.estadoCertificacion].
 *
 * - [DTE_COMPLETA]  → facturada.
 * - [DTE_PARCIAL]   → factura parcial.
 * - [CONSOLIDADA]   → facturada en lote.
 * - [SIN_CERTIFICAR]→ sin certificar.
 * - [DESCONOCIDO]   → valor no reconocido (fallback).
 */
enum class EstadoCertificacionVenta(val etiqueta: String) {
    SIN_CERTIFICAR("Sin certificar"),
    DTE_COMPLETA("Facturada"),
    DTE_PARCIAL("Factura parcial"),
    CONSOLIDADA("Facturada (lote)"),
    /**
     * Fallback returned by from; it does not count as certificada.
     */
    DESCONOCIDO("");

    /** True para los estados facturados: completa, parcial o consolidada. */
    val certificada: Boolean get() = this == DTE_COMPLETA || this == DTE_PARCIAL || this == CONSOLIDADA

    /**
     * from matches the constant name exactly and case-sensitively, never the etiqueta text; null
     * gives DESCONOCIDO.
     */
    companion object {
        /** Parsea el string por nombre del enum de forma segura (nunca lanza). */
        fun from(raw: String?): EstadoCertificacionVenta =
            entries.firstOrNull { it.name == raw } ?: DESCONOCIDO
    }
}
