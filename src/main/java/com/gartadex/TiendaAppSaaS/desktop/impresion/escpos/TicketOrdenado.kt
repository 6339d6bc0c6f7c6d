package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

/**
 * Resultado del ordenamiento para despacho: las líneas ya ordenadas y el conjunto de índices donde
 * imprimir el separador de grupo (antes de esa línea).
 */
data class TicketOrdenado(
    val lineas: List<LineaTicket>,
    val separaciones: Set<Int>,
)
