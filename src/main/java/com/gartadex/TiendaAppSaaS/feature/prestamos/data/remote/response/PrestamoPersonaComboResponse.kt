/*
 * Deserialized person with id and optional phone; a missing nombre becomes empty and a missing
 * telefono null.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.data.remote.response

import kotlinx.serialization.Serializable

@Serializable
data class PrestamoPersonaComboResponse(val id: Long, val nombre: String = "", val telefono: String? = null)
