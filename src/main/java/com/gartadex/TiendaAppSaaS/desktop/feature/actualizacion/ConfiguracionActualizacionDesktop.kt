/*
 * Holds one platform's desktop update settings for kotlinx.serialization, which fills novedades
 * and manifiestoUrl with their defaults when input omits them.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

import kotlinx.serialization.Serializable

@Serializable
data class ConfiguracionActualizacionDesktop(
    val plataforma: String,
    val habilitado: Boolean,
    val version: String,
    val mensaje: String,
    val novedades: NovedadesDesktop = NovedadesDesktop(),
    val paginaDescarga: String,
    val manifiestoUrl: String? = null
)
