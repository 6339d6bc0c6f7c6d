package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocales

/**
 * Estado de la pantalla para elegir empresa.
 */
data class CambioEmpresaUiState(
    val visible: Boolean = false,
    val cargando: Boolean = false,
    val sinConexion: Boolean = false,
    val mensaje: String? = null,
    val actualizando: Boolean = false,

    val regionUsuario: String = "",
    val empresas: List<EmpresaCambio> = emptyList(),
    val pendientesPorEmpresa: Map<Long, PendientesLocales> = emptyMap(),

    val empresaElegidaId: Long? = null,

    // Empresa para la que se pide la contraseña y el aviso que la acompaña.
    val empresaContrasena: EmpresaCambio? = null,
    val avisoContrasena: String? = null,

    val contrasena: String = "",
    val errorContrasena: String? = null,
    val enviandoContrasena: Boolean = false,
    val esperandoSubidas: Boolean = false,
    val encolandoVentas: Boolean = false,
    val confirmarSesionUnica: ConfirmarSesionUnica? = null,
    val activando: Boolean = false
) {
    // Se espera mientras queden subidas o escrituras pendientes.
    val esperando: Boolean get() = esperandoSubidas || encolandoVentas
}
