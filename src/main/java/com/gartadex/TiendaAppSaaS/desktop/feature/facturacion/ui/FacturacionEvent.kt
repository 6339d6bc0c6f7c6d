package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui

/**
 * Resultado de un escaneo de código de barras durante la facturación.
 */
sealed class FacturacionEvent {
    /**
     * Only this case counts as success for the scan tone; the other cases sound as failures.
     */
    data class BarcodeEncontrado(val nombre: String) : FacturacionEvent()
    data object BarcodeNoEncontrado : FacturacionEvent()
    /** El producto existe pero no se puede vender; [motivo] explica por qué, si se conoce. */
    data class BarcodeBloqueado(val nombre: String, val motivo: String?) : FacturacionEvent()
}
