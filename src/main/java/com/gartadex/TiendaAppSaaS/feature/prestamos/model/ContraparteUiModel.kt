/*
 * A counterparty prepared for display: its kind, id, name and optional secondary line.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.model

data class ContraparteUiModel(
    val tipo: ContraparteTipo,
    val id: Long,
    val nombre: String,
    val subtitulo: String? = null
)
