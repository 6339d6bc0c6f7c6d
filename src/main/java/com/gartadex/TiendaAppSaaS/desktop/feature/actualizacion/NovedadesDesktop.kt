package com.gartadex.TiendaAppSaaS.desktop.feature.actualizacion

import kotlinx.serialization.Serializable

// Novedades de una actualización: listas de mejoras y de correcciones.
@Serializable
data class NovedadesDesktop(
    val mejoras: List<String> = emptyList(),
    val correcciones: List<String> = emptyList()
)
