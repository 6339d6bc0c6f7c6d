/*
 * Runs the inventory configuration screen: it loads the settings once, lets authorized users edit
 * a copy, and sends the form on save. All state lives in one MutableStateFlow, where original
 * holds the last server values and config holds the values shown or being edited. Every server
 * response passes through aplicar, which converts it to form state and pushes any modoInventario
 * into the session. Editing and saving are gated by puedeEditar, and both cancelarEdicion and a
 * successful save return the screen to read mode.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.ui

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.request.ActualizarConfiguracionInventarioRequest
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.data.remote.response.ConfiguracionInventarioResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_inventario.domain.ConfiguracionInventarioRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

private fun ConfiguracionInventarioResponse.toFormState() = ConfiguracionInventarioFormState(
    generarStockEnCompra    = generarStockEnCompra,
    metodoCosteo            = MetodoCosteoUi.fromCodigo(metodoCosteo),
    permitirStockNegativo   = permitirStockNegativo,
    alertarStockMinimo      = alertarStockMinimo,
    controlaLotes           = controlaLotes,
    diasAlertaVencimiento   = diasAlertaVencimiento,
    diasAlertaVencimientoText = diasAlertaVencimiento.toString(),
    permiteRecepcionParcial = permiteRecepcionParcial,
    bloquearVentaSinStock   = bloquearVentaSinStock,
    kardexRegistraDevoluciones = kardexRegistraDevoluciones
)

/**
 * Configuración del inventario: un solo guardado envía el formulario completo.
 */
class ConfiguracionInventarioViewModel(
    private val repository: ConfiguracionInventarioRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(ConfiguracionInventarioUiState())

    val uiState: StateFlow<ConfiguracionInventarioUiState> = _uiState.asStateFlow()

    // Set before the first load runs, so later calls to cargarSiEsNecesario do nothing even if
    // that load fails; cargar can still be called directly to retry.
    private var cargaInicialEjecutada = false

    /** Editable: permiso explícito o rol ADMIN. */
    val puedeEditar: Boolean
        get() = sessionManager.hasPermission(AppPermission.CONFIGURACION_EDITAR) ||
            sessionManager.hasAnyRole(AppRole.ADMIN)

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        cargar()
    }

    fun cargar() {
        // The screen's own isLoading flag is the indicator here, because ejecutarOperacion gets
        // mostrarLoading = false; alFinal is where the flag is cleared.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            mostrarLoading = false,
            nombreOperacion = "obtenerConfiguracionInventario",
            suministrador = { repository.obtener() },
            alOk = { resp -> aplicar(resp, conservarEdicion = true) },
            alError = { e ->
                _uiState.update { it.copy(error = e.mensaje.ifBlank { "Error al cargar" }) }
            },
            alFinal = { _uiState.update { it.copy(isLoading = false) } }
        )
    }

    // Always replaces original with the response, and also replaces config unless conservarEdicion
    // is true and the user is editing.
    private fun aplicar(resp: ConfiguracionInventarioResponse, conservarEdicion: Boolean) {
        val form = resp.toFormState()
        // La respuesta puede traer un modoInventario nuevo: actualizar la sesión enseguida.
        resp.modoInventario?.let {
            sessionManager.actualizarNivelInventario(NivelInventario.desdeClaim(it))
        }
        _uiState.update { actual ->
            actual.copy(
                config = if (conservarEdicion && actual.editando) actual.config else form,
                original = form
            )
        }
    }

    fun editar() {
        if (!puedeEditar) return
        // Starts editing from the last server snapshot and falls back to config only when no
        // snapshot exists.
        _uiState.update { it.copy(editando = true, config = it.original ?: it.config) }
    }

    /** Restaura el último valor cargado desde el servidor y sale del modo edición. */
    fun cancelarEdicion() {
        // Ignored while a save is pending, so the form cannot be reset under an in-flight request.
        if (_uiState.value.isSubmitting) return
        _uiState.update { it.copy(editando = false, config = it.original ?: it.config) }
    }

    fun updateForm(transform: (ConfiguracionInventarioFormState) -> ConfiguracionInventarioFormState) {
        // Does nothing until a configuration is loaded; the transform's result replaces config as
        // a whole.
        val actual = _uiState.value.config ?: return
        _uiState.update { it.copy(config = transform(actual)) }
    }

    fun guardar() {
        if (!puedeEditar) return
        val actual = _uiState.value.config ?: return
        // The validated copy is stored before the checks, so the error text shows in the form even
        // when the save is blocked; the isSubmitting check drops a second tap during a pending
        // save.
        val validado = actual.validar()
        _uiState.update { it.copy(config = validado) }
        if (!validado.esValido() || _uiState.value.isSubmitting) return

        _uiState.update { it.copy(isSubmitting = true) }
        val request = ActualizarConfiguracionInventarioRequest(
            metodoCosteo = validado.metodoCosteo.codigo,
            alertarStockMinimo = validado.alertarStockMinimo,
            controlaLotes = validado.controlaLotes,
            diasAlertaVencimiento = validado.diasAlertaVencimientoText.toIntOrNull()
                ?: validado.diasAlertaVencimiento,
            permiteRecepcionParcial = validado.permiteRecepcionParcial,
            kardexRegistraDevoluciones = validado.kardexRegistraDevoluciones
        )
        // mostrarLoading is not passed here. On success, the response becomes both original and
        // config and edit mode ends. On failure, the edited form and edit mode are kept so the
        // user can retry.
        ejecutarOperacion(
            nombreOperacion = "actualizarConfiguracionInventario",
            suministrador = { repository.actualizar(request) },
            alOk = { resp ->
                aplicar(resp, conservarEdicion = false)
                // El guardado exitoso cierra la edición: vuelve el modo lectura.
                _uiState.update { it.copy(isSubmitting = false, editando = false) }
                uiMessageBus?.emit(OverlayMessages.exitoOperacion("Configuración guardada"))
            },
            alError = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                uiMessageBus?.emit(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudo guardar la configuración." }
                    )
                )
            }
        )
    }
}
