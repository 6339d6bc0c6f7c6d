package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Modo de conexión de la impresora. */
enum class ModoConexion { WINDOWS, RED, ARCHIVO }
