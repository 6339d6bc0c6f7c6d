/*
 * Holds the company-profile screen state in one StateFlow of EmpresaUiState and drives it through
 * repository calls passed to ejecutarOperacion from BaseViewModel. Loading fills the profile and,
 * outside editing, the form. Saving validates the form, builds an ActualizarEmpresaRequest and
 * then reloads. Images move through three steps: proponerImagen stores the raw bytes, encuadrar
 * turns them into WebP on a background dispatcher, and subirImagen uploads that WebP. A
 * temaEnPreview flag records when the global TemaEmpresa colour preview was applied here, so
 * leaving the screen, changing detail or clearing the view model can undo it.
 */
package com.gartadex.TiendaAppSaaS.feature.empresa.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.imagen.DestinoImagen
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.ProcesadorImagen
import com.gartadex.TiendaAppSaaS.core.network.RefreshAuthenticator
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.empresa.data.remote.request.ActualizarEmpresaRequest
import com.gartadex.TiendaAppSaaS.feature.empresa.domain.EmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaDetalle
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaFormState
import com.gartadex.TiendaAppSaaS.feature.empresa.model.EmpresaUiState
import com.gartadex.TiendaAppSaaS.feature.empresa.model.LogoRatio
import com.gartadex.TiendaAppSaaS.feature.empresa.model.toFormState
import com.gartadex.TiendaAppSaaS.feature.empresa_documento.domain.InfoDocumentoEmpresaRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Proporción de la portada: 16:9.
 */
const val PROPORCION_PORTADA = 1.7777778f

class EmpresaViewModel(
    private val repository: EmpresaRepository,
    private val sessionManager: SessionManager,
    private val uiMessageBus: UiMessageBus? = null,
    private val refreshAuthenticator: RefreshAuthenticator? = null,
    private val infoDocumento: InfoDocumentoEmpresaRepository? = null
) : BaseViewModel() {
    /**
     * Does nothing when no message bus was given, so messages are optional.
     */
    private fun avisar(m: UiMessage) {
        uiMessageBus?.emit(m)
    }

    private val _uiState = MutableStateFlow(EmpresaUiState())

    val uiState: StateFlow<EmpresaUiState> = _uiState.asStateFlow()

    /**
     * Set by cargarSiEsNecesario and cleared by tryClearLoadedSession, so the automatic load runs
     * once per entry to the screen.
     */
    private var cargaInicialEjecutada: Boolean = false

    val nivelInventario: StateFlow<NivelInventario> = sessionManager.nivelInventario

    /**
     * Recomputed on every read from the session, so role or permission changes take effect without
     * rebuilding the view model.
     */
    val puedeEditar: Boolean
        get() = sessionManager.hasAnyRoleAndPermission(
            roles = arrayOf(AppRole.ADMIN, AppRole.GERENTE),
            permissions = arrayOf(AppPermission.EMPRESA_EDITAR)
        )

    val esAdmin: Boolean
        get() = sessionManager.hasRole(AppRole.ADMIN)

    /**
     * The flag is set before loading starts, so a failed first load is not retried here; refrescar
     * or recargar must be used for that.
     */
    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        cargarPerfil()
    }

    fun cargarPerfil() {
        // The error is cleared before the request, so a stale message is gone while the new load
        // runs; onFinally turns isLoading off on both success and failure.
        _uiState.update { it.copy(isLoading = true, error = null) }
        ejecutarOperacion(
            false,
            tag = "obtenerEmpresaPerfil",
            onSuccess = { perfil ->
                _uiState.update {
                    // While in EDITAR the form is kept, so a reload does not overwrite edits the
                    // user has not saved yet.
                    it.copy(
                        perfil = perfil,
                        form = if (it.detalle == EmpresaDetalle.EDITAR) it.form else perfil.toFormState()
                    )
                }
            },
            onError = { f ->
                _uiState.update {
                    it.copy(error = f.mensaje.ifBlank { "Error al cargar empresa" })
                }
            },
            onFinally = {
                _uiState.update { it.copy(isLoading = false) }
            },
            request = { repository.obtenerPerfil() }
        )
    }

    /**
     * Ignored while saving or uploading, or when the requested detail is already open. Leaving
     * EDITAR undoes any colour preview. Any change of detail drops the pending crop, the ready
     * image and their error. For example, going from EDITAR to LOGO reverts the theme, keeps the
     * form and clears logoRatio.
     */
    fun abrir(detalle: EmpresaDetalle) {
        val estado = _uiState.value
        if (estado.isSubmitting || estado.isUploadingImagen || estado.detalle == detalle) return
        if (estado.detalle == EmpresaDetalle.EDITAR) revertirPreviewTema()
        _uiState.update {
            it.copy(
                detalle = detalle,
                form = if (detalle == EmpresaDetalle.EDITAR) {
                    // Entering EDITAR starts from the saved profile; if no profile has loaded yet,
                    // the current form stays.
                    it.perfil?.toFormState() ?: it.form
                } else {
                    it.form
                },
                logoRatio = null,
                imagenPorEncuadrar = null,
                imagenLista = null,
                errorImagen = null
            )
        }
    }

    /**
     * Goes back to INFO; this is a no-op when INFO is already open.
     */
    fun volver() = abrir(EmpresaDetalle.INFO)

    // Los mismos actos con los nombres que usa la pantalla.
    fun refrescar() = cargarPerfil()
    fun recargar() = cargarPerfil()
    fun seleccionarDetalle(detalle: EmpresaDetalle) = abrir(detalle)

    /** Al salir de la pantalla: la próxima entrada vuelve a cargar el perfil y se quita la vista previa del color. */
    fun tryClearLoadedSession() {
        cargaInicialEjecutada = false
        revertirPreviewTema()
    }

    /**
     * MutableStateFlow.update may call transform more than once under contention, so transform
     * should have no side effects.
     */
    fun updateForm(transform: (EmpresaFormState) -> EmpresaFormState) {
        _uiState.update { it.copy(form = transform(it.form)) }
    }

    /**
     * The hex is upper-cased before the preview; a null colorSeed is passed through unchanged.
     */
    fun previsualizarColor() {
        val hex = _uiState.value.form.colorSeed?.uppercase()
        com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa.previsualizar(hex)
        _uiState.update { it.copy(temaEnPreview = true) }
    }

    /**
     * Clears the theme even when no preview is active, and puts the form colour back to the saved
     * one, or null if no profile is loaded.
     */
    fun restablecerColor() {
        com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa.limpiar()
        _uiState.update {
            it.copy(
                temaEnPreview = false,
                form = it.form.copy(colorSeed = it.perfil?.colorSeed)
            )
        }
    }

    /**
     * Only acts when this view model applied a preview, so it cannot clear a theme it did not set.
     */
    fun revertirPreviewTema() {
        if (!_uiState.value.temaEnPreview) return
        com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa.limpiar()
        _uiState.update { it.copy(temaEnPreview = false) }
    }

    /**
     * Validation runs and is stored first, so field errors appear even if the save then stops
     * because the form is invalid or a save is already running.
     */
    fun intentarGuardar() {
        if (!puedeEditar) return
        val form = _uiState.value.form.validar()
        _uiState.update { it.copy(form = form) }
        if (!form.esValido() || _uiState.value.isSubmitting) return

        _uiState.update { it.copy(isSubmitting = true) }
        val colorSeed = form.colorSeed?.uppercase()
        // Each blank optional field is sent as null with its matching limpiar flag set. For
        // example, a nit of "  " gives nit = null and limpiarNit = true. nombreComercial has no
        // clear flag, and idioma and zonaHoraria are not trimmed.
        val request = ActualizarEmpresaRequest(
            nombreComercial = form.nombreComercial.trim().ifBlank { null },
            nit = form.nit.trim().ifBlank { null },
            nombreFiscal = form.nombreFiscal.trim().ifBlank { null },
            direccionFiscal = form.direccionFiscal.trim().ifBlank { null },
            telefonoContacto = form.telefonoContacto.trim().ifBlank { null },
            correoContacto = form.correoContacto.trim().ifBlank { null },
            limpiarNit = form.nit.isBlank(),
            limpiarNombreFiscal = form.nombreFiscal.isBlank(),
            limpiarDireccionFiscal = form.direccionFiscal.isBlank(),
            limpiarTelefono = form.telefonoContacto.isBlank(),
            limpiarCorreo = form.correoContacto.isBlank(),
            regimenFiscal = form.regimenFiscal?.codigo,
            limpiarRegimen = form.regimenFiscal == null,
            idioma = form.idioma.ifBlank { null },
            zonaHoraria = form.zonaHoraria.ifBlank { null },
            colorSeed = colorSeed,
            limpiarColor = form.colorSeed == null,
            horarioRestringido = form.horarioRestringido,
            horarioInicio1 = form.horarioInicio1.ifBlank { null },
            horarioFin1 = form.horarioFin1.ifBlank { null },
            horarioInicio2 = if (form.horarioFranja2Visible) {
                // The second time band is sent only when it is visible; when hidden, both ends go
                // as null and limpiarFranja2 is true.
                form.horarioInicio2.ifBlank { null }
            } else {
                null
            },
            horarioFin2 = if (form.horarioFranja2Visible) {
                form.horarioFin2.ifBlank { null }
            } else {
                null
            },
            limpiarFranja2 = !form.horarioFranja2Visible,
            horarioDias = form.horarioDias.sorted(),
            horarioToleranciaMin = form.horarioToleranciaMin,
            horarioGraciaCajaMin = form.horarioGraciaCajaMin
        )

        // Compares without regard to case against the saved colour. For example, "#ff0000" against
        // "#FF0000" counts as no change, and null against null is also no change.
        val colorCambio = !colorSeed.equals(_uiState.value.perfil?.colorSeed, ignoreCase = true)
        ejecutarOperacion(
            tag = "actualizarEmpresaPerfil",
            onSuccess = {
                if (colorCambio) {
                    // A changed colour is applied right away; an unchanged one simply drops any
                    // preview.
                    aplicarColorGuardado(colorSeed)
                } else {
                    com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa.limpiar()
                }
                _uiState.update {
                    // Both the submitting flag and the preview flag are cleared on success, so
                    // neither later leaving the screen nor onCleared resets the applied colour.
                    it.copy(isSubmitting = false, detalle = EmpresaDetalle.INFO, temaEnPreview = false)
                }
                // Tickets and documents read the company's data from this cache: drop it so they take the saved data.
                infoDocumento?.invalidar()
                avisar(com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages.perfilActualizado())
                cargarPerfil()
            },
            onError = { f ->
                _uiState.update { it.copy(isSubmitting = false) }
                avisar(
                    com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
                        .errorOperacion(f.mensaje.ifBlank { "No se pudo actualizar la empresa." })
                )
            },
            request = { repository.actualizarPerfil(request) }
        )
    }

    /** Aplica el color guardado y lo confirma refrescando la sesión. */
    private fun aplicarColorGuardado(colorSeed: String?) {
        com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa.previsualizar(colorSeed)
        // Without an authenticator, the saved colour stays applied through the preview mechanism.
        val auth = refreshAuthenticator ?: return
        viewModelScope.launch {
            // Any failure of the session refresh becomes null here instead of being thrown.
            val sesion = runCatching { auth.refrescarSesionCoordinado(forzarFresco = true) }.getOrNull()
            if (sesion == null) return@launch // falla: queda el color en previsualización
            // The preview is removed only when the refreshed session reports the same colour that
            // was saved, compared without regard to case.
            if (sesion.colorSeed.equals(colorSeed, ignoreCase = true)) {
                com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa.limpiar()
            }
        }
    }

    fun elegirLogoRatio(ratio: LogoRatio) {
        _uiState.update {
            // Choosing the same ratio again keeps the ready image; choosing a different ratio
            // discards it, because it was cropped to the old ratio.
            if (it.logoRatio == ratio) return@update it
            it.copy(logoRatio = ratio, imagenLista = null, errorImagen = null)
        }
    }

    /** Bytes crudos recibidos: abre el encuadre. */
    fun proponerImagen(bytes: ByteArray) {
        val estado = _uiState.value
        if (estado.isUploadingImagen) return
        // On the logo detail a ratio must be chosen first, since encuadrar needs it to set the
        // crop proportion.
        if (estado.detalle == EmpresaDetalle.LOGO && estado.logoRatio == null) return
        _uiState.update { it.copy(imagenPorEncuadrar = bytes, errorImagen = null) }
    }

    fun cancelarEncuadre() {
        _uiState.update { it.copy(imagenPorEncuadrar = null) }
    }

    /** Genera el WebP del encuadre y lo deja listo para subir. */
    fun encuadrar(fondoArgb: Int?, giro: Int, encuadre: Encuadre) {
        val estado = _uiState.value
        val bytes = estado.imagenPorEncuadrar ?: return
        val esLogo = estado.detalle == EmpresaDetalle.LOGO
        // A logo uses the chosen ratio, or CUADRADO if none is set; the cover uses 16:9, about
        // 1.7778.
        val ratio = if (esLogo) {
            (estado.logoRatio ?: LogoRatio.CUADRADO).proporcion
        } else {
            16f / 9f
        }
        _uiState.update { it.copy(isProcesandoEncuadre = true, errorImagen = null) }
        viewModelScope.launch {
            // Decoding and encoding run on Dispatchers.Default instead of the main thread.
            // runCatching turns an unreadable image, reported through error(...), into an
            // errorImagen message.
            val resultado = withContext(Dispatchers.Default) {
                runCatching {
                    val bitmap = ProcesadorImagen.leer(bytes)
                        ?: error("No se pudo leer la imagen.")
                    ProcesadorImagen.conProporcion(
                        original = bitmap,
                        fondoArgb = fondoArgb,
                        giro = giro,
                        encuadre = encuadre,
                        proporcion = ratio,
                        destino = if (esLogo) DestinoImagen.LOGO_EMPRESA else DestinoImagen.PORTADA_EMPRESA
                    )
                }
            }
            // On success the pending bytes are replaced by the WebP. On failure the pending bytes
            // are kept, so the crop can be tried again.
            resultado.fold(
                onSuccess = { webp ->
                    _uiState.update {
                        it.copy(
                            imagenPorEncuadrar = null,
                            imagenLista = webp,
                            isProcesandoEncuadre = false
                        )
                    }
                },
                onFailure = { e ->
                    _uiState.update {
                        it.copy(
                            isProcesandoEncuadre = false,
                            errorImagen = e.message ?: "No se pudo preparar la imagen."
                        )
                    }
                }
            )
        }
    }

    /**
     * Needs a WebP ready from encuadrar, no upload in progress and edit rights; otherwise it
     * returns without any message.
     */
    fun subirImagen() {
        val estado = _uiState.value
        val webp = estado.imagenLista ?: return
        if (estado.isUploadingImagen || !puedeEditar) return
        val esLogo = estado.detalle == EmpresaDetalle.LOGO
        _uiState.update { it.copy(isUploadingImagen = true, errorImagen = null) }
        ejecutarOperacion(
            tag = if (esLogo) "subirEmpresaLogo" else "subirEmpresaImagen",
            onSuccess = {
                _uiState.update {
                    // Returns to INFO and drops the uploaded image and ratio, then reloads so the
                    // profile shows the new image.
                    it.copy(
                        detalle = EmpresaDetalle.INFO,
                        logoRatio = null,
                        imagenLista = null
                    )
                }
                avisar(
                    com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages.perfilActualizado()
                )
                cargarPerfil()
            },
            onError = { f ->
                val texto = f.mensaje.ifBlank {
                    // The fallback text depends on whether the logo or the cover was being
                    // uploaded.
                    if (esLogo) "No se pudo subir el logo." else "No se pudo subir la imagen."
                }
                _uiState.update { it.copy(errorImagen = texto) }
                avisar(
                    com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
                        .errorOperacion(texto)
                )
            },
            onFinally = {
                _uiState.update { it.copy(isUploadingImagen = false) }
            },
            request = {
                if (esLogo) repository.subirLogo(webp) else repository.subirImagen(webp)
            }
        )
    }

    /**
     * Covers the case where the view model is destroyed without the screen's dispose path having
     * reverted the preview.
     */
    override fun onCleared() {
        // Salir de la vista sin guardar no debe dejar aplicado el color en previsualización.
        if (_uiState.value.temaEnPreview) {
            com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa.limpiar()
        }
        super.onCleared()
    }
}
