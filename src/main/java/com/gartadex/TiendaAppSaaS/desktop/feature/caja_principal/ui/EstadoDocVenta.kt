/*
 * Defines the seven values DocumentoVenta.estado can hold, with ordinals in declaration order.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

enum class EstadoDocVenta {
    SIN_TURNO,
    RETENIDA,
    PENDIENTE,
    ENVIANDO,
    BLOQUEADA,
    ERROR,
    SINCRONIZADO
}
