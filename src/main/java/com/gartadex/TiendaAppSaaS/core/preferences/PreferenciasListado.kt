package com.gartadex.TiendaAppSaaS.core.preferences

/**
 * Preferencias de los listados de la app: tamaño de página de cada listado paginado
 * y vistas de Productos y Presentaciones.
 */
interface PreferenciasListado {

    /** Tamaño de página a usar al pedir la primera página de [listado]. */
    fun tamanoPagina(listado: ListadoPaginado): Int

    /** Persiste el nuevo tamaño de página de [listado]. */
    suspend fun guardarTamanoPagina(listado: ListadoPaginado, tamano: Int)

    /** Si se muestran los costos de los productos. Default `true`. */
    fun costosProductosVisibles(): Boolean = true

    /** Persiste la visibilidad de los costos de los productos. */
    suspend fun guardarCostosProductosVisibles(visibles: Boolean) {}

    /** Vista del catálogo de Productos. Default "LIST". */
    fun vistaProductos(): String = "LIST"

    /** Persiste la vista preferida del catálogo de Productos. */
    suspend fun guardarVistaProductos(vista: String) {}

    /** Vista persistida de Presentaciones. Default "VENTA". */
    fun vistaPresentaciones(): String = "VENTA"

    /** Orden persistido de Presentaciones (ver [vistaPresentaciones]). Default "NINGUNO". */
    fun ordenPresentaciones(): String = "NINGUNO"

    /** Persiste la vista y el orden de Presentaciones. */
    suspend fun guardarVistaPresentaciones(vista: String, orden: String) {}
}
