package com.gartadex.TiendaAppSaaS.core.session

import com.gartadex.TiendaAppSaaS.core.permission.AppPermission
import com.gartadex.TiendaAppSaaS.core.permission.AppRole
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario

import kotlinx.coroutines.flow.StateFlow

interface SessionManager {
    fun hasPermission(permission: AppPermission): Boolean
    fun hasAnyPermission(vararg permissions: AppPermission): Boolean
    fun hasRole(role: AppRole): Boolean
    fun hasAnyRole(vararg roles: AppRole): Boolean
    /**
     * Takes arrays because Kotlin allows only one vararg parameter per function, and this needs
     * two lists.
     */
    fun hasAnyRoleAndPermission(roles: Array<AppRole>, permissions: Array<AppPermission>): Boolean
    /**
     * Permissions and roles are exposed as raw strings, while the check methods take the typed
     * AppPermission and AppRole values.
     */
    val permisos: StateFlow<Set<String>>
    val roles: StateFlow<Set<String>>
    val userInfo: StateFlow<JwtClaims?>

    /** Modo de manejo de inventario de la empresa. */
    val nivelInventario: StateFlow<NivelInventario>
    /** Indica si el usuario puede cambiar de empresa. */
    val puedeCambiarEmpresa: StateFlow<Boolean>

    /** Registra el nivel de inventario. */
    fun actualizarNivelInventario(nivel: NivelInventario)
}
