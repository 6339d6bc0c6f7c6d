/*
 * Six client sections, each with a title, a subtitle and a disponible flag.
 */
package com.gartadex.TiendaAppSaaS.feature.cliente.model

enum class ClienteSection(
    val titulo: String,
    val subtitulo: String,
    val disponible: Boolean
) {
    VENTAS("Historial de ventas", "Ventas y estados de pago", true),
    COTIZACIONES("Cotizaciones", "Cotizaciones del cliente", true),
    ESTADO_CUENTA("Estado de cuenta", "Saldos y cuentas por cobrar", true),
    /**
     * disponible is false from here on, so only the first three sections are true.
     */
    METRICAS("Métricas", "Estadísticas de compra y comportamiento", false),
    PRODUCTOS("Productos más comprados", "Top de productos del cliente", false),
    DOCUMENTOS("Documentos y archivos", "Adjuntos asociados al cliente", false)
}
