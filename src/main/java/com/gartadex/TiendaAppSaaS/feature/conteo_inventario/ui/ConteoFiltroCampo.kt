/*
 * Enumerates three filter fields: BODEGA, SOLO_MIAS and FECHA.
 */
package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

enum class ConteoFiltroCampo { BODEGA, SOLO_MIAS, FECHA }
