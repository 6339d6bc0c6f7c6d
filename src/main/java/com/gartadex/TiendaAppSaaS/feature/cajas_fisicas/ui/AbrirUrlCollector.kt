/*
 * Opens each emitted string as a URI through the Compose UriHandler, and ignores any Throwable so
 * that a failed browser launch never ends the collecting flow.
 */
package com.gartadex.TiendaAppSaaS.feature.cajas_fisicas.ui

internal class AbrirUrlCollector(
    private val scope: kotlinx.coroutines.CoroutineScope,
    private val uriHandler: androidx.compose.ui.platform.UriHandler
) : kotlinx.coroutines.flow.FlowCollector<String> {
    override suspend fun emit(value: String) {
        try {
            uriHandler.openUri(value)
        } catch (_: Throwable) {
            // Ignorar errores de apertura de navegador
        }
    }
}
