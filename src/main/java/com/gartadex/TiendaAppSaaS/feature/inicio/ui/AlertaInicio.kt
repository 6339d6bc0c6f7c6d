/*
 * Immutable value for one alert tied to a product id, holding display text, an optional value and
 * image, and detail tables.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

/**
 * Only the first five fields must be passed; the quetzal pairs default to null rather than an
 * empty list.
 */
data class AlertaInicio(
    val tipo: TipoAlertaInicio,
    val productoId: Long,
    val nombre: String,
    val categoria: String?,
    val descripcion: String,
    val lineas: List<String> = emptyList(),
    val valor: String? = null,
    val etiquetaValor: String? = null,
    val urlImagen: String? = null,
    val pares: List<Pair<String, String>> = emptyList(),
    val detalle: TablaDetalle? = null,
    val paresQuetzales: List<Pair<String, String>>? = null,
    val detalleQuetzales: TablaDetalle? = null,
)
