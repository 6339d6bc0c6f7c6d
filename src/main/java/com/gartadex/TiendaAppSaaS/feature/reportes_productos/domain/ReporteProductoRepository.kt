package com.gartadex.TiendaAppSaaS.feature.reportes_productos.domain

/**
 * Contrato del repositorio de reportes de productos.
 */
interface ReporteProductoRepository {
    /**
     * Panel completo de productos para el rango [desde, hasta].
     * Incluye KPIs, scatter, más vendidos y top de utilidad.
     */
    suspend fun panel(desde: String, hasta: String): ProductoPanel

    /**
     * Ficha individual de un producto para el rango dado.
     */
    suspend fun ficha(productoId: Long, desde: String, hasta: String): ProductoFicha

    /**
     * Productos con precio de venta sin ajustar.
     */
    suspend fun preciosSinAjustar(): PreciosSinAjustar

    /**
     * Productos sin rotación en el período.
     */
    suspend fun sinRotar(desde: String, hasta: String): SinRotar

    /**
     * Ventas registradas por debajo del costo del producto.
     */
    suspend fun ventasBajoCosto(desde: String, hasta: String): VentasBajoCosto

    /**
     * Productos con costo de referencia sospechoso.
     */
    suspend fun costoReferenciaSospechoso(desde: String, hasta: String): CostoReferenciaSospechoso

    /**
     * Ventas registradas sin costo.
     */
    suspend fun ventasSinCosto(desde: String, hasta: String): VentasSinCosto

    /**
     * Genera el PDF de alertas de ventas bajo costo para el rango dado.
     */
    suspend fun exportarVentasBajoCostoPdf(desde: String, hasta: String): ByteArray

    /**
     * Genera el PDF de precios sin ajustar.
     */
    suspend fun exportarPreciosSinAjustarPdf(): ByteArray

    /**
     * Genera el PDF del listado de productos sin rotación.
     */
    suspend fun exportarSinRotarPdf(desde: String, hasta: String): ByteArray

    /**
     * Genera el PDF del listado de costos de referencia potencialmente erróneos.
     */
    suspend fun exportarCostoReferenciaSospechosoPdf(desde: String, hasta: String): ByteArray

    /**
     * Genera el PDF del listado de ventas sin costo para el rango dado.
     */
    suspend fun exportarVentasSinCostoPdf(desde: String, hasta: String): ByteArray
}
