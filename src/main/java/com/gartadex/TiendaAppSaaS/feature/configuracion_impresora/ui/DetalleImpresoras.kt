/*
 * Lists two printer categories, each carrying its own text label.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

enum class DetalleImpresoras(val label: String) {
    TICKET("Ticket"),
    ETIQUETAS("Etiquetas")
}
