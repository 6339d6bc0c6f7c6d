/*
 * Holds one active session decoded from a remote response, with its device, network, location and
 * timing details, plus a flag for the current session.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Every property has a default, so kotlinx.serialization can decode objects that omit any key;
 * only sessionUuid and esActual are non-null, and timestamps stay unparsed strings.
 */
@Serializable
data class SesionActivaResponse(
  val sessionUuid: String   = "",
  val deviceName: String?   = null,
  val deviceType: String?   = null,
  val os: String?           = null,
  val browser: String?      = null,
  val ipAddress: String?    = null,
  val locationCity: String? = null,
  val locationCountry: String? = null,
  val lastRequest: String?  = null,
  val createdAt: String?    = null,
  val esActual: Boolean     = false
)
