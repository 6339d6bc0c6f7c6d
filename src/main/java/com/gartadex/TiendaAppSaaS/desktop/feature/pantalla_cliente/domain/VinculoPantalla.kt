package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

/**
 * Datos de una pantalla ya vinculada.
 */
data class VinculoPantalla(
    val pantallaUuid: String,
    val nombre: String,
    val tipo: String,
    val tokenHash: String,
    val vinculadaEn: Long,
)
