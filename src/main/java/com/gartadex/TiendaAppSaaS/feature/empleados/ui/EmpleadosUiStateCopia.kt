package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EmpleadoPanelMode
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EstadoEmpleado
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import kotlinx.datetime.LocalDate

/**
 * El ViewModel nombra algunos campos de otra forma que las pantallas (errorLista por error,
 * errorGuardado por formError...): esta copia acepta los dos nombres y guarda en el mismo campo.
 */
internal fun EmpleadosUiState.copy(
    items: List<EmpleadoResumenResponse> = this.items,
    cargado: Boolean = this.cargado,
    isLoading: Boolean = this.isLoading,
    error: String? = this.error,
    permisoDenegado: Boolean = this.permisoDenegado,
    filtroTab: EmpleadoFiltroTab = this.filtroTab,
    hoy: LocalDate = this.hoy,
    busqueda: String = this.busqueda,
    selectedId: Long? = this.selectedId,
    panelMode: EmpleadoPanelMode = this.panelMode,
    detalle: EmpleadoDetalleResponse? = this.detalle,
    isDetalleLoading: Boolean = this.isDetalleLoading,
    detalleError: String? = this.detalleError,
    cambioEstado: CambioEstadoDialogState? = this.cambioEstado,
    form: EmpleadoFormState = this.form,
    empleadoEnEdicion: EmpleadoDetalleResponse? = this.empleadoEnEdicion,
    isLoadingEdicion: Boolean = this.isLoadingEdicion,
    edicionError: String? = this.edicionError,
    isSubmitting: Boolean = this.isSubmitting,
    formError: String? = this.formError,
    editarDesdeDetalle: Boolean = this.editarDesdeDetalle,
    empleadoAccesoId: Long? = this.empleadoAccesoId,
    accesoForm: AccesoFormState = this.accesoForm,
    isSubmittingAcceso: Boolean = this.isSubmittingAcceso,
    accesoError: String? = this.accesoError,
    passwordTemporal: String? = this.passwordTemporal,
    rolesDisponibles: List<RolResponse> = this.rolesDisponibles,
    isCargandoRoles: Boolean = this.isCargandoRoles,
    rolesErrorCarga: String? = this.rolesErrorCarga,
    empleados: List<EmpleadoResumenResponse> = items,
    listaCargada: Boolean = cargado,
    errorLista: String? = error,
    sinAutorizacion: Boolean = permisoDenegado,
    fechaHoy: LocalDate = hoy,
    errorDetalle: String? = detalleError,
    errorEdicion: String? = edicionError,
    errorGuardado: String? = formError,
    accesoSubmitError: String? = accesoError,
    pendingAccesoPassword: String? = passwordTemporal,
    errorCargaRoles: String? = rolesErrorCarga,
): EmpleadosUiState = copy(
    items = empleados,
    cargado = listaCargada,
    isLoading = isLoading,
    error = errorLista,
    permisoDenegado = sinAutorizacion,
    filtroTab = filtroTab,
    hoy = fechaHoy,
    busqueda = busqueda,
    selectedId = selectedId,
    panelMode = panelMode,
    detalle = detalle,
    isDetalleLoading = isDetalleLoading,
    detalleError = errorDetalle,
    cambioEstado = cambioEstado,
    form = form,
    empleadoEnEdicion = empleadoEnEdicion,
    isLoadingEdicion = isLoadingEdicion,
    edicionError = errorEdicion,
    isSubmitting = isSubmitting,
    formError = errorGuardado,
    editarDesdeDetalle = editarDesdeDetalle,
    empleadoAccesoId = empleadoAccesoId,
    accesoForm = accesoForm,
    isSubmittingAcceso = isSubmittingAcceso,
    accesoError = accesoSubmitError,
    passwordTemporal = pendingAccesoPassword,
    rolesDisponibles = rolesDisponibles,
    isCargandoRoles = isCargandoRoles,
    rolesErrorCarga = errorCargaRoles,
)

/**
 * submitError es el nombre que usa el ViewModel para error.
 */
internal fun CambioEstadoDialogState.copy(
    target: EstadoEmpleado = this.target,
    motivo: String = this.motivo,
    motivoError: String? = this.motivoError,
    isSubmitting: Boolean = this.isSubmitting,
    error: String? = this.error,
    submitError: String? = error,
): CambioEstadoDialogState = copy(
    target = target,
    motivo = motivo,
    motivoError = motivoError,
    isSubmitting = isSubmitting,
    error = submitError,
)


/** Estado inicial con la fecha de hoy de la empresa. */
internal fun EmpleadosUiState(fechaHoy: LocalDate): EmpleadosUiState = EmpleadosUiState(hoy = fechaHoy)
