/*
 * Holds one on/off switch per credential element, as an immutable data value.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.credencial_fisica.domain

/**
 * By default photo, real photo, company name, full name, title and border are on; the rest are
 * off.
 */
data class CamposCredencial(
    val mostrarFoto: Boolean = true,
    val usarFotoReal: Boolean = true,
    val mostrarLogo: Boolean = false,
    val mostrarNombreEmpresa: Boolean = true,
    val mostrarNombreCompleto: Boolean = true,
    val mostrarCargo: Boolean = true,
    val mostrarDepartamento: Boolean = false,
    val mostrarRol: Boolean = false,
    val mostrarCodigo: Boolean = false,
    val mostrarTextoLibre: Boolean = false,
    val mostrarBorde: Boolean = true
)
