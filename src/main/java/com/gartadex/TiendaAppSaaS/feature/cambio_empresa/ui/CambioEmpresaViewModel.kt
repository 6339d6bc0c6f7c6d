package com.gartadex.TiendaAppSaaS.feature.cambio_empresa.ui

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import co.touchlab.kermit.Logger
import com.gartadex.TiendaAppSaaS.core.designsystem.TemaEmpresa
import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.network.RefreshAuthenticator
import com.gartadex.TiendaAppSaaS.core.network.UnauthorizedException
import com.gartadex.TiendaAppSaaS.core.permission.DeviceMode
import com.gartadex.TiendaAppSaaS.core.session.AuthPreferences
import com.gartadex.TiendaAppSaaS.core.session.DeviceInfoProvider
import com.gartadex.TiendaAppSaaS.core.session.SesionGuardada
import com.gartadex.TiendaAppSaaS.core.session.vigente
import com.gartadex.TiendaAppSaaS.core.viewmodel.EscriturasEnCurso
import com.gartadex.TiendaAppSaaS.feature.auth.data.remote.request.LoginRequest
import com.gartadex.TiendaAppSaaS.feature.auth.domain.AuthRepository
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.CambioEmpresaRepository
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.EstadoEmpresaCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.LimpiezaAlCambiarEmpresa
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.ListaEmpresasCambio
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.PendientesLocalesPorEmpresa
import com.gartadex.TiendaAppSaaS.feature.cambio_empresa.domain.SubidasEnCurso
import com.gartadex.TiendaAppSaaS.feature.mi_plan.domain.FacturasPendientesManager
import java.util.concurrent.CancellationException
import kotlin.time.Clock
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Controla el selector de cambio de empresa: carga la lista (primero la
 * local, luego la remota), pide contrasena cuando hace falta y activa la
 * sesion de la empresa elegida.
 */
class CambioEmpresaViewModel(
    private val repository: CambioEmpresaRepository,
    internal val authRepository: AuthRepository,
    internal val preferences: AuthPreferences,
    private val refreshAuthenticator: RefreshAuthenticator,
    private val deviceInfo: DeviceInfoProvider,
    // Dependencias opcionales: sin ellas el cambio simplemente omite su parte.
    private val pendientesLocales: PendientesLocalesPorEmpresa? = null,
    private val subidas: SubidasEnCurso? = null,
    private val limpiezaDesktop: LimpiezaAlCambiarEmpresa? = null,
    private val facturasPendientes: FacturasPendientesManager? = null,
    // Cuenta de escrituras en curso; el cambio espera a que llegue a cero.
    private val escrituras: StateFlow<Int> = EscriturasEnCurso.cuenta,
    // Reloj inyectable para decidir la vigencia de las sesiones.
    private val ahoraMs: () -> Long = { Clock.System.now().toEpochMilliseconds() },
) : ViewModel() {

    internal val _uiState = MutableStateFlow(CambioEmpresaUiState())
    val uiState: StateFlow<CambioEmpresaUiState> = _uiState.asStateFlow()

    // Telon que cubre la pantalla mientras se activa la otra empresa.
    private val _transicion = MutableStateFlow<TransicionCambio?>(null)
    val transicion = _transicion.asStateFlow()

    // Ruta a la que volver una vez hecho el cambio.
    private val _rutaTrasCambio = MutableStateFlow<String?>(null)
    val rutaTrasCambio = _rutaTrasCambio.asStateFlow()

    /** Ruta en curso al abrir el selector. */
    private var rutaActual: String? = null

    private var cargaJob: Job? = null
    private var cambioJob: Job? = null

    /** Abre el selector y arranca la carga. No hace nada si ya esta visible. */
    fun abrir(rutaActual: String?) {
        // Reopening while the selector is visible would reset the state and restart the load, so a
        // second call is ignored.
        if (_uiState.value.visible) return
        this.rutaActual = rutaActual
        _uiState.value = CambioEmpresaUiState(visible = true)
        cargar()
    }

    /** Repite la carga sin reabrir el selector. */
    fun reintentarCarga() = cargar()

    /** Vigencia de una sesion segun el reloj del ViewModel. */
    internal fun vigente(sesion: SesionGuardada): Boolean =
        sesion.vigente(ahoraMs())

    private fun cargar() {
        // Only the latest load may write to the state; a slower earlier request could otherwise
        // overwrite newer results.
        cargaJob?.cancel()
        cargaJob = viewModelScope.launch {
            val correo = authRepository.correoDelAlmacen().orEmpty()
            // Primero se pinta la lista armada solo con las sesiones locales.
            val local = ListaEmpresasCambio.armar(null, preferences.almacen.value, ::vigente)
            _uiState.update {
                // With no local sessions there is nothing to draw yet, so a spinner is shown.
                // Otherwise the local list appears at once, with actualizando set while the remote
                // list loads.
                if (local.isEmpty()) {
                    it.copy(cargando = true, mensaje = null)
                } else {
                    it.copy(
                        cargando = false,
                        mensaje = null,
                        actualizando = true,
                        regionUsuario = correo,
                        empresas = local,
                    )
                }
            }
            // This runs in its own coroutine, so cancelling cargaJob does not stop it.
            cargarPendientes()
            var sinConexion = false
            val remotas = try {
                repository.listarEmpresas()
            } catch (e: CancellationException) {
                throw e
            } catch (e: UnauthorizedException) {
                // cerrar() does nothing while activating or sending a password, and the state is
                // then left as it is.
                cerrar()
                return@launch
            } catch (e: BackendException) {
                // A statusCode of 0 means no connection. Any other code is a server answer, and
                // loading stops.
                if (e.statusCode != 0) {
                    _uiState.update {
                        it.copy(
                            cargando = false,
                            mensaje = if (local.isEmpty()) e.mensaje else null,
                            actualizando = false,
                            regionUsuario = correo,
                        )
                    }
                    return@launch
                }
                // Sin conexion: se queda con la lista local.
                sinConexion = true
                // A null remote list means offline. armar then builds from local sessions only,
                // and no pruning happens.
                null
            } catch (e: Exception) {
                Logger.e(tag = TAG) { "Error cargando empresas" }
                _uiState.update {
                    it.copy(
                        cargando = false,
                        mensaje = if (local.isEmpty()) {
                            "Error inesperado. Intenta de nuevo."
                        } else {
                            null
                        },
                        actualizando = false,
                        regionUsuario = correo,
                    )
                }
                return@launch
            }
            // Las sesiones guardadas que ya no aparecen en la lista remota se
            // quitan del almacen y se revocan.
            if (remotas != null) {
                val huerfanas = ListaEmpresasCambio.sesionesHuerfanas(remotas, preferences.almacen.value)
                if (huerfanas.isNotEmpty()) {
                    // Orphans leave the store before the list is rebuilt on the next lines, so
                    // they do not reappear in it.
                    huerfanas.forEach { preferences.quitarSesion(it.usuarioEmpresaId) }
                    authRepository.revocarSesionesRetiradas(huerfanas)
                }
            }
            val empresas = ListaEmpresasCambio.armar(remotas, preferences.almacen.value, ::vigente)
            // Se fusiona con lo que ya hay en pantalla en vez de reemplazarlo.
            _uiState.update {
                it.copy(
                    cargando = false,
                    sinConexion = sinConexion,
                    actualizando = false,
                    regionUsuario = correo,
                    empresas = ListaEmpresasCambio.fusionar(it.empresas, empresas),
                )
            }
        }
    }

    /** Consulta los pendientes locales de cada sesion guardada. */
    private fun cargarPendientes() {
        val contrato = pendientesLocales ?: return
        // The sessions are read before the coroutine starts, so the count covers the store as it
        // was when loading began.
        val sesiones = preferences.almacen.value?.sesiones?.values?.toList().orEmpty()
        viewModelScope.launch {
            CargarPendientes(sesiones, contrato, this@CambioEmpresaViewModel).run()
        }
    }

    /** Cierra el selector salvo mientras se activa o se envia la contrasena. */
    fun cerrar() {
        val estado = _uiState.value
        // Closing during activation or a password submit would drop a change that is still in
        // progress.
        if (estado.activando || estado.enviandoContrasena) return
        cargaJob?.cancel()
        cambioJob?.cancel()
        // The full reset also clears the password screen and any pending single-session
        // confirmation.
        _uiState.value = CambioEmpresaUiState()
    }

    /** Toque sobre una empresa de la lista; se ignora si ya hay un cambio en marcha. */
    fun seleccionar(empresa: EmpresaCambio) {
        val state = _uiState.value
        // A switch is already under way, so extra taps are ignored.
        if (state.empresaElegidaId != null || state.enviandoContrasena || state.activando) {
            return
        }
        when (empresa.estado) {
            EstadoEmpresaCambio.ACTUAL -> cerrar()
            EstadoEmpresaCambio.SIN_ACCESO -> Unit
            EstadoEmpresaCambio.PIDE_CONTRASENA -> pedirContrasena(empresa, aviso = null)
            EstadoEmpresaCambio.LISTA -> {
                val sesionLocal = empresa.usuarioEmpresaId
                // A LISTA row with no local session has nothing to reuse, so a password is needed.
                if (sesionLocal == null) {
                    pedirContrasena(empresa, aviso = null)
                } else {
                    cambiar(empresa, sesionLocal, verificar = true)
                }
            }
        }
    }

    /** Muestra la pantalla de contrasena para la empresa dada. */
    private fun pedirContrasena(empresa: EmpresaCambio, aviso: String?) {
        _uiState.update {
            it.copy(
                empresaElegidaId = null,
                empresaContrasena = empresa,
                avisoContrasena = aviso,
                contrasena = "",
                errorContrasena = null,
                esperandoSubidas = false,
                encolandoVentas = false,
            )
        }
    }

    // Each keystroke clears the previous error.
    fun actualizarContrasena(valor: String) =
        _uiState.update { it.copy(contrasena = valor, errorContrasena = null) }

    /** Vuelve a la lista desde la pantalla de contrasena. */
    fun cancelarContrasena() {
        if (_uiState.value.enviandoContrasena) return
        _uiState.update {
            it.copy(
                empresaContrasena = null,
                avisoContrasena = null,
                contrasena = "",
                errorContrasena = null,
            )
        }
    }

    /**
     * Prepara la sesion de la empresa con la contrasena ingresada y, si el
     * backend la acepta, pasa al cambio.
     */
    fun confirmarContrasena() {
        val state = _uiState.value
        if (state.enviandoContrasena) return
        val empresa = state.empresaContrasena ?: return
        // A blank password is rejected without any network call. A non-blank value is sent exactly
        // as typed, untrimmed.
        if (state.contrasena.isBlank()) {
            _uiState.update { it.copy(errorContrasena = "Ingresa tu contraseña") }
            return
        }
        // The flag is set before launching, so repeat taps, cerrar and cancelarContrasena are
        // ignored until the request ends.
        _uiState.update { it.copy(errorContrasena = null, enviandoContrasena = true) }
        // The password is taken from the snapshot, so edits made during the request do not change
        // what is sent.
        val password = state.contrasena
        viewModelScope.launch {
            val sesion = try {
                val region = authRepository.correoDelAlmacen().orEmpty()
                val info = deviceInfo.getDeviceInfo()
                val request = LoginRequest(region, password, info, empresa.empresaId)
                authRepository.prepararSesionEmpresa(request)
            } catch (e: CancellationException) {
                throw e
            } catch (e: BackendException) {
                val mensaje = if (e.statusCode == 0) {
                    "No se pudo conectar. Revisa tu conexión e intenta de nuevo."
                } else if (e is UnauthorizedException) {
                    "Contraseña incorrecta"
                } else {
                    e.mensaje
                }
                _uiState.update { it.copy(errorContrasena = mensaje, enviandoContrasena = false) }
                return@launch
            } catch (e: Exception) {
                Logger.e(tag = TAG) { "Error preparando la sesión de otra empresa" }
                _uiState.update {
                    it.copy(
                        errorContrasena = "Error inesperado. Intenta de nuevo.",
                        enviandoContrasena = false,
                    )
                }
                return@launch
            }
            _uiState.update {
                it.copy(
                    empresaContrasena = null,
                    avisoContrasena = null,
                    contrasena = "",
                    enviandoContrasena = false,
                )
            }
            // El color de la sesion nueva manda; si no trae, se usa el de la fila.
            val colorSeed = sesion.colorSeed ?: empresa.colorSeed
            // verificar is false because the session was just prepared and needs no refresh. The
            // flag is also what reaches ConfirmarSesionUnica as !verificar.
            cambiar(
                empresa = empresa.copy(
                    colorSeed = colorSeed,
                    usuarioEmpresaId = sesion.usuarioEmpresaId,
                ),
                usuarioEmpresaId = sesion.usuarioEmpresaId,
                verificar = false,
            )
        }
    }

    private fun cambiar(empresa: EmpresaCambio, usuarioEmpresaId: Long, verificar: Boolean) {
        // Only one switch can run at a time; a second call while one is active is dropped.
        if (cambioJob?.isActive == true) return
        // Setting empresaElegidaId before launching makes seleccionar ignore further taps right
        // away.
        _uiState.update { it.copy(empresaElegidaId = empresa.empresaId) }
        cambioJob = viewModelScope.launch {
            esperarSubidasEnCurso()
            // Una sesion tomada de la lista se refresca antes de usarla; si el
            // backend la rechaza, se pide la contrasena.
            if (verificar) {
                // TransientFailure still goes ahead with the stored session. Only SessionRejected
                // falls back to the password.
                when (refreshAuthenticator.refrescarSesion(usuarioEmpresaId)) {
                    is RefreshAuthenticator.RefreshOutcome.Success,
                    RefreshAuthenticator.RefreshOutcome.TransientFailure,
                    -> Unit
                    RefreshAuthenticator.RefreshOutcome.SessionRejected -> {
                        pedirContrasena(
                            empresa.copy(estado = EstadoEmpresaCambio.PIDE_CONTRASENA),
                            aviso = "Tu sesión en esta empresa terminó. Ingresa tu contraseña para volver a entrar.",
                        )
                        marcarPideContrasena(empresa.empresaId)
                        return@launch
                    }
                }
            }
            // The session can be missing from the store even after a refresh. In that case the
            // password is asked for.
            val sesion = preferences.sesion(usuarioEmpresaId)
            if (sesion == null) {
                pedirContrasena(
                    empresa.copy(estado = EstadoEmpresaCambio.PIDE_CONTRASENA),
                    aviso = null,
                )
                marcarPideContrasena(empresa.empresaId)
                return@launch
            }
            // Una sesion unica necesita confirmacion antes de activarse.
            if (sesion.esSesionUnica) {
                _uiState.update {
                    it.copy(
                        empresaElegidaId = null,
                        confirmarSesionUnica = ConfirmarSesionUnica(
                            empresa,
                            usuarioEmpresaId,
                            DeviceMode.from(sesion.deviceMode) == DeviceMode.TV,
                            sesion.codigoCaja,
                            !verificar,
                        ),
                    )
                }
                return@launch
            }
            activar(empresa, usuarioEmpresaId)
        }
    }

    /** Marca la fila de la empresa como que pide contrasena. */
    private fun marcarPideContrasena(empresaId: Long) {
        _uiState.update {
            it.copy(
                empresas = it.empresas.map { fila ->
                    if (fila.empresaId == empresaId) {
                        fila.copy(estado = EstadoEmpresaCambio.PIDE_CONTRASENA)
                    } else {
                        fila
                    }
                },
            )
        }
    }

    /** Confirmada la sesion unica: se activa. */
    fun confirmarEntradaSesionUnica() {
        val pendiente = _uiState.value.confirmarSesionUnica ?: return
        // A switch is still running, so this confirmation is ignored.
        if (cambioJob?.isActive == true) return
        _uiState.update {
            it.copy(confirmarSesionUnica = null, empresaElegidaId = pendiente.empresa.empresaId)
        }
        cambioJob = viewModelScope.launch {
            activar(pendiente.empresa, pendiente.usuarioEmpresaId)
        }
    }

    /** Rechazada la sesion unica: se retira de este dispositivo la sesion agregada para ella. */
    fun cancelarEntradaSesionUnica() {
        val pendiente = _uiState.value.confirmarSesionUnica ?: return
        if (cambioJob?.isActive == true) return
        // The dialog stays open until the session has been removed.
        cambioJob = viewModelScope.launch {
            CancelarEntradaSesionUnica(this@CambioEmpresaViewModel, pendiente).run()
        }
    }

    /** Cancela un cambio que todavia no empezo a activarse. */
    fun cancelarCambio() {
        // Once activating is set, the switch runs inside NonCancellable and can no longer be
        // cancelled.
        if (_uiState.value.activando) return
        cambioJob?.cancel()
        _uiState.update {
            it.copy(
                empresaElegidaId = null,
                esperandoSubidas = false,
                encolandoVentas = false,
            )
        }
    }

    /**
     * Activa la sesion de la empresa elegida. Primero espera a que no haya
     * escrituras en curso; la activacion en si no se puede cancelar.
     */
    private suspend fun activar(empresa: EmpresaCambio, usuarioEmpresaId: Long) {
        // The current value is checked first, so encolandoVentas is not flashed when no writes are
        // pending.
        if (escrituras.value > 0) {
            _uiState.update { it.copy(encolandoVentas = true) }
            // This suspends until the write count reaches zero. The wait sits outside
            // NonCancellable, so cancelarCambio can still stop it.
            escrituras.first { it == 0 }
            _uiState.update { it.copy(encolandoVentas = false) }
        }
        // From here on, cancelling the job does not interrupt the steps, so the transition, the
        // stored session and the UI state stay in step.
        withContext(NonCancellable) {
            _uiState.update { it.copy(activando = true) }
            // The stored session's colour wins over the row colour. For example, a stored 0xFF00AA
            // beats the row's value.
            val colorSeed = preferences.sesion(usuarioEmpresaId)?.colorSeed ?: empresa.colorSeed
            _transicion.value = TransicionCambio(colorSeed)
            // The route is saved before activation so the UI can return to it once the transition
            // completes.
            _rutaTrasCambio.value = rutaActual
            val activada = preferences.activarSesion(usuarioEmpresaId)
            // A null result means the session could not be activated. The transition and route are
            // undone, and a password is asked for.
            if (activada == null) {
                _transicion.value = null
                _rutaTrasCambio.value = null
                _uiState.update { it.copy(activando = false) }
                pedirContrasena(
                    empresa.copy(estado = EstadoEmpresaCambio.PIDE_CONTRASENA),
                    aviso = null,
                )
                return@withContext
            }
            // Revoking retired sessions and clearing the old company's state happen only after a
            // successful activation.
            authRepository.revocarSesionesRetiradas(activada.retiradas)
            limpiarEstadoDeLaEmpresaAnterior()
            _uiState.value = CambioEmpresaUiState()
            // If transicionTerminada already cleared the transition, this update does nothing.
            _transicion.update { it?.copy(activada = true) }
        }
    }

    /** Borra el estado en memoria que pertenece a la empresa anterior. */
    private fun limpiarEstadoDeLaEmpresaAnterior() {
        TemaEmpresa.limpiar()
        facturasPendientes?.limpiar()
        limpiezaDesktop?.limpiar()
    }

    /** La UI avisa que el telon del cambio ya termino. */
    fun transicionTerminada() {
        _transicion.value = null
        _rutaTrasCambio.value = null
    }

    /** Espera a que terminen las subidas en curso antes de cambiar. */
    private suspend fun esperarSubidasEnCurso() {
        // Without SubidasEnCurso there is nothing to wait for.
        val corriendo = subidas?.corriendo ?: return
        // If no uploads are running, esperandoSubidas is never shown.
        if (!corriendo.first()) return
        _uiState.update { it.copy(esperandoSubidas = true) }
        corriendo.first { !it }
        _uiState.update { it.copy(esperandoSubidas = false) }
    }

    fun close() {
        // After this, coroutines launched on viewModelScope are cancelled at once and never run.
        viewModelScope.cancel()
    }

    private companion object {
        private const val TAG = "CambioEmpresaVM"
    }
}
