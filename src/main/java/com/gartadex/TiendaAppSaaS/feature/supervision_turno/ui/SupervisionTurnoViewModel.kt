package com.gartadex.TiendaAppSaaS.feature.supervision_turno.ui

/** Filas por página en las listas de supervisión. */
const val TAMANO_PAGINA_SUPERVISION = 20
