/*
 * Holds one session-history entry decoded with kotlinx.serialization, with device, network,
 * location, timestamps and revocation, lock and suspicion flags.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so a payload missing any key still decodes, and the nullable flags
 * can tell an absent value from false.
 */
@Serializable
data class SesionHistorialResponse(
    val sessionUuid: String = "",
    val deviceName: String? = null,
    val deviceType: String? = null,
    val os: String? = null,
    val browser: String? = null,
    val ipAddress: String? = null,
    val locationCity: String? = null,
    val locationCountry: String? = null,
    val createdAt: String? = null,
    val expiresAt: String? = null,
    val revoked: Boolean? = null,
    val locked: Boolean? = null,
    val suspicious: Boolean? = null,
    val motivoCierre: String? = null
)
