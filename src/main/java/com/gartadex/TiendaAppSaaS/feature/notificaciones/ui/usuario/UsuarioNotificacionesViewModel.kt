package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario

import com.gartadex.TiendaAppSaaS.core.network.BackendException
import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.OverlayMessages
import com.gartadex.TiendaAppSaaS.core.util.mensajes.normales.UiMessageBus
import com.gartadex.TiendaAppSaaS.core.viewmodel.BaseViewModel
import com.gartadex.TiendaAppSaaS.feature.notificaciones.data.remote.request.ConfigurarPermisoRequest
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NivelDetalle
import com.gartadex.TiendaAppSaaS.feature.notificaciones.domain.NotificacionMatrizRepository
import com.gartadex.TiendaAppSaaS.feature.roles.domain.RolesRepository
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update

/**
 * Matriz de notificaciones POR USUARIO.
 * - `isSubmitting` antepuesto en las entradas que editan o guardan.
 * - Guardado PARALELO PARCIAL: los exitosos se persisten, los fallidos se
 *   conservan para reintentar.
 * - Descartar cambios al salir.
 * - PLAN_LIMIT_EXCEEDED → diálogo centralizado. La carga solo pone isLoading=false en el finally.
 */
class UsuarioNotificacionesViewModel(
    private val repository: NotificacionMatrizRepository,
    private val rolesRepository: RolesRepository,
    private val uiMessageBus: UiMessageBus? = null,
) : BaseViewModel() {

    private val _uiState = MutableStateFlow(UsuarioNotificacionesUiState())
    val uiState: StateFlow<UsuarioNotificacionesUiState> = _uiState.asStateFlow()

    /** Emite cuando todos los cambios se guardaron con éxito. */
    private val guardados = Channel<Unit>(Channel.BUFFERED)
    val guardado: Flow<Unit> = guardados.receiveAsFlow()

    /** Token de generación para descartar cargas obsoletas. */
    private var generacion = 0

    /** Crea la carga UNA vez por usuario (idempotente). */
    fun inicializar(usuarioEmpresaId: Long, nombreUsuario: String, roles: List<String>) {
        val s = _uiState.value
        // Calling again for the same user while it is loaded or loading does nothing. A different
        // id resets the whole state before loading.
        if (s.usuarioEmpresaId == usuarioEmpresaId && (s.cargado || s.isLoading)) return
        _uiState.value = UsuarioNotificacionesUiState(
            usuarioEmpresaId = usuarioEmpresaId,
            nombreUsuario = nombreUsuario,
            roles = roles,
        )
        cargar()
    }

    fun reintentar() {
        // A retry while a load is running is ignored.
        if (_uiState.value.isLoading) return
        cargar()
    }

    private fun cargar() {
        val s = _uiState.value
        // Each load takes a new generation number. The response, error and finally callbacks
        // compare it with the current one, so a slower, older load cannot overwrite the state or
        // clear isLoading for a newer one.
        val miGeneracion = ++generacion
        _uiState.update { it.copy(isLoading = true, error = null) }

        ejecutarOperacion(
            bloquearConcurrente = false,
            accion = "matrizNotificaciones",
            operacion = {
                coroutineScope {
                    // Catalog and permissions are fetched in parallel inside coroutineScope, so if
                    // one fails the other is cancelled and onError gets the failure.
                    val catalogo = async { repository.listarCatalogo() }
                    val permisos = async { repository.listarPermisos(s.usuarioEmpresaId) }
                    // The role lookup runs here while both requests are still in flight. Its own
                    // failure does not fail the load, because it returns null and then every
                    // category is shown.
                    Triple(
                        catalogo.await(),
                        permisos.await().associateBy { it.categoriaCodigo },
                        modulosAccesiblesDe(s.roles),
                    )
                }
            },
            onRespuesta = { (catalogo, permisos, accesibles) ->
                if (miGeneracion != generacion) return@ejecutarOperacion
                val filas = catalogo.map { cat ->
                    val p = permisos[cat.codigo]
                    // A category with no permission row from the backend starts as OFF.
                    FilaNotificacion(
                        categoria = cat,
                        nivel = nivelDesde(p?.permitido ?: false, p?.nivelDetalle),
                        // Rol-bound: solo categorías de módulos que el usuario puede ver.
                        relevante = esRelevante(cat.modulo, accesibles),
                    )
                }
                _uiState.update {
                    // original holds the loaded level per code and is the baseline that later
                    // saves merge into.
                    it.copy(
                        cargado = true, filas = filas,
                        original = filas.associate { f -> f.categoria.codigo to f.nivel },
                    )
                }
            },
            onError = { e ->
                if (miGeneracion != generacion) return@ejecutarOperacion
                if (e.codigo == "PLAN_LIMIT_EXCEEDED") mostrarDialogError(e)
                _uiState.update {
                    // A blank backend message falls back to a fixed text.
                    it.copy(error = e.mensaje.ifBlank { "No se pudieron cargar las notificaciones" })
                }
            },
            finallyStep = {
                if (miGeneracion == generacion) _uiState.update { it.copy(isLoading = false) }
            },
        )
    }

    // ─── Interacción (mutan estado local; NO disparan red) ────────────────────

    fun toggleMostrarTodas() = _uiState.update { it.copy(mostrarTodas = !it.mostrarTodas) }

    /** Tap en celda → ciclo de su nivel (OFF → AVISO → COMPLETO → OFF). */
    fun onCeldaClick(codigo: String) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { s ->
            s.copy(
                filas = s.filas.map { f ->
                    if (f.categoria.codigo == codigo) {
                        f.copy(nivel = siguienteNivel(f.nivel, f.categoria.soportaNivel))
                    } else f
                },
                mensaje = null,
            )
        }
    }

    /** Aplica [encender] a TODAS las categorías visibles (atajo). */
    fun aplicarATodasVisibles(encender: Boolean) {
        if (_uiState.value.isSubmitting) return
        _uiState.update { s ->
            val visibles = s.filasVisibles.map { it.categoria.codigo }.toSet()
            s.copy(
                filas = s.filas.map { f ->
                    if (f.categoria.codigo in visibles) {
                        // Turning on always sets COMPLETO, even for categories that support AVISO.
                        f.copy(nivel = if (encender) CeldaNivel.COMPLETO else CeldaNivel.OFF)
                    } else f
                },
                mensaje = null,
            )
        }
    }

    // ─── Guardado PARALELO PARCIAL ─────────────────────────────────────────────

    fun guardarCambios() {
        val s = _uiState.value
        if (s.isSubmitting) return
        // The change set is captured before submitting. Edits are blocked while isSubmitting, so
        // what is sent matches what is shown.
        val cambios = s.cambios
        if (cambios.isEmpty()) return
        _uiState.update { it.copy(isSubmitting = true, mensaje = null) }

        ejecutarOperacion(
            bloquearConcurrente = true,
            accion = "guardarNotificaciones",
            operacion = {
                coroutineScope {
                    // One request per changed row, all in parallel, with results in the same order
                    // as cambios. Each request catches BackendException itself, so one failure
                    // does not cancel the others. Any other exception still fails the whole scope.
                    cambios.map { fila ->
                        async {
                            try {
                                // OFF is sent as permitido=false with detail COMPLETO. Only AVISO
                                // is sent as AVISO.
                                repository.configurarPermiso(
                                    ConfigurarPermisoRequest(
                                        usuarioEmpresaId = s.usuarioEmpresaId,
                                        categoriaCodigo = fila.categoria.codigo,
                                        permitido = fila.nivel != CeldaNivel.OFF,
                                        nivelDetalle = if (fila.nivel == CeldaNivel.AVISO)
                                            NivelDetalle.AVISO else NivelDetalle.COMPLETO,
                                    ),
                                )
                                fila.categoria.codigo to fila.nivel  // éxito: código + nivel
                            } catch (e: kotlinx.coroutines.CancellationException) {
                                // Cancellation is rethrown so it is not counted as a failed row.
                                throw e
                            } catch (_: BackendException) {
                                null  // fallo individual: queda pendiente para reintentar
                            }
                        }
                    }.awaitAll()
                }
            },
            onRespuesta = { resultados ->
                val exitosos = resultados.filterNotNull().toMap()
                val fallidos = resultados.count { it == null }
                _uiState.update {
                    // Only successful codes move into original. Failed rows keep a level that
                    // differs from original, so they stay pending. For example, 3 changes with 1
                    // failure merge 2 codes and show "1 cambio(s) no se pudieron guardar".
                    it.copy(original = it.original + exitosos)   // solo exitosos → persisten
                }
                if (fallidos == 0) {
                    uiMessageBus?.emit(OverlayMessages.exitoOperacion("Notificaciones actualizadas"))
                    // The signal is sent only when every change was saved. The buffered channel
                    // keeps it until the screen collects it.
                    guardados.send(Unit)
                } else {
                    val msg = "$fallidos cambio(s) no se pudieron guardar"
                    _uiState.update { it.copy(mensaje = msg) }
                    uiMessageBus?.emit(OverlayMessages.errorOperacion(msg))
                }
            },
            onOperacionActiva = {
                _uiState.update { it.copy(mensaje = "Hay otra operación en curso") }
            },
            finallyStep = {
                _uiState.update { it.copy(isSubmitting = false) }
            },
        )
    }

    // ─── Descartar cambios al salir ───────────────────────────────────────────

    /** Intercepta la salida: sin cambios → true (sale); con cambios → pide confirmar. */
    fun solicitarSalir(): Boolean {
        val s = _uiState.value
        // Leaving is refused while a save is running.
        if (s.isSubmitting) return false          // bloquea mientras guarda
        if (!s.hayCambios) return true
        _uiState.update { it.copy(mostrarDescarte = true) }
        return false
    }

    fun cancelarDescarte() = _uiState.update { it.copy(mostrarDescarte = false) }

    /** Cierra el diálogo de descarte. */
    fun confirmarDescarte() = _uiState.update { it.copy(mostrarDescarte = false) }

    // ─── Visibilidad y niveles ────────────────────────────────────────────────

    /**
     * Módulos accesibles del usuario a partir de SUS roles. null = TODOS
     * (ADMIN, sin rol, o error de lookup → fail-visible: no ocultar por fallar).
     */
    private suspend fun modulosAccesiblesDe(roles: List<String>): Set<String>? {
        // No roles, or any role equal to ADMIN in any letter case, gives null, which means all
        // modules are accessible.
        if (roles.isEmpty() || roles.any { it.equals("ADMIN", ignoreCase = true) }) return null
        return try {
            rolesRepository.listarRoles()
                .filter { it.codigo in roles }
                .flatMap { rol -> rol.permisos.map { it.codigo } }
                .toSet()
        } catch (e: kotlinx.coroutines.CancellationException) {
            throw e
        } catch (_: BackendException) {
            // A backend failure also gives null, so categories are shown rather than hidden.
            null
        }
    }

    /**
     * Una categoría es relevante si SU módulo se alimenta de permisos que el usuario
     * puede ver. Módulos sin permiso de lectura asociado quedan SIEMPRE visibles.
     * [accesibles] null = todos.
     */
    private fun esRelevante(modulo: String, accesibles: Set<String>?): Boolean {
        if (accesibles == null) return true
        // Modules with no mapped read permission are always relevant.
        val requerido = permisoRequerido(modulo) ?: return true
        // The permission key is matched against the permission codes collected from the user's
        // roles.
        return requerido.key in accesibles
    }

    /** Permiso de LECTURA que alimenta cada módulo. null = siempre visible. */
    private fun permisoRequerido(modulo: String): AppPermission? = when (modulo.uppercase()) {
        "INVENTARIO" -> AppPermission.INVENTARIO_VER
        "VENTAS" -> AppPermission.VENTAS_VER
        "COTIZACIONES" -> AppPermission.VENTAS_VER    // alimentada por VENTAS_VER
        "CAJA" -> AppPermission.CAJA_VER
        "FUENTES" -> AppPermission.FUENTE_DINERO_VER
        "COMPRAS" -> AppPermission.COMPRAS_VER
        "CREDITO" -> AppPermission.CLIENTES_VER
        "GASTOS" -> AppPermission.GASTOS_VER
        else -> null                                  // resto: siempre visible
    }

    /** Fila cruda backend → nivel de celda. */
    private fun nivelDesde(permitido: Boolean, nivel: NivelDetalle?): CeldaNivel = when {
        // permitido=false always gives OFF, whatever the detail level. An allowed row with a null
        // detail becomes COMPLETO.
        !permitido -> CeldaNivel.OFF
        nivel == NivelDetalle.AVISO -> CeldaNivel.AVISO
        else -> CeldaNivel.COMPLETO
    }

    /** Ciclo al hacer tap. Tipos sin soporte omiten AVISO (solo OFF ↔ COMPLETO). */
    private fun siguienteNivel(actual: CeldaNivel, soportaNivel: Boolean): CeldaNivel =
        if (soportaNivel) when (actual) {
            CeldaNivel.OFF -> CeldaNivel.AVISO
            CeldaNivel.AVISO -> CeldaNivel.COMPLETO
            CeldaNivel.COMPLETO -> CeldaNivel.OFF
        } else {
            // Without level support, any level other than OFF goes to OFF, including an AVISO
            // loaded from the backend.
            if (actual == CeldaNivel.OFF) CeldaNivel.COMPLETO else CeldaNivel.OFF
        }
}
