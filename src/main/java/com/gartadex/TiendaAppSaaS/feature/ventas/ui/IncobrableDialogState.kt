/*
 * Starts not submitting with a null error; copy yields new states.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

data class IncobrableDialogState(
    val isSubmitting: Boolean = false,
    val error: String? = null
)
