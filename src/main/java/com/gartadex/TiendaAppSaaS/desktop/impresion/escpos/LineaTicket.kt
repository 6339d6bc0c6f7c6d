package com.gartadex.TiendaAppSaaS.desktop.impresion.escpos

import java.math.BigDecimal

/**
 * Una línea del ticket (ítem de venta o recepción).
 *
 * Los campos de combo son nulos en las líneas que no pertenecen a un combo.
 */
data class LineaTicket(
    val id: Long,
    val productoId: Long,
    val nombreProducto: String,
    val nombreTicket: String?,
    val codigoInterno: String?,
    val presentacionNombre: String?,
    val unidadMedidaAbreviatura: String?,
    val cantidadPresentacion: BigDecimal?,
    val cantidad: BigDecimal,
    val precioLista: BigDecimal?,
    /** precio final por unidad */
    val precioUnitario: BigDecimal,
    val descuento: BigDecimal?,
    val subtotal: BigDecimal,
    val comentario: String?,
    val orden: Int?,

    // ── Combos ─────────────────────────────────────────────────────────────
    val comboUid: String?,
    val comboNombre: String?,
    /** Cuántas unidades del combo se vendieron (no la cantidad resultante). */
    val comboCantidad: BigDecimal?,
    val comboTipo: String?,
    /** Desglose de presentaciones para combos surtido. */
    val desgloseSurtido: List<LineaTicket>? = null,
    val comboId: Long? = null,
)
