/*
 * Serializable request body with three optional text fields describing a transfer, each null when
 * not supplied.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.data.remote.request

import kotlinx.serialization.Serializable

@Serializable
data class EditarMetadatosTransferenciaRequest(
    val observacion: String? = null,
    val referenciaExterna: String? = null,
    val motivoTraslado: String? = null
)
