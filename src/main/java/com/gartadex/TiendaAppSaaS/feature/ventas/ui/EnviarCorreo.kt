/*
 * Bundles everything enviarCorreo needs into a parameterless function object, so the send action
 * can be passed wherever a () -> Unit is expected.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler

import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible

private class EnviarCorreo(
    val documento: DocumentoCompartible,
    val correoDelegate: MutableState<String>,
    val callbacks: CompartirDocumentoCallbacks,
    val seleccion: ArchivoCompartible,
    val errorEnvioDelegate: MutableState<String?>,
    val uriHandler: UriHandler
) : () -> Unit {
    /**
     * The state holders are passed rather than their values, so the call sees their contents at
     * invocation time.
     */
    override fun invoke() { enviarCorreo(documento, correoDelegate, callbacks, seleccion, errorEnvioDelegate, uriHandler) }
}
