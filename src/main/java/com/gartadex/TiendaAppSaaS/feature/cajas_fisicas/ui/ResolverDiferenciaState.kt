/*
 * Immutable form values for resolving a difference; it starts empty, with no error and not
 * submitting.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

data class ResolverDiferenciaState(
    val nuevoEstado: String = "",
    val justificacion: String = "",
    val error: String? = null,
    val isSubmitting: Boolean = false,
)
