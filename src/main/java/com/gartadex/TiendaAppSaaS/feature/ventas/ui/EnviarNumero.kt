/*
 * Wraps the enviarNumero call and all its inputs, including the destination and number state, as a
 * parameterless function usable wherever () -> Unit is expected.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible

private class EnviarNumero(
    val documento: DocumentoCompartible,
    val destinoDelegate: MutableState<DestinoMensajeria>,
    val numeroDelegate: MutableState<String>,
    val callbacks: CompartirDocumentoCallbacks,
    val seleccion: ArchivoCompartible,
    val errorEnvioDelegate: MutableState<String?>,
    val uriHandler: UriHandler
) : () -> Unit {
    /**
     * The holders are passed whole, so enviarNumero sees their contents at invocation, not at
     * construction.
     */
    override fun invoke() { enviarNumero(documento, destinoDelegate, numeroDelegate, callbacks, seleccion, errorEnvioDelegate, uriHandler) }
}
