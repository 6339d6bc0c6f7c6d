package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

/**
 * Pasos del cierre de caja.
 * FORM             — formulario principal.
 * CONTEO_CIERRE    — conteo de cierre.
 * CONTEO_DEJADO    — conteo de lo que se deja en caja.
 * EXITO            — cierre completado.
 */
enum class PasoCierre { FORM, CONTEO_CIERRE, CONTEO_DEJADO, EXITO }
