/*
 * Enumerates the profile sections, each pairing a fixed title with a subtitle string.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.model

/**
 * Entry order sets ordinal and entries order, so reordering changes any list built from them.
 */
enum class PerfilSection(val titulo: String, val subtitulo: String) {
    INFORMACION_PERSONAL("Información personal", "Nombre, contacto y ubicación"),
    LOGIN_SEGURIDAD     ("Seguridad y contraseña", "Cambia tu contraseña de acceso"),
    SESIONES            ("Sesiones", "Dispositivos conectados a tu cuenta"),
    MI_PLAN             ("Mi plan", "Plan, uso y facturas de la empresa"),
    ACERCA_DE           ("Acerca de la app", "Versión instalada, actualizaciones y este equipo"),
}
