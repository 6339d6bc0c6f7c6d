/*
 * Metadata editing form state; text fields start empty, error null, not submitting.
 */
package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

data class EditarMetadatosState(
    val motivoTraslado: String = "",
    val referenciaExterna: String = "",
    val observacion: String = "",
    val error: String? = null,
    val isSubmitting: Boolean = false
)
