package com.gartadex.TiendaAppSaaS.feature.usuarios.model

/** <p>Controla qué contenido se muestra en el panel (detalle, sesiones o invitación).</p> */
enum class UsuarioPanelMode {
    /**
     * Only one panel content is shown at a time; NONE leaves it empty.
     */
    NONE,       // Estado vacío
    DETALLE,    // Panel de detalle / edición del usuario seleccionado
    SESIONES,   // Panel de sesiones activas
    INVITAR     // Panel de invitación de nuevo usuario
}
