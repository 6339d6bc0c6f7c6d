package com.gartadex.TiendaAppSaaS.feature.usuarios.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.ActualizarCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.request.CambiarEstadoCredencialRequest
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialFisicaListResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.data.remote.response.CredencialTarjetaResponse
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialDatosBase
import com.gartadex.TiendaAppSaaS.feature.credencial_fisica.domain.CredencialFisicaRepository
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionActivaResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.SesionHistorialResponse
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.InvitarUsuarioResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.data.remote.response.UsuarioResumenResponse
import com.gartadex.TiendaAppSaaS.feature.usuarios.domain.UsuarioRepository
import com.gartadex.TiendaAppSaaS.feature.usuarios.model.UsuarioPanelMode

/**
 * El ViewModel nombra algunos campos de otra forma que las pantallas (loadError por error,
 * passwordError por resetError...): esta copia acepta los dos nombres y guarda en el campo que
 * leen las pantallas. Los campos de otra versión del estado que aquí no existen se aceptan y no se
 * guardan.
 */
internal fun UsuariosUiState.copy(
    items: List<UsuarioResumenResponse> = this.items,
    cargado: Boolean = this.cargado,
    isLoading: Boolean = this.isLoading,
    error: String? = this.error,
    permisoDenegado: Boolean = this.permisoDenegado,
    busqueda: String = this.busqueda,
    selectedId: Long? = this.selectedId,
    panelMode: UsuarioPanelMode = this.panelMode,
    gestionandoAcceso: Boolean = this.gestionandoAcceso,
    configurandoNotificaciones: Boolean = this.configurandoNotificaciones,
    confirmarReset: Boolean = this.confirmarReset,
    isSubmittingReset: Boolean = this.isSubmittingReset,
    resetError: String? = this.resetError,
    passwordTemporal: String? = this.passwordTemporal,
    sesionesActivas: List<SesionActivaResponse> = this.sesionesActivas,
    historialSesiones: List<SesionHistorialResponse> = this.historialSesiones,
    sesionesCargadas: Boolean = this.sesionesCargadas,
    isLoadingSesiones: Boolean = this.isLoadingSesiones,
    sesionesError: String? = this.sesionesError,
    cerrarSesion: CerrarSesionDialogState? = this.cerrarSesion,
    invitarForm: InvitarFormState = this.invitarForm,
    isSubmittingInvite: Boolean = this.isSubmittingInvite,
    inviteError: String? = this.inviteError,
    inviteResult: InvitarUsuarioResponse? = this.inviteResult,
    rolesDisponibles: List<RolResponse> = this.rolesDisponibles,
    isLoadingRoles: Boolean = this.isLoadingRoles,
    rolesError: String? = this.rolesError,
    credencialActiva: CredencialFisicaListResponse? = this.credencialActiva,
    credencialCargada: Boolean = this.credencialCargada,
    isLoadingCredencial: Boolean = this.isLoadingCredencial,
    credencialError: String? = this.credencialError,
    isGenerandoCredencial: Boolean = this.isGenerandoCredencial,
    confirmarReemplazoCredencial: Boolean = this.confirmarReemplazoCredencial,
    estadoCredencial: EstadoCredencialDialogState? = this.estadoCredencial,
    editarCodigo: EditarCodigoDialogState? = this.editarCodigo,
    confirmarEliminarCredencial: Boolean = this.confirmarEliminarCredencial,
    isSubmittingCredencial: Boolean = this.isSubmittingCredencial,
    disenador: CredencialDatosBase? = this.disenador,
    isUnauthorized: Boolean = permisoDenegado,
    searchQuery: String = busqueda,
    loadError: String? = error,
    showGestionPermisos: Boolean = gestionandoAcceso,
    showNotificaciones: Boolean = configurandoNotificaciones,
    showPasswordDialog: Boolean = confirmarReset,
    passwordError: String? = resetError,
    passwordGenerado: String? = passwordTemporal,
    sesionesCerradas: List<SesionHistorialResponse> = historialSesiones,
    errorSesiones: String? = sesionesError,
    cerrarSesionDialog: CerrarSesionDialogState? = cerrarSesion,
    invitarError: String? = inviteError,
    invitarResultado: InvitarUsuarioResponse? = inviteResult,
    requestError: String? = rolesError,
    credencialCargando: Boolean = isLoadingCredencial,
    isResolvingCredencial: Boolean = credencialCargando,
    errorCredencial: String? = credencialError,
    isOperandoCredencial: Boolean = isSubmittingCredencial,
    mostrarConfirmReemplazarCredencial: Boolean = confirmarReemplazoCredencial,
    mostrarConfirmacionReemplazo: Boolean = mostrarConfirmReemplazarCredencial,
    showEliminarCredencial: Boolean = confirmarEliminarCredencial,
    mostrarConfirmEliminarCredencial: Boolean = showEliminarCredencial,
    credencialDatos: CredencialDatosBase? = disenador,
    @Suppress("UNUSED_PARAMETER") selectedItem: Any? = null,
    @Suppress("UNUSED_PARAMETER") sesiones: Any? = null,
    @Suppress("UNUSED_PARAMETER") pendingRevocacion: Any? = null,
    @Suppress("UNUSED_PARAMETER") isRevocandoSesion: Any? = null,
    @Suppress("UNUSED_PARAMETER") sesionReautenticada: Any? = null,
    @Suppress("UNUSED_PARAMETER") credencialEstado: Any? = null,
    @Suppress("UNUSED_PARAMETER") credencialDesactualizada: Any? = null,
    @Suppress("UNUSED_PARAMETER") credencialMostrada: Any? = null,
    @Suppress("UNUSED_PARAMETER") credencialPayloadMostrado: Any? = null,
    @Suppress("UNUSED_PARAMETER") accionCredencial: Any? = null,
    @Suppress("UNUSED_PARAMETER") errorCredencialModal: Any? = null,
    @Suppress("UNUSED_PARAMETER") snackbarMensaje: UiMessage? = null,
): UsuariosUiState = copy(
    items = items,
    cargado = cargado,
    isLoading = isLoading,
    error = loadError,
    permisoDenegado = isUnauthorized,
    busqueda = searchQuery,
    selectedId = selectedId,
    panelMode = panelMode,
    gestionandoAcceso = showGestionPermisos,
    configurandoNotificaciones = showNotificaciones,
    confirmarReset = showPasswordDialog,
    isSubmittingReset = isSubmittingReset,
    resetError = passwordError,
    passwordTemporal = passwordGenerado,
    sesionesActivas = sesionesActivas,
    historialSesiones = sesionesCerradas,
    sesionesCargadas = sesionesCargadas,
    isLoadingSesiones = isLoadingSesiones,
    sesionesError = errorSesiones,
    cerrarSesion = cerrarSesionDialog,
    invitarForm = invitarForm,
    isSubmittingInvite = isSubmittingInvite,
    inviteError = invitarError,
    inviteResult = invitarResultado,
    rolesDisponibles = rolesDisponibles,
    isLoadingRoles = isLoadingRoles,
    rolesError = requestError,
    credencialActiva = credencialActiva,
    credencialCargada = credencialCargada,
    isLoadingCredencial = isResolvingCredencial,
    credencialError = errorCredencial,
    isGenerandoCredencial = isGenerandoCredencial,
    confirmarReemplazoCredencial = mostrarConfirmacionReemplazo,
    estadoCredencial = estadoCredencial,
    editarCodigo = editarCodigo,
    confirmarEliminarCredencial = mostrarConfirmEliminarCredencial,
    isSubmittingCredencial = isOperandoCredencial,
    disenador = credencialDatos,
)

/**
 * mensajeError es el nombre que usa el ViewModel para error.
 */
internal fun CerrarSesionDialogState.copy(
    sessionUuid: String? = this.sessionUuid,
    isSubmitting: Boolean = this.isSubmitting,
    error: String? = this.error,
    mensajeError: String? = error,
): CerrarSesionDialogState = copy(
    sessionUuid = sessionUuid,
    isSubmitting = isSubmitting,
    error = mensajeError,
)


// Lecturas del ViewModel con los nombres de la otra versión del estado.
internal val UsuariosUiState.isResolvingCredencial: Boolean get() = isLoadingCredencial
internal val UsuariosUiState.errorCredencial: String? get() = credencialError
internal val UsuariosUiState.sesiones: Nothing? get() = null
internal val UsuariosUiState.credencialEstado: Nothing? get() = null
internal val UsuariosUiState.credencialDesactualizada: Nothing? get() = null
internal val UsuariosUiState.credencialMostrada: Nothing? get() = null
internal val UsuariosUiState.credencialPayloadMostrado: Nothing? get() = null
internal val UsuariosUiState.accionCredencial: Nothing? get() = null
internal val UsuariosUiState.errorCredencialModal: Nothing? get() = null

internal fun OverlayMessages.errorCargaDatos(mensaje: String): UiMessage = errorOperacion(mensaje)

/** Cierra una sesión del usuario, o todas cuando [sessionUuid] es nulo. */
internal suspend fun UsuarioRepository.cancelarSesion(usuarioEmpresaId: Long, sessionUuid: String?) {
    if (sessionUuid == null) cerrarTodasLasSesiones(usuarioEmpresaId) else cerrarSesion(usuarioEmpresaId, sessionUuid)
}

/** Código corto de la credencial: viaja en el cuerpo de `PUT credenciales-fisicas/{id}`. */
internal typealias ActualizarCodigoEmpleadoRequest = ActualizarCredencialRequest

internal suspend fun CredencialFisicaRepository.actualizarCodigoEmpleado(id: Long, request: ActualizarCodigoEmpleadoRequest) =
    actualizarCredencial(id, request)

internal suspend fun CredencialFisicaRepository.obtenerTarjetaVigente(usuarioEmpresaId: Long): CredencialTarjetaResponse =
    obtenerTarjeta(usuarioEmpresaId) ?: throw BackendException("El usuario no tiene credencial vigente", 404)

internal suspend fun CredencialFisicaRepository.cambiarEstado(id: Long, estado: String, motivo: String?) =
    cambiarEstado(id, CambiarEstadoCredencialRequest(estado, motivo))

internal suspend fun CredencialFisicaRepository.reactivar(id: Long) =
    cambiarEstado(id, CambiarEstadoCredencialRequest("ACTIVA"))

internal suspend fun CredencialFisicaRepository.desactivarCredencial(id: Long) = eliminarCredencial(id)
