package com.gartadex.TiendaAppSaaS.core.session

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn

/**
 * This class owns the default scope. After close() every flow here stops updating and keeps its
 * last value.
 */
internal class SessionManagerImpl(
    private val preferences: AuthPreferences,
    sesionFinalizada: SesionFinalizada,
    private val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
) : SessionManager {

    /**
     * This snapshot gives every stateIn a value before the combined flows first emit.
     */
    private val initial = preferences.state.value

    // Mientras haya una finalización de sesión en curso se retienen los últimos permisos y
    // roles de la sesión real, en lugar de los del estado ya vaciado.
    private var ultimosPermisos: Set<String> = initial.permisos.toSet()
    private var ultimosRoles: Set<String> = initial.roles.toSet()

    override val permisos: StateFlow<Set<String>> = combine(
        preferences.state,
        sesionFinalizada.estado
    ) { state, fin ->
        if (fin == null) ultimosPermisos = state.permisos.toSet()
        // While a finalization is in progress, updates from the stored state are ignored. The set
        // last seen with no finalization is kept.
        ultimosPermisos
    }.stateIn(scope, SharingStarted.Eagerly, ultimosPermisos)

    override val roles: StateFlow<Set<String>> = combine(
        preferences.state,
        sesionFinalizada.estado
    ) { state, fin ->
        if (fin == null) ultimosRoles = state.roles.toSet()
        ultimosRoles
    }.stateIn(scope, SharingStarted.Eagerly, ultimosRoles)

    override val userInfo: StateFlow<JwtClaims?> = preferences.state
        .map { JwtClaims.decode(it.token) }
        .stateIn(scope, SharingStarted.Eagerly, JwtClaims.decode(initial.token))

    override val puedeCambiarEmpresa: StateFlow<Boolean> = preferences.almacen
        .map { puedeCambiar(it) }
        .stateIn(scope, SharingStarted.Eagerly, puedeCambiar(preferences.almacen.value))

    // Nivel de inventario fijado a mano, asociado a la generación en curso: mientras
    // `generation` no cambie, gana sobre el claim del JWT.
    private data class NivelRemoto(val generation: String?, val nivel: NivelInventario)

    private val nivelRemoto = MutableStateFlow<NivelRemoto?>(null)

    // Gana el nivel remoto de la misma generación; si no, el claim del JWT.
    override val nivelInventario: StateFlow<NivelInventario> = combine(
        preferences.state,
        nivelRemoto
    ) { state, remoto ->
        if (remoto != null && remoto.generation == state.generation) remoto.nivel
        else NivelInventario.desdeClaim(JwtClaims.decode(state.token)?.empresa_nivel_inventario)
    }.stateIn(
        scope,
        SharingStarted.Eagerly,
        NivelInventario.desdeClaim(JwtClaims.decode(initial.token)?.empresa_nivel_inventario)
    )

    /** Se puede cambiar de empresa si la cuenta NO es de sesión única y, o bien tiene otras
     *  empresas, o hay más de una sesión guardada. */
    private fun puedeCambiar(almacen: AlmacenSesiones?): Boolean {
        // With no store or no active session, switching is never offered.
        val activa = almacen?.activa ?: return false
        if (activa.esSesionUnica) return false
        // For example, no other companies but two saved sessions still allows switching.
        return activa.tieneOtrasEmpresas || (almacen.sesiones.size > 1)
    }

    /**
     * Fija el nivel para la sesión en curso, sin releer el JWT.
     *
     * Una vez fijado, gana sobre el claim mientras la generación de la sesión no cambie.
     */
    override fun actualizarNivelInventario(nivel: NivelInventario) {
        // The generation is read at call time, so this level applies only while the stored state
        // keeps that generation. Once it changes, the JWT claim is used again.
        nivelRemoto.value = NivelRemoto(preferences.state.value.generation, nivel)
    }

    override fun hasPermission(permission: AppPermission): Boolean =
        permisos.value.contains(permission.key)

    override fun hasAnyPermission(vararg permissions: AppPermission): Boolean =
        permissions.any { hasPermission(it) }

    override fun hasRole(role: AppRole): Boolean =
        roles.value.contains(role.key)

    override fun hasAnyRole(vararg roles: AppRole): Boolean =
        roles.any { hasRole(it) }

    /**
     * This needs at least one matching role and one matching permission. An empty array on either
     * side gives false.
     */
    override fun hasAnyRoleAndPermission(roles: Array<AppRole>, permissions: Array<AppPermission>): Boolean =
        roles.any { hasRole(it) } && permissions.any { hasPermission(it) }

    /**
     * Cancela el scope de corrutinas propio (los flujos [stateIn] dejan de emitir).
     */
    fun close() = scope.cancel()
}
