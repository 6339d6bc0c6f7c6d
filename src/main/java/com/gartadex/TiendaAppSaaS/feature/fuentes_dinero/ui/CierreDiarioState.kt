/*
 * Immutable state for the daily close screen: the last CierreFuenteDiarioResponse, loading and
 * submitting flags, a confirmation step and an error message.
 */
package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

import com.gartadex.TiendaAppSaaS.feature.movimiento_fuente.data.remote.response.CierreFuenteDiarioResponse

data class CierreDiarioState(
    val ultimoCierre: CierreFuenteDiarioResponse? = null,
    val isLoading: Boolean = false,
    val confirmar: Boolean = false,
    val isSubmitting: Boolean = false,
    val error: String? = null
)
