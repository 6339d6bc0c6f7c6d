package com.gartadex.TiendaAppSaaS.feature.combo.ui

/**
 * Una figura del formulario (un producto dentro de un combo). [productoId] es el
 * id del producto; [presentacionId] el id de la presentación a usar.
 */
data class FiguraForm(
    val productoId: Long,
    val presentacionId: Long,
    val nombreProducto: String,
    val nombrePresentacion: String?,
    val unidadMedidaId: Long? = null,
    val coincideServer: Boolean? = null,
    val precioReferencia: Double = 0.0,
    val urlThumbnail: String? = null,
    /** Cantidad sugerida para la figura (0 por defecto). */
    val cantidadDefault: Double = 0.0,
)
