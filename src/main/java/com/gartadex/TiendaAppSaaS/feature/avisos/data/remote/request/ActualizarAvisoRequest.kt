/*
 * Holds the fields sent to update an aviso, each one nullable and null by default.
 */
package com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the serializer, using these property names as the keys.
 */
@Serializable
data class ActualizarAvisoRequest(
  val texto: String? = null,
  val color: String? = null,
  val visibilidad: String? = null,
  val esTarea: Boolean? = null,
  val fechaExpira: String? = null,
)
