package com.gartadex.TiendaAppSaaS.core.network.dto

import kotlinx.serialization.Serializable

/**
 * An empty JSON object decodes as an empty page with first, last and empty all true.
 */
@Serializable
data class PageResponse<T>(
    val content: List<T> = emptyList(),
    // Todos los campos tienen default: la deserialización no falla si el JSON omite
    // totalElements/totalPages/number/size.
    val totalElements: Long = 0L,
    val totalPages: Int = 0,
    val number: Int = 0,
    val size: Int = 0,
    val first: Boolean = true,  // ⚠ contrato JSON usa "first"/"last"/"empty" SIN prefijo is
    val last: Boolean = true,
    val empty: Boolean = true
) {
}

/** Transforma el contenido sin tocar la metadata de paginación. */
fun <T, R> PageResponse<T>.mapContent(transform: (T) -> R): PageResponse<R> = PageResponse(
    content = content.map(transform),
    totalElements = totalElements,
    totalPages = totalPages,
    number = number,
    size = size,
    first = first,
    last = last,
    empty = empty,
)
