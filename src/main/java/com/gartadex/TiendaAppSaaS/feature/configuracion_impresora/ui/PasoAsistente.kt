package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Paso actual del asistente de configuración de impresora. */
enum class PasoAsistente { CONEXION, DETALLE }
