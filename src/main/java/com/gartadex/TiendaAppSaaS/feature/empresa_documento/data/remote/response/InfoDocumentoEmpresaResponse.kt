package com.gartadex.TiendaAppSaaS.feature.empresa_documento.data.remote.response

import kotlinx.serialization.Serializable

// ─── Response ─────────────────────────────────────────────────────────────────

@Serializable
data class InfoDocumentoEmpresaResponse(
    val nombreComercial: String = "",
    val nit: String? = null,
    val nombreFiscal: String? = null,
    val direccionFiscal: String? = null,
    val telefonoContacto: String? = null,
    val correoContacto: String? = null,
    val urlLogo: String? = null,
    val regimenFiscal: String? = null,
    val zonaHoraria: String? = null,
    val usaFEL: Boolean = false,
    val colorSeed: String? = null,
)
