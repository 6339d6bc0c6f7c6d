package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.usuario

/**
 * Nivel elegido para una celda de notificación.
 */
enum class CeldaNivel { OFF, AVISO, COMPLETO }
