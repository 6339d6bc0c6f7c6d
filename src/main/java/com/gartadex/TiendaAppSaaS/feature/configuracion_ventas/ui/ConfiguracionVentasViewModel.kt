/*
 * Keeps the sales-configuration screen state in one StateFlow and moves it between read mode and
 * edit mode. Loading fetches the saved configuration from the repository, converts it with
 * toFormState, and stores it twice: as the editable form and as configuracionOriginal, the
 * snapshot that editing and cancelling restore from. Every edit goes through updateForm, which
 * clears the margin and rounding errors. guardar validates the form, builds an update request from
 * it and, on success, replaces both the form and the snapshot with the backend's answer. Editing
 * and saving need the configuration-edit permission or the ADMIN role.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.ui

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.OrdenPresentacionPos
import com.gartadex.TiendaAppSaaS.feature.configuracion.domain.TipoVenta
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.data.remote.request.ActualizarConfiguracionVentasRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentasRepository
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.feature.facturacion.ui.ComportamientoItemDuplicado
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/** ViewModel de la configuración de ventas. Guarda y recarga desde el backend. */
class ConfiguracionVentasViewModel(
    private val repository: ConfiguracionVentasRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {
    /**
     * Only this class writes the state; the UI reads it through the read-only uiState below.
     */
    private val _uiState = MutableStateFlow(ConfiguracionVentasUiState())

    val uiState: StateFlow<ConfiguracionVentasUiState> = _uiState.asStateFlow()

    // Puede editar quien tenga el permiso de edición de configuración o el rol ADMIN.
    val puedeEditar: Boolean
        get() = sessionManager.hasPermission(AppPermission.CONFIGURACION_EDITAR) ||
                sessionManager.hasAnyRole(AppRole.ADMIN)

    /**
     * Set before the first load starts, so later calls to cargarSiEsNecesario return early even if
     * that load fails; cargar can still be called directly to reload.
     */
    private var cargaInicialEjecutada = false

    /** Carga la configuración solo la primera vez que se llama. */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        cargar()
    }

    /** Carga la configuración vigente. */
    fun cargar() {
        // isLoading is set here and cleared in each of the three callbacks, and the previous error
        // is wiped so a retry starts clean.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            mostrarLoading = false,
            operacion = "obtenerConfiguracionVentas",
            onExito = { cfg ->
                val form = cfg.toFormState()
                _uiState.update {
                    // While the user is editing, a reload refreshes only configuracionOriginal and
                    // keeps the in-progress form; otherwise both take the fetched values.
                    it.copy(
                        isLoading = false,
                        config = if (it.editando) it.config else form,
                        configuracionOriginal = form,
                    )
                }
            },
            onErrorBackend = { e ->
                _uiState.update {
                    // A blank backend message falls back to a fixed text so the screen always has
                    // something to show.
                    it.copy(
                        isLoading = false,
                        error = e.mensaje.ifBlank { "Error al cargar" },
                    )
                }
            },
            onErrorRed = {
                _uiState.update { it.copy(isLoading = false) }
            },
            call = { repository.obtener() },
        )
    }

    /** Entra en modo edición sobre la configuración cargada (si tiene permiso). */
    fun editar() {
        if (!puedeEditar) return
        // Edit mode starts from the loaded snapshot when there is one, dropping any leftover form
        // values; with no snapshot yet, the current form is kept.
        _uiState.update {
            it.copy(
                editando = true,
                config = it.configuracionOriginal ?: it.config,
            )
        }
    }

    /** Descarta los cambios y vuelve al modo lectura. */
    fun cancelarEdicion() {
        // Cancelling is ignored while a save is in flight, so the form cannot revert under a
        // pending request.
        if (_uiState.value.isSubmitting) return
        _uiState.update {
            it.copy(
                editando = false,
                config = it.configuracionOriginal ?: it.config,
            )
        }
    }

    /** Actualiza el formulario y limpia los errores de validación. */
    fun updateForm(transform: (ConfiguracionVentasFormState) -> ConfiguracionVentasFormState) {
        // Does nothing until a configuration has been loaded. The transform is applied to the form
        // read here, not to the value seen inside update.
        val actual = _uiState.value.config ?: return
        // Any edit clears the stale validation messages; guardar recomputes them.
        _uiState.update { it.copy(config = transform(actual).copy(margenError = null, redondeoError = null)) }
    }

    /** Margen mínimo en %; si el default quedaría por debajo, lo sube también. */
    fun setMargenMinimo(pct: Int) = updateForm { f ->
        f.copy(margenMinimo = pct, margenDefault = if (f.margenDefault < pct) pct else f.margenDefault)
    }

    /** Margen sugerido en %. */
    fun setMargenDefault(pct: Int) = updateForm { it.copy(margenDefault = pct) }

    /** Activa/desactiva un tipo de redondeo sugerido. */
    fun toggleRedondeo(tipo: TipoRedondeo) = updateForm { f ->
        val nuevos = if (tipo in f.tiposRedondeo) f.tiposRedondeo - tipo else f.tiposRedondeo + tipo
        // Mantiene al menos un tipo seleccionado.
        if (nuevos.isEmpty()) f else f.copy(tiposRedondeo = nuevos)
    }

    /** Valida y guarda el formulario hacia el backend. */
    fun guardar() {
        if (!puedeEditar) return
        val actual = _uiState.value.config ?: return
        // Runs before the permission-independent checks below so field errors show even when the
        // save is rejected.
        val validado = actual.validar()
        // The validated copy is written back even when invalid, so its error fields reach the UI.
        _uiState.update { it.copy(config = validado) }
        if (!validado.esValido()) return
        // Stops duplicate requests while a previous save is still pending.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(isSubmitting = true) }

        // Int percentages are sent as Double, and enum-backed options are sent as their key
        // strings, the same keys toFormState reads back.
        val request = ActualizarConfiguracionVentasRequest(
            margenMinimoPct = validado.margenMinimo.toDouble(),
            margenDefaultPct = validado.margenDefault.toDouble(),
            // Tipos de redondeo seleccionados, en el orden de la enum.
            tipoRedondeo = TipoRedondeo.entries
                .filter { it in validado.tiposRedondeo }
                .map { it.name },
            mostrarBotonCostos = validado.mostrarBotonCostos,
            autorellenarEfectivo = validado.autorellenarEfectivo,
            autoSeleccionarCf = validado.autoSeleccionarCF,
            comportamientoDuplicado = validado.comportamientoDuplicado.key,
            ordenPresentaciones = validado.ordenPresentaciones.key,
            mostrarSelloDetalle = validado.mostrarSelloDetalle,
            formatoCompartir = validado.formatoCompartir.key,
            tipoVenta = validado.tipoVenta.key,
            maxVentasLocal = validado.maxVentasLocal,
            guardarLocalPrincipal = validado.guardarLocalPrincipal,
            logoutAlCerrarTurno = validado.logoutAlCerrarTurno,
        )
        // Unlike cargar, this call leaves the loading flag at its default and tracks progress only
        // through isSubmitting.
        ejecutarOperacion(
            operacion = "actualizarConfiguracionVentas",
            onExito = { cfg ->
                val form = cfg.toFormState()
                _uiState.update {
                    // The backend's response, not the submitted form, becomes both the form and
                    // the new snapshot, and edit mode ends.
                    it.copy(isSubmitting = false, editando = false, config = form, configuracionOriginal = form)
                }
                uiMessageBus?.emit(OverlayMessages.exitoOperacion("Configuración guardada"))
            },
            onErrorBackend = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                uiMessageBus?.emit(
                    OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo guardar la configuración." }),
                )
            },
            call = { repository.actualizar(request) },
        )
    }
}

/** Opciones de máx ventas por local. */
val OPCIONES_MAX_VENTAS_LOCAL = listOf(0, 5, 10, 20, 50)

/** Opciones del margen mínimo. */
val OPCIONES_MARGEN_MINIMO = listOf(2, 3, 5, 10, 15, 20, 25, 30)

/** Opciones del margen default. */
val OPCIONES_MARGEN_DEFAULT = listOf(10, 15, 20, 25, 30, 40, 50)

/**
 * Maps the domain model to the form; stored keys are turned back into enums with from/desdeKey,
 * and an empty escalones set becomes {ENTERO}. For example, saved escalones of size zero show
 * ENTERO selected, which toggleRedondeo then keeps from being removed.
 */
private fun ConfiguracionVentas.toFormState() = ConfiguracionVentasFormState(
    margenMinimo = margenMinimo,
    margenDefault = margenDefault,
    // Sin escalones guardados se usa redondeo a entero.
    tiposRedondeo = escalones.ifEmpty { setOf(TipoRedondeo.ENTERO) },
    mostrarBotonCostos = mostrarBotonCostos,
    autorellenarEfectivo = autorellenarEfectivo,
    autoSeleccionarCF = autoSeleccionarCf,
    guardarLocalPrincipal = guardarLocalPrincipal,
    tipoVenta = TipoVenta.from(tipoVenta),
    comportamientoDuplicado = ComportamientoItemDuplicado.desdeKey(comportamientoDuplicado),
    ordenPresentaciones = OrdenPresentacionPos.desdeKey(ordenPresentaciones),
    mostrarSelloDetalle = mostrarSelloDetalle,
    // Persistido como String del enum (TICKET/PROFESIONAL).
    formatoCompartir = FormatoCompartirUi.desdeKey(formatoCompartir),
    maxVentasLocal = maxVentasLocal,
    logoutAlCerrarTurno = logoutAlCerrarTurno
)
