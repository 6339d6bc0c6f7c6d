package com.gartadex.TiendaAppSaaS.feature.producto.domain

/**
 * Repositorio local de productos (espejo offline). No hereda a [ProductoRepository].
 */
interface ProductoSyncRepository {

    /**
     * By default at most 300 results come back, and products that do not control stock are
     * included.
     */
    suspend fun buscarParaSelector(
        query: String,
        limite: Int = 300,
        soloControlaStock: Boolean = false
    ): List<ProductoConPresentacionesLocal>

    /**
     * Returns null when the id is not in the local mirror.
     */
    suspend fun obtenerProductoConPresentaciones(
        id: Long
    ): ProductoConPresentacionesLocal?

    /** URLs de miniatura (thumb) de los productos dados: { idProducto -> url }. */
    suspend fun obtenerUrlsThumb(
        ids: List<Long>
    ): Map<Long, String>

    /** Ids que requieren vencimiento; por defecto ninguno. */
    suspend fun idsQueRequierenVencimiento(ids: List<Long>): Set<Long> = emptySet()

    /** Búsqueda exacta local para barcode (un solo escaneo). */
    suspend fun buscarPorCodigoBarras(
        codigo: String
    ): Pair<ProductoLocal, PresentacionLocal>?

    /**
     * Sincroniza el espejo de productos.
     * @param forceCompleta si true, fuerza una sincronizacion completa.
     * @param limpiarAntes si true, limpia antes de sincronizar.
     * @param onProgress callback (procesados, totalEstimado).
     */
    suspend fun sincronizar(
        forceCompleta: Boolean = false,
        limpiarAntes: Boolean = false,
        onProgress: ((procesados: Int, totalEstimado: Int) -> Unit)? = null
    )

    suspend fun haySincronizacion(): Boolean

    suspend fun contarLocal(): Int
    /**
     * Removes rows from the local mirror only, through this local repository.
     */
    suspend fun eliminarProductosLocal(ids: List<Long>)

}
