/*
 * Classifies home alerts, each with a display label and a severity level from NivelAlertaInicio.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

enum class TipoAlertaInicio(val etiqueta: String, val nivel: NivelAlertaInicio) {
    /**
     * Two entries map to PERDIDA and three to RIESGO.
     */
    BAJO_COSTO("Bajo costo", NivelAlertaInicio.PERDIDA),
    SIN_COSTO("Sin costo", NivelAlertaInicio.PERDIDA),
    POR_VENCER("Por vencer", NivelAlertaInicio.RIESGO),
    COSTO_DUDOSO("Costo dudoso", NivelAlertaInicio.RIESGO),
    PRECIO_SIN_AJUSTAR("Precio sin ajustar", NivelAlertaInicio.RIESGO),
}
