/*
 * Delegates to preferences.limpiarTodas; no other session state is touched here.
 */
package com.gartadex.TiendaAppSaaS.feature.auth.data.repository

private suspend fun AuthRepositoryImpl.limpiarPreferenciasSesion() {
    preferences.limpiarTodas()
}
