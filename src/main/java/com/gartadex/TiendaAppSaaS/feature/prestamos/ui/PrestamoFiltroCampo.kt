package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

/**
 * Campos que se pueden elegir en el selector de filtros de préstamos.
 */
enum class PrestamoFiltroCampo { TIPO, ESTADO, CONTRAPARTE_TIPO, CONTRAPARTE, FECHA }
