/*
 * Lists the purchase sort options, each pairing the value sent to the API with a display label and
 * a DireccionLabels kind matching the value type.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import com.gartadex.TiendaAppSaaS.ui.common.components.filtros.DireccionLabels

// Opciones de ordenamiento de compras.
enum class CompraOrden(val apiValue: String, val label: String, val dir: DireccionLabels) {
    NUMERO("numero", "Número", DireccionLabels.NUMERICO),
    FECHA("fecha", "Fecha del documento", DireccionLabels.FECHA),
    VENCIMIENTO("vencimiento", "Vencimiento", DireccionLabels.FECHA),
    TOTAL("total", "Total", DireccionLabels.NUMERICO),
    SALDO("saldo", "Saldo pendiente", DireccionLabels.NUMERICO),
    /**
     * This is the only option using TEXTO labels.
     */
    ESTADOPAGO("estadopago", "Estado de pago", DireccionLabels.TEXTO)
}
