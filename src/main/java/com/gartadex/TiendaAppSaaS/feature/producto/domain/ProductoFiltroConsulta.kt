/*
 * Groups optional criteria for querying products; every field defaults to null, so callers set
 * only the ones they need.
 */
package com.gartadex.TiendaAppSaaS.feature.producto.domain

/**
 * The sort field and direction are plain strings that are not checked here.
 */
data class ProductoFiltroConsulta(
    val q: String? = null,
    val estado: Boolean? = null,
    val departamentoId: Long? = null,
    val categoriaId: Long? = null,
    val conStock: Boolean? = null,
    val soloNuevos: Boolean? = null,
    val orden: String? = null,
    val direccion: String? = null
)
