package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

/**
 * Contexto que acompaña al formulario cuando un administrador cierra
 * el turno de otro cajero.
 */
data class CierreAdminInfo(
    val cajeroNombre: String,
)
