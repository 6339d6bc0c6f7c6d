/*
 * Request body carrying a credential template's name, millimetre width and height, and layout
 * design.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.remote

import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import kotlinx.serialization.Serializable

/**
 * Compiles only because CredencialLayout is itself serializable.
 */
@Serializable
data class GuardarPlantillaCredencialRequest(
    val nombre: String,
    val anchoMm: Double,
    val altoMm: Double,
    val diseno: CredencialLayout
)
