/*
 * Holds one product's current stock, minimum stock and faltan amount as Decimal values; the
 * category name and thumbnail URL may be null.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.domain

import com.gartadex.TiendaAppSaaS.core.util.Decimal

data class BajoMinimoItem(
    val productoId: Long,
    val nombre: String,
    val categoriaNombre: String?,
    val stockActual: Decimal,
    val stockMinimo: Decimal,
    val faltan: Decimal,
    val urlThumbnail: String?,
)
