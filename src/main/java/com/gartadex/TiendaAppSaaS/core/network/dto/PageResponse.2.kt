package com.gartadex.TiendaAppSaaS.core.network.dto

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
