package com.gartadex.TiendaAppSaaS.feature.avisos.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Decoding fails on any missing field except fechaExpira, which defaults to null.
 */
@Serializable
data class CrearAvisoRequest(
    val texto: String,
    val color: String,
    val visibilidad: String,
    val esTarea: Boolean,
    val fechaExpira: String? = null  // ← nullable, se omite si no tiene fecha
)
