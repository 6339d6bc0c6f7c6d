/*
 * Drives the ticket configuration screen: it loads the configuration through the repository, turns
 * responses into form state, and lets permitted users edit, apply presets and save. All state
 * lives in one StateFlow. cargar fills both the form and its original copy, and editar starts an
 * edit from that original. updateForm, toggleFlag and aplicarPreset change only the form. guardar
 * validates, sends, and on success replaces both copies with the server's reply. Repository calls
 * run through ejecutarOperacion from BaseViewModel, with success and failure callbacks plus, on
 * load, a final step.
 */
package com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.ui

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.data.remote.response.ConfiguracionTicketResponse
import com.gartadex.TiendaAppSaaS.feature.configuracion_ticket.domain.ConfiguracionTicketRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * Nullable response texts become empty strings, and unknown codes fall back through each enum's
 * fromCodigo. Number fields also get text twins for the inputs: a null numeroCopias gives
 * numeroCopiaText "", and null copy or separate-printer flags become false.
 */
private fun ConfiguracionTicketResponse.toFormState(): ConfiguracionTicketFormState =
    ConfiguracionTicketFormState(
        presetTicket = PresetTicketUi.fromCodigo(presetTicket),
        tituloTicket = tituloTicket,
        textoEncabezado = textoEncabezado.orEmpty(),
        mostrarLogotipo = mostrarLogotipo,
        mostrarNitEmpresa = mostrarNitEmpresa,
        mostrarDireccionEmpresa = mostrarDireccionEmpresa,
        mostrarTelefonoEmpresa = mostrarTelefonoEmpresa,
        mostrarFechaHora = mostrarFechaHora,
        mostrarNumeroGlobal = mostrarNumeroGlobal,
        mostrarNumeroInternoDia = mostrarNumeroInternoDia,
        mostrarNitCliente = mostrarNitCliente,
        mostrarNombreCajero = mostrarNombreCajero,
        mostrarNombreCaja = mostrarNombreCaja,
        formatoLineaItem = FormatoLineaItemUi.fromCodigo(formatoLineaItem),
        mostrarUnidadMedida = mostrarUnidadMedida,
        mostrarPrecioUnitario = mostrarPrecioUnitario,
        mostrarCodigoProducto = mostrarCodigoProducto,
        mostrarDescuentos = mostrarDescuentos,
        mostrarFormaPago = mostrarFormaPago,
        textoPie = textoPie.orEmpty(),
        textoLegalPie = textoLegalPie.orEmpty(),
        mostrarTelefonoEnPie = mostrarTelefonoEnPie,
        mostrarCorreoEnPie = mostrarCorreoEnPie,
        mostrarQrEnPie = mostrarQrEnPie,
        anchoPapel = AnchoPapelUi.fromCodigo(anchoPapel),
        lineasCorte = lineasCorte,
        lineasCorteText = lineasCorte.toString(),
        imprimirResumenEntrega = imprimirResumenEntrega,
        numeroCopias = numeroCopias,
        numeroCopiaText = numeroCopias?.toString() ?: "",
        imprimirCopiaInterna = imprimirCopiaInterna ?: false,
        usarImpresoraSeparada = usarImpresoraSeparada ?: false
    )

/**
 * Aplica los flags predefinidos del preset sobre el estado actual; los campos
 * que el preset no define se conservan. CUSTOM se trata como ESTANDAR.
 */
private fun presetFlags(
    preset: PresetTicketUi,
    base: ConfiguracionTicketFormState
): ConfiguracionTicketFormState = when (preset) {
    // MINIMO keeps company NIT, date/time and global number on, and turns every other listed flag
    // off.
    PresetTicketUi.MINIMO -> base.copy(
        presetTicket = preset,
        mostrarLogotipo = false,
        mostrarNitEmpresa = true,
        mostrarDireccionEmpresa = false,
        mostrarTelefonoEmpresa = false,
        mostrarFechaHora = true,
        mostrarNumeroGlobal = true,
        mostrarNumeroInternoDia = false,
        mostrarNitCliente = false,
        mostrarNombreCajero = false,
        mostrarNombreCaja = false,
        mostrarUnidadMedida = false,
        mostrarPrecioUnitario = false,
        mostrarCodigoProducto = false,
        mostrarDescuentos = false,
        mostrarFormaPago = false,
        mostrarTelefonoEnPie = false,
        mostrarCorreoEnPie = false,
        mostrarQrEnPie = false,
        imprimirResumenEntrega = false
    )
    // CUSTOM lands here too and is stored as ESTANDAR. Of the listed flags, internal day number,
    // customer NIT, cashier, register, unit, product code, footer phone, mail and QR, and delivery
    // summary stay off.
    PresetTicketUi.ESTANDAR, PresetTicketUi.CUSTOM -> base.copy(
        presetTicket = PresetTicketUi.ESTANDAR,
        mostrarLogotipo = true,
        mostrarNitEmpresa = true,
        mostrarDireccionEmpresa = true,
        mostrarTelefonoEmpresa = true,
        mostrarFechaHora = true,
        mostrarNumeroGlobal = true,
        mostrarNumeroInternoDia = false,
        mostrarNitCliente = false,
        mostrarNombreCajero = false,
        mostrarNombreCaja = false,
        mostrarUnidadMedida = false,
        mostrarPrecioUnitario = true,
        mostrarCodigoProducto = false,
        mostrarDescuentos = true,
        mostrarFormaPago = true,
        mostrarTelefonoEnPie = false,
        mostrarCorreoEnPie = false,
        mostrarQrEnPie = false,
        imprimirResumenEntrega = false
    )
    // COMPLETO sets every listed flag true. Texts, item line format, paper width, cut lines and
    // copy settings still come from base.
    PresetTicketUi.COMPLETO -> base.copy(
        presetTicket = preset,
        mostrarLogotipo = true,
        mostrarNitEmpresa = true,
        mostrarDireccionEmpresa = true,
        mostrarTelefonoEmpresa = true,
        mostrarFechaHora = true,
        mostrarNumeroGlobal = true,
        mostrarNumeroInternoDia = true,
        mostrarNitCliente = true,
        mostrarNombreCajero = true,
        mostrarNombreCaja = true,
        mostrarUnidadMedida = true,
        mostrarPrecioUnitario = true,
        mostrarCodigoProducto = true,
        mostrarDescuentos = true,
        mostrarFormaPago = true,
        mostrarTelefonoEnPie = true,
        mostrarCorreoEnPie = true,
        mostrarQrEnPie = true,
        imprimirResumenEntrega = true
    )
}

/**
 * uiMessageBus is optional; when it is null, save outcomes only change state and no overlay
 * message is emitted.
 */
class ConfiguracionTicketViewModel(
    private val repository: ConfiguracionTicketRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null
) : BaseViewModel() {
    private val _uiState = MutableStateFlow(ConfiguracionTicketUiState())

    val uiState: StateFlow<ConfiguracionTicketUiState> = _uiState.asStateFlow()

    /**
     * Set before the first load starts, so cargarSiEsNecesario runs cargar once per instance even
     * if that load fails. Direct cargar calls are not gated.
     */
    private var cargaInicialEjecutada = false

    /** Edicion permitida con el permiso de editar configuracion o con rol ADMIN. */
    val puedeEditar: Boolean
        get() = sessionManager.hasPermission(AppPermission.CONFIGURACION_EDITAR) ||
            sessionManager.hasAnyRole(AppRole.ADMIN)

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        cargar()
    }

    /**
     * Invalida la cache del repositorio y vuelve a obtener la configuracion.
     * Si hay una edicion en curso, conserva el formulario editado y solo
     * actualiza la configuracion original.
     */
    fun cargar() {
        // Clearing error hides an earlier failure while the new request runs. isLoading is reset
        // only in onFinally, whatever the outcome.
        _uiState.update {
            it.copy(
                isLoading = true,
                error = null
            )
        }
        // invalidar runs immediately before obtener inside the same operation. While editando,
        // only configuracionOriginal moves to the fresh copy, so hayCambios then compares the
        // user's edits against the latest server values.
        ejecutarOperacion(
            false,
            endpoint = "obtenerConfiguracionTicket",
            place = { repository.invalidar(); repository.obtener() },
            onSuccess = { response ->
                val formulario = response.toFormState()
                _uiState.update { current ->
                    current.copy(
                        config = if (current.editando) current.config else formulario,
                        configuracionOriginal = formulario
                    )
                }
            },
            onFailure = { e ->
                _uiState.update { it.copy(error = e.mensaje.ifBlank { "Error al cargar" }) }
            },
            onFinally = { _uiState.update { it.copy(isLoading = false) } }
        )
    }

    fun editar() {
        // The permission is checked against the session on every call, so guardar applies the same
        // check again before sending.
        if (!puedeEditar) return
        // Starts from the last loaded copy, dropping any form left over from an earlier edit. It
        // falls back to the current form if nothing was loaded.
        _uiState.update {
            it.copy(config = it.configuracionOriginal ?: it.config, editando = true)
        }
    }

    fun cancelarEdicion() {
        // Blocked during a save so the form cannot be reset while the request is still running.
        // Otherwise the form returns to the original copy.
        if (_uiState.value.isSubmitting) return
        _uiState.update {
            it.copy(config = it.configuracionOriginal ?: it.config, editando = false)
        }
    }

    /** Cambios de formulario. Ignorados si no hay config cargada. */
    fun updateForm(transform: ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) {
        // The transform applies to the snapshot read here, and presetTicket is left as is, so
        // edits made this way do not switch the preset to CUSTOM.
        val current = _uiState.value.config ?: return
        _uiState.update { it.copy(config = current.transform()) }
    }

    /** Toggle de un boolean especifico: cualquier cambio manual pasa el preset a CUSTOM. */
    fun toggleFlag(transform: ConfiguracionTicketFormState.() -> ConfiguracionTicketFormState) {
        // Example: in MINIMO, switching mostrarLogotipo on yields that flag true and presetTicket
        // CUSTOM, even when the result matches some preset's flags.
        val current = _uiState.value.config ?: return
        _uiState.update {
            it.copy(
                config = current.transform().copy(presetTicket = PresetTicketUi.CUSTOM)
            )
        }
    }

    /** Aplica los flags del preset; CUSTOM se ignora. */
    fun aplicarPreset(preset: PresetTicketUi) {
        // CUSTOM has no flag set of its own. Other presets overwrite their flags and keep texts,
        // formats and numeric fields.
        if (preset == PresetTicketUi.CUSTOM) return
        val current = _uiState.value.config ?: return
        _uiState.update { it.copy(config = presetFlags(preset, current)) }
    }

    /**
     * Publica el formulario validado y, si es valido y no hay un envio en curso,
     * envia la actualizacion. Si falla, el formulario y la edicion se conservan.
     */
    fun guardar() {
        if (!puedeEditar) return
        val current = _uiState.value.config ?: return

        // The validated form is published before the checks, so field errors appear even when the
        // form is invalid; an invalid form stops here without a request.
        val validado = current.validar()
        _uiState.update { it.copy(config = validado) }
        if (!validado.esValido()) return
        // Checked after validation, so a second tap during a save still refreshes validation but
        // sends nothing.
        if (_uiState.value.isSubmitting) return

        _uiState.update { it.copy(isSubmitting = true) }

        // The request is built from the captured validado, so form edits made while saving are not
        // sent.
        ejecutarOperacion(
            endpoint = "actualizarConfiguracionTicket",
            onSuccess = { response ->
                val persistido = response.toFormState()
                _uiState.update {
                    // Both copies take the server's reply, so hayCambios becomes false and any
                    // edits made during the save are replaced.
                    it.copy(
                        isSubmitting = false,
                        editando = false,
                        config = persistido,
                        configuracionOriginal = persistido
                    )
                }
                uiMessageBus?.emit(OverlayMessages.perfilActualizado())
            },
            onFailure = { e ->
                _uiState.update { it.copy(isSubmitting = false) }
                uiMessageBus?.emit(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudo guardar la configuración." }
                    )
                )
            },
            place = { repository.actualizar(validado.toRequest()) }
        )
    }
}
