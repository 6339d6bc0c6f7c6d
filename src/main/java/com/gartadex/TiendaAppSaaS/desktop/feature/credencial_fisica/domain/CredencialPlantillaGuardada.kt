package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

/**
 * Un diseño de credencial guardado: [layout] es su contenido y [dimensionCm] su tamaño.
 */
data class CredencialPlantillaGuardada(
    val id: Long,
    val uuid: String,
    val nombre: String,
    val dimensionCm: String,
    val layout: CredencialLayout,
)
