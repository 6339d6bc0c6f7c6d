/*
 * Holds the profile screen's state in one StateFlow and runs the profile actions against
 * PerfilRepository: loading the profile and the user's own credential, editing personal data and
 * password, changing the credential code, cropping and uploading a photo, syncing the session and
 * managing sessions. Most actions that call the repository first set a busy flag in PerfilUiState
 * and return early if it is already set. They then run through ejecutarOperacion, update the state
 * on success or failure, and post an overlay message. Write actions end by calling cargarPerfil,
 * cargarMiCredencial or cargarSesiones, so the screen shows the server's values. perfilOriginal
 * keeps the last profile that loaded successfully. It is the source for discarding edits, and it
 * decides whether a load failure is shown as an error.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.lifecycle.viewModelScope
import com.gartadex.TiendaAppSaaS.core.imagen.Encuadre
import com.gartadex.TiendaAppSaaS.core.imagen.FotoPerfilLocal
import com.gartadex.TiendaAppSaaS.core.network.RefreshAuthenticator
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.SessionManager
import com.gartadex.TiendaAppSaaS.core.sync.SincronizarConfiguracionesUseCase
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessage
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.request.ActualizarDatosPersonalesRequest
import com.gartadex.TiendaAppSaaS.feature.perfil.data.remote.response.PerfilResponse
import com.gartadex.TiendaAppSaaS.feature.perfil.domain.PerfilRepository
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilFormState
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilUiState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Every optional dependency is null-checked where it is used. Without uiMessageBus no overlay
 * appears. Without refreshAuthenticator, sincronizar returns at once and puedeSincronizar is
 * false. Without fotoPerfilLocal the local photo copy is never touched. Without authPreferences
 * deviceMode falls back to null.
 */
class PerfilViewModel(
    private val repository: PerfilRepository,
    private val sessionManager: SessionManager,
    private val authPreferences: AuthPreferences? = null,
    private val refreshAuthenticator: RefreshAuthenticator? = null,
    private val uiMessageBus: UiMessageBus? = null,
    private val sincronizarConfiguraciones: SincronizarConfiguracionesUseCase? = null,
    // Copia local de la foto de perfil.
    private val fotoPerfilLocal: FotoPerfilLocal? = null
) : BaseViewModel() {

    /**
     * Messages are dropped silently when no bus was given, so every caller can call this without
     * checking.
     */
    private fun avisar(mensaje: UiMessage) { uiMessageBus?.emit(mensaje) }

    private val _uiState = MutableStateFlow(PerfilUiState())
    val uiState: StateFlow<PerfilUiState> = _uiState.asStateFlow()

    /**
     * Read from the session on every access and never stored in uiState, so it follows role
     * changes without a reload.
     */
    val esAdmin: Boolean get() = sessionManager.hasRole(AppRole.ADMIN)

    /**
     * Set only in the success branch of cargarPerfil. While it is null, a load failure sets an
     * error and fills the email from the session. descartarCambios then only clears the password
     * fields.
     */
    private var perfilOriginal: PerfilResponse? = null
    /**
     * Set to true before the first load starts, so cargarSiEsNecesario runs once per ViewModel
     * even if that load fails. A retry has to call cargarPerfil directly.
     */
    private var cargaInicialEjecutada = false

    fun cargarSiEsNecesario() {
        if (cargaInicialEjecutada) return
        cargaInicialEjecutada = true
        // Takes a snapshot of the current deviceMode; it does not follow later changes.
        // sincronizar refreshes it after a successful sync.
        _uiState.update { it.copy(deviceMode = authPreferences?.state?.value?.deviceMode) }
        cargarPerfil()
        // La credencial se carga aparte: si falla, no afecta la carga del perfil.
        cargarMiCredencial()
    }

    fun cargarPerfil() {
        // Clears any previous error so a retry does not keep showing the old message while it
        // loads; cargando is turned off again in limpiarUi.
        _uiState.update { it.copy(cargando = true, error = null) }
        // On success the form is rebuilt from the profile only when editandoInformacion is false,
        // so a reload does not wipe fields being typed. Example: nombres "Ana" and apellidos null
        // give "Ana " and, after trim, "Ana". A blank empresaNombre falls back to the session's
        // empresa_nombre_comercial. On failure only blank or empty fields are filled from the
        // session. The error is set only if no profile ever loaded. A statusCode of 0 also posts
        // sinConexion.
        ejecutarOperacion(
            esperarLogin = false,
            evitarDobleClick = false, // es una lectura: corre también desde el éxito de subir la foto o sincronizar
            nombre = "obtenerPerfil",
            exito = { perfil ->
                perfilOriginal = perfil
                actualizarFotoLocal(perfil.urlFotoPerfil)
                val usuario = sessionManager.userInfo.value
                _uiState.update { current ->
                    current.copy(
                        form = if (current.editandoInformacion) current.form else perfil.toFormState(current.form),
                        nombreCompleto = "${perfil.nombres.orEmpty()} ${perfil.apellidos.orEmpty()}".trim(),
                        urlFotoPerfil = perfil.urlFotoPerfil,
                        empresa = perfil.empresaNombre?.takeIf { it.isNotBlank() }
                            ?: usuario?.empresa_nombre_comercial.orEmpty(),
                        roles = perfil.roles.orEmpty(),
                        estadoEnEmpresa = perfil.estadoEnEmpresa,
                        fechaIngreso = perfil.fechaIngreso,
                        cantidadSesionesActivas = perfil.sesionesActivas,
                        requiereCambioPassword = perfil.requiereCambioPassword
                    )
                }
            },
            falla = { e ->
                // Sin red o con falla del backend: los datos vacíos se completan con los del JWT.
                val usuario = sessionManager.userInfo.value
                _uiState.update { current ->
                    current.copy(
                        nombreCompleto = current.nombreCompleto.ifBlank {
                            "${usuario?.userName.orEmpty()} ${usuario?.userLastName.orEmpty()}".trim()
                        },
                        empresa = current.empresa.ifBlank { usuario?.empresa_nombre_comercial.orEmpty() },
                        roles = current.roles.ifEmpty { usuario?.roles.orEmpty() },
                        urlFotoPerfil = current.urlFotoPerfil ?: usuario?.userUrlPhoto,
                        form = if (perfilOriginal == null) current.form.copy(email = usuario?.userMail.orEmpty()) else current.form,
                        error = if (perfilOriginal == null) e.mensaje.ifBlank { "No se pudo cargar tu perfil" } else null
                    )
                }
                if (e.statusCode == 0) avisar(OverlayMessages.sinConexion())
            },
            limpiarUi = { _uiState.update { it.copy(cargando = false) } },
            operation = { repository.obtenerPerfil() }
        )
    }

    /** Carga la credencial propia. Si falla, solo se deja de mostrar el codigo. */
    fun cargarMiCredencial() {
        // Runs independently of cargarPerfil. A failure resets to "no credential" without posting
        // any message.
        ejecutarOperacion(
            esperarLogin = false,
            evitarDobleClick = false, // es una lectura: corre también desde el éxito de cambiar el código
            nombre = "obtenerMiCredencial",
            exito = { c ->
                _uiState.update { it.copy(tieneCredencial = c.tieneCredencial, miCredencialCodigo = c.codigoCorto) }
            },
            // Si falla, simplemente no se muestra codigo.
            falla = { _uiState.update { it.copy(tieneCredencial = false, miCredencialCodigo = null) } },
            operation = { repository.obtenerMiCredencial() }
        )
    }

    /** Abre el dialog de edicion de codigo. Pre-carga el codigo actual para
     *  editarlo en lugar de empezar de cero. */
    fun abrirEditarCodigoCredencial() {
        // Pre-fills the current code, or an empty string when there is none, so the user edits it
        // rather than retyping it.
        _uiState.update {
            it.copy(editandoCodigoCredencial = true, codigoCredencialEditando = it.miCredencialCodigo ?: "")
        }
    }

    /** Filtra mientras se escribe: alfanumerico A-Z/0-9/Ñ, mayusculas, max 15.
     *  No permite espacios ni simbolos. */
    fun updateCodigoCredencialEditando(nuevo: String) {
        // Uppercases first so lowercase letters survive the filter. Example: "ab-c ñ12" becomes
        // "AB-C Ñ12", then "ABCÑ12" after filtering; anything past 15 characters is cut.
        val filtrado = nuevo
            .uppercase()
            .filter { it in 'A'..'Z' || it in '0'..'9' || it == 'Ñ' }
            .take(15)
        _uiState.update { it.copy(codigoCredencialEditando = filtrado) }
    }

    fun cerrarEditarCodigoCredencial() {
        // While a save is running the dialog cannot be closed; it is closed by the success branch
        // of guardarCodigoCredencial instead.
        if (_uiState.value.isGuardandoCodigoCredencial) return
        _uiState.update { it.copy(editandoCodigoCredencial = false, codigoCredencialEditando = "") }
    }

    /** Cambia el codigo de MI credencial (usuario final). Solo letras y numeros,
     *  6..15 caracteres. */
    fun guardarCodigoCredencial() {
        // Characters have already been filtered on input, so trim only matters if the field was
        // set some other way.
        val codigo = _uiState.value.codigoCredencialEditando.trim()
        // Checked before the busy guard, so a too-short code warns even during a save. Example:
        // "ABC12" has length 5 and is rejected; "ABC123" passes.
        if (codigo.length !in 6..15) {
            avisar(OverlayMessages.advertencia("Código inválido", "El código debe tener entre 6 y 15 caracteres (letras y números)."))
            return
        }
        if (_uiState.value.isGuardandoCodigoCredencial) return
        // Set before launching so a second tap returns at the guard above.
        _uiState.update { it.copy(isGuardandoCodigoCredencial = true) }
        // No limpiarUi is passed, so both branches clear isGuardandoCodigoCredencial themselves.
        // The dialog closes only on success, and a failure keeps the typed code for another try.
        ejecutarOperacion(
            nombre = "cambiarCodigoCredencial",
            exito = {
                _uiState.update {
                    it.copy(
                        editandoCodigoCredencial = false,
                        codigoCredencialEditando = "",
                        isGuardandoCodigoCredencial = false
                    )
                }
                avisar(OverlayMessages.exitoOperacion("Código de credencial actualizado"))
                // Recarga el codigo mostrado.
                cargarMiCredencial()
            },
            falla = { e ->
                _uiState.update { it.copy(isGuardandoCodigoCredencial = false) }
                avisar(OverlayMessages.errorOperacion(e.mensaje.ifBlank { "No se pudo actualizar el código." }))
            },
            operation = { repository.cambiarCodigoCredencial(codigo) }
        )
    }

    // ── Foto: propone y luego sube, todo en bytes en memoria ──

    /** Guarda los bytes propuestos para el editor de encuadre.
     *  No se sube nada hasta llamar a subirFotoPerfil. */
    fun proponerFoto(bytes: ByteArray) {
        // New picks are ignored during an upload, so the bytes being uploaded are not replaced
        // under the editor.
        if (_uiState.value.isUploadingFoto) return
        _uiState.update { it.copy(fotoPorEncuadrar = bytes, errorFoto = null) }
    }

    /** Aplica el encuadre a la foto propuesta, la reencodifica y la sube. */
    fun subirFotoPerfil(fondoArgb: Int?, giro: Int, encuadre: Encuadre) {
        // The proposed bytes are read before launching. Without a proposed photo the call does
        // nothing and shows no message.
        val original = _uiState.value.fotoPorEncuadrar ?: return
        if (_uiState.value.isUploadingFoto) return
        _uiState.update { it.copy(isUploadingFoto = true, errorFoto = null) }
        // Success clears fotoPorEncuadrar, which closes the editor, and reloads the profile to get
        // the new URL. Failure keeps the bytes and sets errorFoto. isUploadingFoto is cleared in
        // limpiarUi.
        ejecutarOperacion(
            nombre = "subirFotoPerfil",
            exito = {
                // Listo: cerramos el dialog y refrescamos la foto mostrada.
                _uiState.update { it.copy(fotoPorEncuadrar = null) }
                avisar(OverlayMessages.fotoPerfilActualizada())
                cargarPerfil()
            },
            falla = { e ->
                // El encuadre queda abierto para reintentar sin rehacer nada.
                val msg = e.mensaje.ifBlank { "No se pudo subir la foto." }
                _uiState.update { it.copy(errorFoto = msg) }
                avisar(OverlayMessages.errorOperacion(msg))
            },
            limpiarUi = { _uiState.update { it.copy(isUploadingFoto = false) } },
            operation = {
                val webp = withContext(Dispatchers.Default) {
                    // Cropping and WebP encoding are CPU work, so they run on Dispatchers.Default.
                    // The upload then runs back in the operation's own context.
                    prepararFotoPerfilWebp(original, fondoArgb, giro, encuadre)
                }
                repository.subirFotoPerfil(webp)
            }
        )
    }

    /** Cerrar el editor sin guardar: encuadre e imagen se descartan completos. */
    fun cancelarFoto() {
        // Blocked during an upload so the editor cannot be cleared while its bytes are in flight.
        if (_uiState.value.isUploadingFoto) return
        _uiState.update { it.copy(fotoPorEncuadrar = null, errorFoto = null) }
    }

    /** Actualiza la copia local de la foto del usuario con la URL recibida:
     *  sin URL se borra la copia; si no, se guarda la nueva salvo que sea redundante. */
    private fun actualizarFotoLocal(urlNueva: String?) {
        // Returns without doing anything when there is no local store or no logged-in user.
        val fuente = fotoPerfilLocal ?: return
        val usuario = sessionManager.userInfo.value ?: return
        // The id is captured before launching, so the coroutine acts for the user who was logged
        // in when the profile arrived.
        val usuarioId = usuario.userId
        viewModelScope.launch {
            // A null or blank URL means the profile has no photo, so the local copy is deleted
            // rather than kept stale.
            if (urlNueva.isNullOrBlank()) {
                fuente.borrar(usuarioId)
                return@launch
            }
            // Delegates to the overload that takes the store and the user id.
            actualizarFotoLocal(urlNueva, fuente, usuarioId)
        }
    }

    fun editarInformacion() {
        // While this flag is true, cargarPerfil leaves the form alone.
        _uiState.update { it.copy(editandoInformacion = true) }
    }

    fun updateForm(transform: (PerfilFormState) -> PerfilFormState) {
        // The transform runs inside update on the latest form, so two quick edits do not overwrite
        // each other.
        _uiState.update { it.copy(form = transform(it.form)) }
    }

    fun descartarCambios() {
        val original = perfilOriginal
        _uiState.update {
            // With a loaded profile, the form is rebuilt from it on a fresh PerfilFormState.
            // Otherwise the current fields stay and only the passwords are emptied.
            val form = original?.toFormState(PerfilFormState()) ?: it.form.copy(
                contrasenaActual = "",
                contrasenaNueva = "",
                contrasenaConfirmar = ""
            )
            it.copy(editandoInformacion = false, form = form)
        }
    }

    fun descartarContrasena() {
        _uiState.update {
            // Clears only the three password fields and leaves personal data and editing mode
            // unchanged.
            it.copy(form = it.form.copy(contrasenaActual = "", contrasenaNueva = "", contrasenaConfirmar = ""))
        }
    }

    fun guardarDatosPersonales() {
        val form = _uiState.value.form
        // isBlank also rejects names made only of spaces, for example "   ".
        if (form.nombres.isBlank() || form.apellidos.isBlank()) {
            avisar(OverlayMessages.advertencia("Datos incompletos", "Nombres y apellidos son requeridos."))
            return
        }
        // Checked after validation, so invalid input still gets its warning during a save.
        if (_uiState.value.isSaving) return
        _uiState.update { it.copy(isSaving = true) }
        // Blank phone or birth date are sent as null. The names and phone are trimmed but the date
        // is sent as typed.
        val request = ActualizarDatosPersonalesRequest(
            nombres = form.nombres.trim(),
            apellidos = form.apellidos.trim(),
            telefono = form.telefono.trim().ifBlank { null },
            fechaNacimiento = form.fechaNacimiento.ifBlank { null }
        )
        ejecutarOperacion(
            nombre = "actualizarDatosPersonales",
            exito = {
                _uiState.update {
                    // Shows the new name right away, before cargarPerfil returns the server's
                    // version.
                    it.copy(editandoInformacion = false, nombreCompleto = "${request.nombres} ${request.apellidos}")
                }
                avisar(OverlayMessages.perfilActualizado())
                cargarPerfil()
            },
            falla = { e ->
                avisar(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudo actualizar el perfil." }
                    )
                )
            },
            limpiarUi = { _uiState.update { it.copy(isSaving = false) } },
            operation = { repository.actualizarDatosPersonales(request) }
        )
    }

    fun guardarContrasena() {
        // The request uses this snapshot, so typing after the tap does not change what is sent.
        val form = _uiState.value.form
        // Confirmation is not checked for blank here. An empty confirmation still fails the
        // equality check below.
        if (form.contrasenaActual.isBlank() || form.contrasenaNueva.isBlank()) {
            avisar(OverlayMessages.advertencia("Datos incompletos", "Completa todos los campos de contraseña."))
            return
        }
        if (form.contrasenaNueva != form.contrasenaConfirmar) {
            avisar(
                OverlayMessages.advertencia(
                    "Contraseñas no coinciden",
                    "La nueva contraseña y su confirmación deben ser iguales."
                )
            )
            return
        }
        // Counts characters after the match check. Example: "abcdefg" (7) is rejected and
        // "abcdefgh" (8) passes.
        if (form.contrasenaNueva.length < 8) {
            avisar(
                OverlayMessages.advertencia(
                    "Contraseña muy corta",
                    "La nueva contraseña debe tener al menos 8 caracteres."
                )
            )
            return
        }
        if (_uiState.value.isSaving) return
        _uiState.update { it.copy(isSaving = true) }
        // Success clears the password fields before reloading the profile; failure keeps them so
        // the user can correct them. isSaving is shared with guardarDatosPersonales, so only one
        // of the two saves runs at a time.
        ejecutarOperacion(
            nombre = "cambiarContrasena",
            exito = {
                descartarContrasena()
                avisar(OverlayMessages.contrasenaActualizada())
                cargarPerfil()
            },
            falla = { e ->
                avisar(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudo cambiar la contraseña." }
                    )
                )
            },
            limpiarUi = { _uiState.update { it.copy(isSaving = false) } },
            operation = { repository.cambiarContrasena(form.contrasenaActual, form.contrasenaNueva) }
        )
    }

    /** Habilitado cuando hay un authenticator. */
    val puedeSincronizar: Boolean get() = refreshAuthenticator != null

    fun sincronizar(verificarModo: Boolean = false) {
        // Without an authenticator this returns silently and never sets isSyncing.
        val authenticator = refreshAuthenticator ?: return
        if (_uiState.value.isSyncing) return
        _uiState.update { it.copy(isSyncing = true) }

        // Con verificarModo no se sincronizan las configuraciones.
        val configs = if (verificarModo) null else sincronizarConfiguraciones

        // The result is a pair: the refreshed session, and the configuration result, which is null
        // when configs was null. deviceMode falls back to the stored preference when the refreshed
        // value is null.
        ejecutarOperacion(
            esperarLogin = false,
            nombre = if (verificarModo) "sincronizarUsuario" else "sincronizarTodo",
            exito = { (refrescado, r) ->
                _uiState.update {
                    it.copy(deviceMode = refrescado.deviceMode ?: authPreferences?.state?.value?.deviceMode)
                }
                // Sesion OK pero las configuraciones no se sincronizaron del todo -> aviso.
                if (r != null && (r.huboCorteDeRed || r.fallidasNombres.isNotEmpty())) {
                    val msg = if (r.huboCorteDeRed)
                        "Sesión al día, pero se cortó la red al sincronizar configuraciones."
                    else
                        "Sesión al día. No se sincronizó: ${r.fallidasNombres.joinToString(", ")}."
                    avisar(OverlayMessages.errorOperacion(msg))
                } else {
                    avisar(OverlayMessages.usuarioSincronizado())
                }
                cargarPerfil()
            },
            falla = { e ->
                avisar(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank {
                            if (verificarModo) "No se pudo sincronizar el usuario." else "No se pudo sincronizar."
                        }
                    )
                )
            },
            limpiarUi = { _uiState.update { it.copy(isSyncing = false) } },
            operation = { sincronizarConTimeout(authenticator, configs) }
        )
    }


    // ── Gestion de sesiones ──────────────────────────────────────

    /** Carga sesiones solo si aun no se cargaron ni se estan cargando.
     *  El "refrescar" llama a refreshSesiones(). */
    fun cargarSesionesSiEsNecesario() {
        val s = _uiState.value
        // Skips the load once sessions have loaded successfully or while a load runs. A failed
        // load leaves sesionesCargadas false, so the next call tries again.
        if (!s.sesionesCargadas && !s.isLoadingSesiones) cargarSesiones()
    }

    /** Refresca manualmente las sesiones. */
    fun refreshSesiones() {
        // Unlike the method above, this reloads even if sessions were already loaded.
        if (_uiState.value.isLoadingSesiones) return
        cargarSesiones()
    }

    /**
     * Has no busy guard of its own: callers check isLoadingSesiones, while the close actions call
     * it directly after success.
     */
    private fun cargarSesiones() {
        _uiState.update { it.copy(isLoadingSesiones = true, errorSesiones = null) }
        // The two requests run one after the other. The active-session count is overwritten with
        // the size of the list just loaded, replacing the value from cargarPerfil.
        ejecutarOperacion(
            esperarLogin = false,
            nombre = "cargarSesiones",
            exito = { (activas, historial) ->
                _uiState.update {
                    it.copy(
                        sesionesActivas = activas,
                        sesionesHistorial = historial,
                        cantidadSesionesActivas = activas.size.toLong(),
                        sesionesCargadas = true
                    )
                }
            },
            falla = { e ->
                _uiState.update {
                    it.copy(errorSesiones = e.mensaje.ifBlank { "No se pudieron cargar las sesiones." })
                }
            },
            limpiarUi = { _uiState.update { it.copy(isLoadingSesiones = false) } },
            operation = {
                val activas = repository.obtenerSesionesActivas()
                val historial = repository.obtenerHistorialSesiones()
                activas to historial
            }
        )
    }

    /** Cierra UNA sesion propia. */
    fun cerrarSesion(sessionUuid: String) {
        // isCerrandoSesion is shared with cerrarTodasLasSesiones, so only one close request runs
        // at a time.
        if (_uiState.value.isCerrandoSesion) return
        _uiState.update { it.copy(isCerrandoSesion = true) }
        ejecutarOperacion(
            nombre = "cerrarSesion",
            exito = {
                // Refresco optimista + recarga real.
                _uiState.update { s ->
                    val nuevas = s.sesionesActivas.filterNot { it.sessionUuid == sessionUuid }
                    // The closed session is removed locally before the reload. Example: three
                    // active sessions, closing one leaves two and a count of 2 until
                    // cargarSesiones returns.
                    s.copy(sesionesActivas = nuevas, cantidadSesionesActivas = nuevas.size.toLong())
                }
                avisar(OverlayMessages.sesionCerrada())
                cargarSesiones()
            },
            falla = { e ->
                avisar(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudo cerrar la sesión." }
                    )
                )
            },
            limpiarUi = { _uiState.update { it.copy(isCerrandoSesion = false) } },
            operation = { repository.cerrarSesion(sessionUuid) }
        )
    }

    /** Cierra todas las sesiones EXCEPTO la actual. */
    fun cerrarTodasLasSesiones() {
        if (_uiState.value.isCerrandoSesion) return
        _uiState.update { it.copy(isCerrandoSesion = true) }
        ejecutarOperacion(
            nombre = "cerrarTodasLasSesiones",
            exito = {
                _uiState.update { s ->
                    val nuevas = s.sesionesActivas.filter { it.esActual }
                    // Keeps only sessions marked esActual. The list then normally holds just the
                    // current one until the reload confirms it.
                    s.copy(sesionesActivas = nuevas, cantidadSesionesActivas = nuevas.size.toLong())
                }
                avisar(OverlayMessages.todasLasSesionesCerradas())
                cargarSesiones()
            },
            falla = { e ->
                avisar(
                    OverlayMessages.errorOperacion(
                        e.mensaje.ifBlank { "No se pudieron cerrar las sesiones." }
                    )
                )
            },
            limpiarUi = { _uiState.update { it.copy(isCerrandoSesion = false) } },
            operation = { repository.cerrarTodasLasSesiones() }
        )
    }

}
