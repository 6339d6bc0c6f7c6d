package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/** Alineación de un elemento del ticket. */
enum class AlineacionTicket { IZQUIERDA, CENTRO, DERECHA }
