package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.clientes_segmento_ubicacion.ui.coordenadaError
import com.gartadex.TiendaAppSaaS.feature.proveedor.domain.ProveedorRepository
import com.gartadex.TiendaAppSaaS.feature.proveedor.model.ProveedorPanelMode
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ProveedorViewModel(
    private val repository: ProveedorRepository,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(ProveedorUiState())

    private var crearKey: String? = null

    fun refreshPanel() {
        val s = _uiState.value
        val selectedId = s.selectedId ?: return
        when (s.panelMode) {
            ProveedorPanelMode.DETALLE,
            ProveedorPanelMode.CONTACTOS -> if (!s.isDetalleLoading) cargarDetalle(selectedId, true)
            ProveedorPanelMode.COMPRAS -> if (!s.isComprasLoading) {
                // Reloads the page currently shown instead of returning to the first one.
                cargarCompras(selectedId, s.comprasPage.number)
            }
            else -> Unit
        }
    }

    private var detalleGeneracion = 0

    private fun cargarDetalle(id: Long, conservar: Boolean) {
        detalleGeneracion += 1
        // Responses from an older load are ignored once a newer one has started.
        val ticket = detalleGeneracion
        _uiState.update { estado -> estado.copy(
            detalle = if (conservar) estado.detalle?.takeIf { it.id == id } else null,
            isDetalleLoading = true,
            detalleError = null,
        ) }
        ejecutarOperacion(
            mostrarLoading = false,
            operacionKey = "detalleProveedor",
            onSuccess = { detalle ->
                if (ticket == detalleGeneracion) {
                    _uiState.update { it.copy(detalle = detalle) }
                }
            },
            onError = {
                if (it.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(it)
                if (ticket == detalleGeneracion) {
                    _uiState.update { estado -> estado.copy(
                        detalleError = if (it.mensaje.isBlank()) "No se pudo cargar el proveedor" else it.mensaje,
                    ) }
                }
            },
            onFinally = {
                if (ticket == detalleGeneracion) {
                    // Only the newest load clears the flag; an older one finishing late must not
                    // hide the spinner of the load that replaced it.
                    _uiState.update { it.copy(isDetalleLoading = false) }
                }
            },
        ) { repository.obtenerPorId(id) }
    }

    fun atras(): Boolean {
        val estado = _uiState.value
        // While submitting, back is consumed (true) but nothing changes, so the user cannot leave
        // mid-save.
        if (estado.isSubmitting) return true
        return when (estado.panelMode) {
            ProveedorPanelMode.CONTACTOS,
            ProveedorPanelMode.COMPRAS,
            ProveedorPanelMode.EDITAR -> {
                volverADetalle()
                true
            }
            ProveedorPanelMode.COMPRA_DETALLE -> {
                volverACompras()
                true
            }
            ProveedorPanelMode.CREAR -> {
                cerrarPanel()
                true
            }
            else -> false
        }
    }

    fun volverADetalle() {
        val estado = _uiState.value
        if (estado.isSubmitting) return
        // Without a selection there is no detail to return to, so the panel closes.
        val selectedId = estado.selectedId ?: return cerrarPanel()
        _uiState.update { it.copy(
            panelMode = ProveedorPanelMode.DETALLE,
            validationError = null,
            comprasError = null,
        ) }
        // Reloads only when no detail is held or it belongs to a different provider; otherwise the
        // cached one is reused.
        if (estado.detalle == null || estado.detalle.id != selectedId) cargarDetalle(selectedId, conservar = false)
    }

    fun abrirCrear() {
        if (!puedeCrear || _uiState.value.isSubmitting) return
        crearKey = null
        // Bumping the generation makes any detail or edit load still in flight drop its result, so
        // it cannot overwrite the empty create form.
        detalleGeneracion += 1
        _uiState.update { it.copy(
            selectedId = null,
            panelMode = ProveedorPanelMode.CREAR,
            detalle = null,
            form = ProveedorFormState(),
            isLoadingEdicion = false,
            loadFormError = null,
            validationError = null,
        ) }
    }

    fun abrirEditar(id: Long) {
        if (!puedeEditar || _uiState.value.isSubmitting) return
        _uiState.update { it.copy(
            selectedId = id,
            panelMode = ProveedorPanelMode.EDITAR,
            form = ProveedorFormState(),
            isLoadingEdicion = true,
            loadFormError = null,
            validationError = null,
        ) }
        detalleGeneracion += 1
        val ticket = detalleGeneracion
        ejecutarOperacion(
            mostrarLoading = false,
            operacionKey = "editarProveedor",
            onSuccess = { detalle ->
                if (ticket == detalleGeneracion) {
                    _uiState.update { it.copy(detalle = detalle, isLoadingEdicion = false) }
                }
            },
            onError = {
                if (ticket == detalleGeneracion) {
                    _uiState.update { estado -> estado.copy(isLoadingEdicion = false, loadFormError = it.mensaje) }
                }
            },
        ) { repository.obtenerPorId(id) }
    }

    fun reintentarEdicion() {
        val selectedId = _uiState.value.selectedId ?: return
        abrirEditar(selectedId)
    }

    fun updateForm(transform: ProveedorFormState.() -> ProveedorFormState) {
        // Any form edit clears the global validation error.
        _uiState.update { it.copy(form = it.form.transform(), validationError = null) }
    }

    fun guardar() {
        val estado = _uiState.value
        if (estado.isSubmitting || estado.isLoadingEdicion) return
        val form = estado.form.copy(
            nombreError = estado.form.nombre.takeIf { it.isBlank() }?.let { "El nombre es obligatorio" },
            correoError = estado.form.correo.takeIf { it.isNotBlank() && !it.contains("@") }?.let { "Correo inválido" },
            latitudError = estado.form.latitud.coordenadaError(90, "Latitud"),
            longitudError = estado.form.longitud.coordenadaError(180, "Longitud"),
            visitaDiasError = validarDiasFrecuencia(estado.form.visitaFrecuencia, estado.form.diasVisita),
            entregaDiasError = validarDiasFrecuencia(estado.form.entregaFrecuencia, estado.form.diasEntrega),
        )
        // Field errors are stored before the validity check so the form shows them even when
        // saving stops here.
        _uiState.update { it.copy(form = form) }
        if (!form.esValido) return
        // In EDITAR mode without a selected id nothing is saved.
        if (estado.panelMode == ProveedorPanelMode.EDITAR) estado.selectedId?.let { guardarEditar(it, form) }
        else guardarCrear(form)
    }
}
