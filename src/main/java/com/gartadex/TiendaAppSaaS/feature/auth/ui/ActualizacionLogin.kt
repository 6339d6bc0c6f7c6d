package com.gartadex.TiendaAppSaaS.feature.auth.ui

/** Versión instalada y página de descargas para avisar de una actualización. */
data class ActualizacionLogin(
    val versionInstalada: String,
    val paginaDescargas: String,
)
