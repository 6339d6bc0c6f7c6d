package com.gartadex.TiendaAppSaaS.feature.roles.ui

import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.PermisosPorModuloResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse

/**
 * El ViewModel nombra algunos campos de otra forma que la pantalla (errorMensaje por error,
 * rolesBase por rolesOriginales...): esta copia acepta los dos nombres y guarda en el mismo campo.
 */
internal fun GestionPermisosUiState.copy(
    usuarioEmpresaId: Long = this.usuarioEmpresaId,
    nombreUsuario: String = this.nombreUsuario,
    todosLosRoles: List<RolResponse> = this.todosLosRoles,
    todosLosPermisos: List<PermisosPorModuloResponse> = this.todosLosPermisos,
    cargado: Boolean = this.cargado,
    isCargando: Boolean = this.isCargando,
    error: String? = this.error,
    esAdmin: Boolean = this.esAdmin,
    rolAdmin: RolResponse? = this.rolAdmin,
    rolesOriginales: Set<Long> = this.rolesOriginales,
    rolesSeleccionados: Set<Long> = this.rolesSeleccionados,
    permisosExtraSeleccionados: Set<String> = this.permisosExtraSeleccionados,
    permisosRevocadosSeleccionados: Set<String> = this.permisosRevocadosSeleccionados,
    permisosExtraOriginales: Set<String> = this.permisosExtraOriginales,
    permisosRevocadosOriginales: Set<String> = this.permisosRevocadosOriginales,
    isSubmitting: Boolean = this.isSubmitting,
    guardarError: String? = this.guardarError,
    confirmarDescarte: Boolean = this.confirmarDescarte,
    errorMensaje: String? = error,
    mensajeError: String? = guardarError,
    permisosPorModulo: List<PermisosPorModuloResponse> = todosLosPermisos,
    rolesBase: Set<Long> = rolesOriginales,
    permisosExtraBase: Set<String> = permisosExtraOriginales,
    permisosRevocadosBase: Set<String> = permisosRevocadosOriginales,
): GestionPermisosUiState = copy(
    usuarioEmpresaId = usuarioEmpresaId,
    nombreUsuario = nombreUsuario,
    todosLosRoles = todosLosRoles,
    todosLosPermisos = permisosPorModulo,
    cargado = cargado,
    isCargando = isCargando,
    error = errorMensaje,
    esAdmin = esAdmin,
    rolAdmin = rolAdmin,
    rolesOriginales = rolesBase,
    rolesSeleccionados = rolesSeleccionados,
    permisosExtraSeleccionados = permisosExtraSeleccionados,
    permisosRevocadosSeleccionados = permisosRevocadosSeleccionados,
    permisosExtraOriginales = permisosExtraBase,
    permisosRevocadosOriginales = permisosRevocadosBase,
    isSubmitting = isSubmitting,
    guardarError = mensajeError,
    confirmarDescarte = confirmarDescarte,
)

