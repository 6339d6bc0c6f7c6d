package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Etiqueta y descripción visual de un rol de impresora (principal / secundaria). */
enum class RolImpresora(val label: String, val titulo: String, val descripcion: String) {
    /**
     * label is the short name, titulo the heading; descripcion tells users where the printer sits.
     */
    PRINCIPAL(
        label = "Principal",
        titulo = "Impresora principal",
        descripcion = "En la sala de ventas. Imprime tickets y reportes."
    ),
    SECUNDARIA(
        label = "Secundaria",
        titulo = "Impresora secundaria",
        descripcion = "En bodega. Tickets, reportes o inventario; copia interna."
    )
}
