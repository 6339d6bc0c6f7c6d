package com.gartadex.TiendaAppSaaS.feature.inicio.ui

/** Columnas + filas de una tabla. */
data class TablaDetalle(
    val titulo: String,
    val columnas: List<String>,
    val columnasNumericas: Set<Int>,
    val filas: List<List<String>>,
)
