package com.gartadex.TiendaAppSaaS.desktop.navigation

import com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox.NotificacionInboxViewModel

// Disparado por un `LaunchedEffect`: arranca el sondeo del inbox de notificaciones.
internal fun iniciarSondeoNotificaciones(notificaciones: NotificacionInboxViewModel) {
    // Called again whenever the launching effect restarts; nothing here guards against starting
    // twice.
    notificaciones.iniciarSondeo()
}
