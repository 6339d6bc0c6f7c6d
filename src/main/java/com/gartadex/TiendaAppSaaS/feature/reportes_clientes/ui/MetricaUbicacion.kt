package com.gartadex.TiendaAppSaaS.feature.reportes_clientes.ui

// Métrica mostrada por ubicación: número de clientes o ventas.
enum class MetricaUbicacion(val label: String) {
    /**
     * Unlike EstadoDeudor, this carries only a label and no backend query value.
     */
    CLIENTES("Clientes"),
    VENTAS("Ventas"),
}
