/*
 * Holds the customer display protocol constants and the JSON codec that every message uses.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pantalla_cliente.domain

import kotlinx.serialization.json.Json

const val PANTALLA_PROTOCOLO_V = 1
const val PANTALLA_RUTA_WS = "/pantalla/v1"
const val PANTALLA_RUTA_IMG = "/pantalla/v1/img"

const val PANTALLA_PUERTO = 8765

const val PANTALLA_SERVICIO_MDNS = "_kobuxpantalla._tcp"

/**
 * Skips unknown keys and replaces nulls or unknown enum values with defaults; on encode, defaults
 * are written and null fields are left out.
 */
val pantallaJson = Json {
    ignoreUnknownKeys = true
    encodeDefaults = true
    explicitNulls = false
    coerceInputValues = true
}
