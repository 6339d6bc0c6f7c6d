/*
 * Carries a profile record decoded by kotlinx.serialization, covering contact, fiscal, plan-limit
 * and schedule fields, with dates and times kept as raw strings.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.response

import kotlinx.serialization.Serializable

/**
 * Only id has no default, so decoding fails when it is missing. Every other property may be absent
 * from the input and then stays null, so callers must handle null for each of them, including the
 * Boolean flags and horarioDias.
 */
@Serializable
data class EmpresaPerfilResponse(
    val id: Long,
    val nombreComercial: String? = null,
    val nit: String? = null,
    val nombreFiscal: String? = null,
    val direccionFiscal: String? = null,
    val telefonoContacto: String? = null,
    val correoContacto: String? = null,
    val regimenFiscal: String? = null,
    val idioma: String? = null,
    val zonaHoraria: String? = null,
    val usaFEL: Boolean? = null,
    val codigoUnico: String? = null,
    val codigoReferido: String? = null,
    val urlLogo: String? = null,
    val urlImagenEmpresa: String? = null,
    val planActual: Long? = null,
    val limiteUsuarios: Long? = null,
    val limiteCajas: Long? = null,
    val limiteBodegas: Long? = null,
    val fechaInicioPlan: String? = null,
    val fechaFinPlan: String? = null,
    val renovacionAutomatica: Boolean? = null,
    val colorSeed: String? = null,
    val horarioRestringido: Boolean? = null,
    val horarioInicio1: String? = null,
    val horarioFin1: String? = null,
    val horarioInicio2: String? = null,
    val horarioFin2: String? = null,
    val horarioDias: List<Int>? = null,
    val horarioToleranciaMin: Int? = null,
    val horarioGraciaCajaMin: Int? = null,
    val estado: Boolean? = null
)
