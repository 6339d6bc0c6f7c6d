/*
 * Lists the review filter options, each carrying its Spanish display label.
 */
package com.gartadex.TiendaAppSaaS.feature.producto_importacion.ui

enum class FiltroRevision(
    val titulo: String,
) {
    TODAS(titulo = "Todas"),
    ERROR(titulo = "Con error"),
    AVISO(titulo = "Con aviso"),
    EXCLUIDAS(titulo = "Excluidas"),
}
