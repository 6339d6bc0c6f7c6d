package com.gartadex.TiendaAppSaaS.feature.notificaciones.ui.inbox

/** Tipos de evento que [tipoVisual] sabe dibujar con ícono, etiqueta y acento propios. */
enum class NotificacionTipo {
    VENTA, CAJA_CERRADA, STOCK_BAJO, INICIO_SESION, CIERRE_SESION, BACKUP_EXITOSO, BACKUP_FALLIDO,
    RESTORE_EXITOSO, RESTORE_FALLIDO, NUEVO_DISPOSITIVO, LETAL, DESCONOCIDO,
}
