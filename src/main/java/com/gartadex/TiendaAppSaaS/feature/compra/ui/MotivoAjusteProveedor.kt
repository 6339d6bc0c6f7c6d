package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * Motivo del ajuste hecho por el proveedor. [deEstaCompra] indica si el motivo
 * corresponde a esta compra.
 */
enum class MotivoAjusteProveedor(val label: String, val deEstaCompra: Boolean) {
    /**
     * Only FALTANTE, DANADO and BONIFICACION_INCOMPLETA are marked as belonging to this purchase.
     */
    CAMBIOS("Cambios", false),
    FALTANTE("Faltante", true),
    DANADO("Dañado", true),
    BONIFICACION_INCOMPLETA("Bonificación incompleta", true),
    REBAJA("Rebaja de precio", false),
    OTRO("Otro", false),
}
