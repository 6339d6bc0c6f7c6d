/*
 * Suggestion row whose id and full name are always present, while business name, NIT and phone may
 * be null.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

data class ClienteSugerenciaUiModel(
    val id: Long,
    val nombreCompleto: String,
    val nombreNegocio: String?,
    val nit: String?,
    val telefono: String?,
)
