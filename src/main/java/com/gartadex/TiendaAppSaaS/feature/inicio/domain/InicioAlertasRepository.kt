/*
 * Suspending source of one AlertasResumen for a desde–hasta range given as strings.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.domain

interface InicioAlertasRepository {
    suspend fun resumen(desde: String, hasta: String): AlertasResumen
}
