package com.gartadex.TiendaAppSaaS.feature.fel_activacion.domain

/**
 * Only regimenFiscal may be null; frases may be an empty list.
 */
data class FiscalEmisor(
    val nit: String,
    val nombre: String,
    val nombreComercial: String,
    val afiliacionIva: String,
    val regimenFiscal: String?,
    val direccion: String,
    val codigoPostal: String,
    val municipio: String,
    val departamento: String,
    val pais: String,
    val frases: List<FraseFel>,
)
