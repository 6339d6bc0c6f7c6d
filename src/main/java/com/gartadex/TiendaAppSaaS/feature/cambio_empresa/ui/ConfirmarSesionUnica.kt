package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio

/**
 * Confirmación de sesión única pendiente para la empresa elegida.
 */
data class ConfirmarSesionUnica(
    val empresa: EmpresaCambio,
    val usuarioEmpresaId: Long,
    val esTv: Boolean,
    val codigoCaja: String?,
    val sesionNueva: Boolean,
)
