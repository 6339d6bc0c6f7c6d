/*
 * Passes the fixed cabe flag to onColumnaAlertasCabe each time ejecutar runs.
 */
package com.gartadex.TiendaAppSaaS.feature.inicio.ui

import kotlinx.coroutines.CoroutineScope

internal class InicioContentColumnaAlertas(
    private val cabe: Boolean,
    private val onColumnaAlertasCabe: (Boolean) -> Unit,
) {
    suspend fun CoroutineScope.ejecutar() {
        onColumnaAlertasCabe(cabe)
    }
}
