/*
 * Immutable screen state for the employee module, covering the list, the detail panel, the edit
 * form and the access-creation flow, plus two values derived from the stored fields. Both derived
 * values read `items`, so they change whenever `items`, `busqueda` or `empleadoAccesoId` change in
 * a new copy.
 */
package com.gartadex.TiendaAppSaaS.feature.empleados.ui

import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoDetalleResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.data.remote.response.EmpleadoResumenResponse
import com.gartadex.TiendaAppSaaS.feature.empleados.model.EmpleadoPanelMode
import com.gartadex.TiendaAppSaaS.feature.roles.data.remote.response.RolResponse
import kotlinx.datetime.LocalDate

/**
 * Every field has a default, so a no-argument instance is an empty, unloaded state on the ACTIVOS
 * tab with no selection.
 */
data class EmpleadosUiState(
    val items: List<EmpleadoResumenResponse> = emptyList(),
    val cargado: Boolean = false,
    val isLoading: Boolean = false,
    val error: String? = null,
    val permisoDenegado: Boolean = false,
    val filtroTab: EmpleadoFiltroTab = EmpleadoFiltroTab.ACTIVOS,
    val hoy: LocalDate = LocalDate(1970, 1, 1),
    val busqueda: String = "",
    val selectedId: Long? = null,
    val panelMode: EmpleadoPanelMode = EmpleadoPanelMode.NONE,
    val detalle: EmpleadoDetalleResponse? = null,
    val isDetalleLoading: Boolean = false,
    val errorDetalle: String? = null,
    val cambioEstado: CambioEstadoDialogState? = null,
    val form: EmpleadoFormState = EmpleadoFormState(),
    val empleadoEnEdicion: EmpleadoDetalleResponse? = null,
    val isLoadingEdicion: Boolean = false,
    val edicionError: String? = null,
    val isSubmitting: Boolean = false,
    val errorGuardado: String? = null,
    val editarDesdeDetalle: Boolean = false,
    // Acceso
    val empleadoAccesoId: Long? = null,
    val accesoForm: AccesoFormState = AccesoFormState(),
    val isSubmittingAcceso: Boolean = false,
    val accesoSubmitError: String? = null,
    val passwordTemporal: String? = null,
    val rolesDisponibles: List<RolResponse> = emptyList(),
    val isCargandoRoles: Boolean = false,
    val rolesErrorCarga: String? = null,
) {
    val itemsVisibles: List<EmpleadoResumenResponse>
        get() {
            // A query of "  Ana " becomes "ana" and would match "Mariana"; a blank query returns
            // `items` unfiltered.
            val q = busqueda.trim().lowercase()
            if (q.isEmpty()) return items
            return items.filter {
                it.nombreCompleto.lowercase().contains(q) ||
                    it.codigoEmpleado.lowercase().contains(q) ||
                    it.cargo?.lowercase()?.contains(q) == true ||
                    it.departamento?.lowercase()?.contains(q) == true
            }
        }

    /**
     * Finds the first item in `items` whose id equals `empleadoAccesoId`, and is null when no item
     * matches.
     */
    val empleadoAcceso: EmpleadoResumenResponse?
        get() = items.firstOrNull { it.id == empleadoAccesoId }
}
