/*
 * Holds one company as shown when switching companies: its identity, roles, branding fields and a
 * state that decides whether it can be picked.
 */
package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain

data class EmpresaCambio(
    val empresaId: Long,
    val nombre: String,
    val codigoUnico: String?,
    val roles: List<String>,
    val colorSeed: String?,
    val urlLogo: String?,
    val estado: EstadoEmpresaCambio,
    val motivoSinAcceso: String? = null,
    val usuarioEmpresaId: Long? = null,
) {
    /**
     * True for LISTA and PIDE_CONTRASENA only; ACTUAL and SIN_ACCESO yield false.
     */
    val seleccionable: Boolean get() = estado == EstadoEmpresaCambio.LISTA ||
        estado == EstadoEmpresaCambio.PIDE_CONTRASENA
}
