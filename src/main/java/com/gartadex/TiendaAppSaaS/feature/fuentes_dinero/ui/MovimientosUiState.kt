package com.gartadex.TiendaAppSaaS.feature.fuentes_dinero.ui

/** Máximo de días de historial. */
const val MAX_DIAS_HISTORIAL = 366

/** Longitud máxima de la descripción de un movimiento. */
const val MAX_DESCRIPCION_MOVIMIENTO = 255

/** Valores de origen, sin repetir, que cubre un conjunto de opciones seleccionadas. */
fun Set<OrigenFiltro>.aValoresBackend(): List<String> = flatMap { it.valores }.distinct()
