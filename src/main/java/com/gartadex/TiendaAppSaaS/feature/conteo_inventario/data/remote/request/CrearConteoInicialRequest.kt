/*
 * Serializable request body for creating an initial count, with optional assignee, note and device
 * fields.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Every field defaults to null, so the request can be built with no arguments.
 */
@Serializable
data class CrearConteoInicialRequest(val asignadoA: Long? = null,
                                     val observacion: String? = null,
                                     val dispositivo: String? = null)
