/*
 * Sort choices for the sales list, each pairing the value sent to the API with a display label.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import com.gartadex.TiendaAppSaaS.ui.common.components.filtros.DireccionLabels

/**
 * dir picks the DireccionLabels entry for this field; several fields share NUMERICO or TEXTO.
 */
enum class VentaOrden(val apiValue: String, val label: String, val dir: DireccionLabels) {
    FECHA("fecha", "Fecha de venta", DireccionLabels.FECHA),
    NUMERO("numero", "Número", DireccionLabels.NUMERICO),
    TOTAL("total", "Total", DireccionLabels.NUMERICO),
    ESTADO("estado", "Estado de venta", DireccionLabels.TEXTO),
    ESTADOPAGO("estadopago", "Estado de pago", DireccionLabels.TEXTO),
}
