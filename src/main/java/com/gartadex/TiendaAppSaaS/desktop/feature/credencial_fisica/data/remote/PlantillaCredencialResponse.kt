/*
 * Holds a credential template decoded with kotlinx.serialization; every field defaults to null, so
 * keys missing from the payload still decode.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.data.remote

import com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain.CredencialLayout
import kotlinx.serialization.Serializable

@Serializable
data class PlantillaCredencialResponse(
    val uuid: String? = null,
    val nombre: String? = null,
    val anchoMm: Double? = null,
    val altoMm: Double? = null,
    val diseno: CredencialLayout? = null
)
