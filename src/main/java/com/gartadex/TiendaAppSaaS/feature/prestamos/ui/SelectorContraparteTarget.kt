package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/**
 * Identifica desde qué control se abrió el selector de contraparte:
 * el form o el filtro.
 */
enum class SelectorContraparteTarget { FORM, FILTRO }
