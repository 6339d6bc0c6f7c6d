package com.gartadex.TiendaAppSaaS.core.preferences

/**
 * Estado local y persistente de “app bloqueada”.
 */
interface EstadoBloqueoApp {

    /** Estado actual persistido. */
    fun bloqueada(): Boolean

    /** Persiste el estado. */
    fun guardar(bloqueada: Boolean)
}
