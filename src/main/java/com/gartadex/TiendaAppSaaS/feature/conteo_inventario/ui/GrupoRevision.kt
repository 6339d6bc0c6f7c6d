/*
 * Three fixed groups for revision items: EN_CONTEO, SIN_EMPEZAR, TERMINADOS.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

enum class GrupoRevision { EN_CONTEO, SIN_EMPEZAR, TERMINADOS }
