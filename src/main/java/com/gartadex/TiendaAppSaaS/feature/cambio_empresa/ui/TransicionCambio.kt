package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

/**
 * Transición de branding por un cambio de empresa, con la semilla de color de la empresa entrante
 * ([colorSeed]) y si está [activada].
 */
data class TransicionCambio(
    val colorSeed: String?,
    val activada: Boolean = false,
)
