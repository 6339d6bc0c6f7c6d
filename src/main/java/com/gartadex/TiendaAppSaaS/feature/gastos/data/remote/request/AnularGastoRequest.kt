/*
 * Wraps one motivoAnulacion string as a kotlinx-serializable request body.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.data.remote.request

import kotlinx.serialization.Serializable

/**
 * kotlinx.serialization generates the encoder only for annotated classes.
 */
@Serializable
data class AnularGastoRequest(val motivoAnulacion: String)
