/*
 * Defines three fixed DTE environment constants for use as enum values.
 */
package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

/**
 * Ambiente del DTE.
 */
enum class AmbienteFel {
    PRODUCCION,
    PRUEBAS,
    DESCONOCIDO
}
