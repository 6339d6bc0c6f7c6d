/*
 * Defines the fixed set of five screen values for this feature's navigation.
 */
package com.gartadex.TiendaAppSaaS.feature.apertura_caja.ui

enum class MiCajaPantalla { ESTACIONES, ABRIR, CERRAR, SUPERVISION, CAJA_PRINCIPAL }
