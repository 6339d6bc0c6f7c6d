package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.tooling.preview.Preview
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.compartir.TipoDocumentoCompartido
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// ─── Previews ──────────────────────────────────────────────────────────────────

private fun documentoEjemplo() = DocumentoCompartible(
    archivos = mapOf(
        FormatoCompartir.TICKET_PNG to ArchivoCompartible(listOf("/tmp/ticket.png"), "image/png", "Factura DOC-20261021-000042.png"),
        FormatoCompartir.CARTA_PNG to ArchivoCompartible(listOf("/tmp/carta.png"), "image/png", "Factura DOC-20261021-000042.png"),
        FormatoCompartir.TICKET_PDF to ArchivoCompartible(listOf("/tmp/ticket.pdf"), "application/pdf", "Factura DOC-20261021-000042.pdf"),
        FormatoCompartir.CARTA_PDF to ArchivoCompartible(listOf("/tmp/carta.pdf"), "application/pdf", "Factura DOC-20261021-000042.pdf"),
    ),
    formatoInicial = FormatoCompartir.TICKET_PNG,
    destinatarioNombre = "Distribuidora El Centenario",
    destinatarioTelefono = "+502 5555-1234",
    referencia = "DOC-20261021-000042",
    negocioNombre = "MiTienda",
    negocioTelefono = "2233-4455",
    tipoDocumento = TipoDocumentoCompartido.FACTURA,
)

@Preview(name = "Compartir comprobante", widthDp = 640, heightDp = 760)
@Composable
private fun CompartirDocumentoPreview() {
    TiendaAppSaaSTheme {
        CompartirDocumentoDialog(
            documento = documentoEjemplo(),
            callbacks = CompartirDocumentoCallbacks(onDismiss = {}, onImprimir = {}),
        )
    }
}

@Preview(name = "Compartir comprobante oscuro", widthDp = 640, heightDp = 760)
@Composable
private fun CompartirDocumentoOscuroPreview() {
    // Forces the dark theme to preview the same sample document as the light preview.
    TiendaAppSaaSTheme(themeModeOverride = ThemeMode.DARK) {
        CompartirDocumentoDialog(
            documento = documentoEjemplo(),
            callbacks = CompartirDocumentoCallbacks(onDismiss = {}, onImprimir = {}),
        )
    }
}

// Copies the selected file to the clipboard, then opens the link so the user can paste it.
internal fun enviar(
    callbacks: CompartirDocumentoCallbacks, seleccion: ArchivoCompartible,
    errorEnvio: MutableState<String?>, uriHandler: UriHandler, url: String, avisoOk: String,
    noInstalado: String? = null,
) {
    // The file reaches the chat only through the clipboard, so the link is opened only after a
    // successful copy. If the copy fails, nothing is opened and the error is shown instead.
    if (!callbacks.onCopiar(seleccion)) {
        errorEnvio.value = "No se pudo copiar el archivo al portapapeles"
        return
    }
    // openUri can throw when no app handles the link. onEnviado runs only if it returns normally.
    // Otherwise the caller's noInstalado text is shown, or the generic link error if none was
    // given.
    runCatching { uriHandler.openUri(url) }
        .onSuccess { callbacks.onEnviado(avisoOk) }
        .onFailure { errorEnvio.value = noInstalado ?: "No se pudo abrir el enlace" }
}

internal fun enviarNumero(
    documento: DocumentoCompartible,
    destino: MutableState<DestinoMensajeria?>, numero: MutableState<String>,
    callbacks: CompartirDocumentoCallbacks, seleccion: ArchivoCompartible,
    errorEnvio: MutableState<String?>, uriHandler: UriHandler,
) {
    // When no messaging destination is chosen, nothing happens.
    val mensajeria = destino.value ?: return
    // Exactly 8 characters are required, and anything else is ignored without an error. The number
    // is then prefixed with 502 in the link, so 55551234 becomes 50255551234.
    if (numero.value.length != 8) return
    when (mensajeria) {
        DestinoMensajeria.WHATSAPP -> enviar(
            callbacks, seleccion, errorEnvio, uriHandler,
            "https://wa.me/502${numero.value}" +
                "?text=${encodeUrl(mensajeComprobante(documento))}",
            "Archivo copiado — pégalo en el chat de WhatsApp",
        )
        // The Telegram link carries only the phone number, not the message text. A failure to open
        // it is reported as Telegram not being installed.
        DestinoMensajeria.TELEGRAM -> enviar(
            callbacks, seleccion, errorEnvio, uriHandler,
            "tg://resolve?phone=502${numero.value}",
            "Archivo copiado — pégalo en el chat de Telegram",
            noInstalado = "Telegram no está instalado",
        )
    }
}

internal fun enviarCorreo(
    documento: DocumentoCompartible,
    correo: MutableState<String>,
    callbacks: CompartirDocumentoCallbacks, seleccion: ArchivoCompartible,
    errorEnvio: MutableState<String?>, uriHandler: UriHandler,
) {
    // Input without an @ is ignored silently. The subject and body are URL-encoded, and the file
    // still travels via the clipboard.
    if (!correo.value.contains("@")) return
    enviar(
        callbacks, seleccion, errorEnvio, uriHandler,
        "mailto:${correo.value}" +
            "?subject=${encodeUrl(asuntoComprobante(documento))}" +
            "&body=${encodeUrl(correoComprobante(documento))}",
        "Archivo copiado — pégalo en el correo como adjunto",
    )
}

// ─── Íconos ────────────────────────────────────────────────────────────────────

@Composable
private fun iconoCerrar(cs: ColorScheme) =
    AppIcon(AppIcons.close, "Cerrar", tint = cs.onSurfaceVariant)

/**
 * Updates the local selection and notifies the caller, so both hold the same format.
 */
private fun seleccionarFormato(
    formato: FormatoCompartir,
    callbacks: CompartirDocumentoCallbacks,
    formatoSel: MutableState<FormatoCompartir>,
) { formatoSel.value = formato; callbacks.onFormato(formato) }

@Composable
private fun botonCerrar(
    callbacks: CompartirDocumentoCallbacks,
    cs: ColorScheme,
) = AppIconButton(onClick = callbacks.onDismiss) { iconoCerrar(cs) }

@Composable
private fun iconoAbrir(cs: ColorScheme) =
    AppIcon(AppIcons.description, "Abrir", tint = cs.onSurfaceVariant)
