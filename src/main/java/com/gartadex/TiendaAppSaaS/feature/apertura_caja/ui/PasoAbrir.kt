package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

/**
 * Pasos de la apertura de caja.
 * FORM   — formulario principal.
 * CONTEO — conteo.
 */
enum class PasoAbrir { FORM, CONTEO }
