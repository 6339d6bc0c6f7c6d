/*
 * Five filter options for the sales history, carrying no data or behaviour.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

enum class FiltroHistorial { TODOS, LOCAL, NUBE, ERRORES, HUERFANAS }
