package com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.request

import kotlinx.serialization.Serializable

/**
 * Cuerpo de `PUT empresa/perfil`. Un campo nulo no cambia; los `limpiar*` borran el valor guardado.
 */
@Serializable
data class ActualizarEmpresaRequest(
    val nombreComercial: String? = null,
    val nit: String? = null,
    val nombreFiscal: String? = null,
    val direccionFiscal: String? = null,
    val telefonoContacto: String? = null,
    val correoContacto: String? = null,
    val limpiarNit: Boolean = false,
    val limpiarNombreFiscal: Boolean = false,
    val limpiarDireccionFiscal: Boolean = false,
    val limpiarTelefono: Boolean = false,
    val limpiarCorreo: Boolean = false,
    val regimenFiscal: String? = null,
    val limpiarRegimen: Boolean = false,
    val idioma: String? = null,
    val zonaHoraria: String? = null,
    val colorSeed: String? = null,
    val limpiarColor: Boolean = false,
    val horarioRestringido: Boolean? = null,
    val horarioInicio1: String? = null,
    val horarioFin1: String? = null,
    val horarioInicio2: String? = null,
    val horarioFin2: String? = null,
    val limpiarFranja2: Boolean = false,
    val horarioDias: List<Int>? = null,
    val horarioToleranciaMin: Int? = null,
    val horarioGraciaCajaMin: Int? = null
)
