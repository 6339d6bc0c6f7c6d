package com.gartadex.TiendaAppSaaS.feature.cotizacion.ui

import com.gartadex.TiendaAppSaaS.ui.common.components.filtros.DireccionLabels

// Columnas ordenables: valor para la API, etiqueta visible y textos de dirección.
enum class CotizacionOrden(val apiValue: String, val label: String, val dir: DireccionLabels) {
    /**
     * The apiValue strings are separate from the enum names and labels, so renaming either leaves
     * them unchanged.
     */
    EMISION("emision", "Fecha de emisión", DireccionLabels.FECHA),
    VENCIMIENTO("vencimiento", "Vencimiento", DireccionLabels.FECHA),
    NUMERO("numero", "Número", DireccionLabels.NUMERICO),
    TOTAL("total", "Total", DireccionLabels.NUMERICO),
    ESTADO("estado", "Estado", DireccionLabels.TEXTO)
}
