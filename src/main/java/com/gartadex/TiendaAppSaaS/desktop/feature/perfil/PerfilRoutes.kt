/*
 * Maps each profile section to its navigation route string and back; seccion and ruta are inverses
 * over five routes.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.perfil

import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilSection

object PerfilRoutes {
    const val INFORMACION_PERSONAL = "perfil/informacion-personal"
    const val LOGIN_SEGURIDAD = "perfil/login-seguridad"
    const val SESIONES = "perfil/sesiones"
    const val MI_PLAN = "perfil/mi-plan"
    const val ACERCA_DE = "perfil/acerca-de"

    /**
     * Holds exactly the five strings for which seccion returns non-null.
     */
    val todas = setOf(
        INFORMACION_PERSONAL,
        LOGIN_SEGURIDAD,
        SESIONES,
        MI_PLAN,
        ACERCA_DE
    )

    /**
     * Matching is exact: any other string, including an empty or differently cased one, gives
     * null.
     */
    fun seccion(ruta: String): PerfilSection? = when (ruta) {
        INFORMACION_PERSONAL -> PerfilSection.INFORMACION_PERSONAL
        LOGIN_SEGURIDAD -> PerfilSection.LOGIN_SEGURIDAD
        SESIONES -> PerfilSection.SESIONES
        MI_PLAN -> PerfilSection.MI_PLAN
        ACERCA_DE -> PerfilSection.ACERCA_DE
        else -> null
    }

    /**
     * Has no else branch, so a new PerfilSection case stops compilation until it gets a route
     * here.
     */
    fun ruta(seccion: PerfilSection): String = when (seccion) {
        PerfilSection.INFORMACION_PERSONAL -> INFORMACION_PERSONAL
        PerfilSection.LOGIN_SEGURIDAD -> LOGIN_SEGURIDAD
        PerfilSection.SESIONES -> SESIONES
        PerfilSection.MI_PLAN -> MI_PLAN
        PerfilSection.ACERCA_DE -> ACERCA_DE
    }
}
