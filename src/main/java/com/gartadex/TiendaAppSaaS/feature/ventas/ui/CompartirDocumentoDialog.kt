/*
 * Builds the share dialog for a sales document and the texts and links used to send it.
 * mensajeComprobante, correoComprobante and asuntoComprobante turn a DocumentoCompartible into a
 * chat message, an e-mail body and a subject line. enviar, enviarNumero and enviarCorreo first
 * copy the selected file through callbacks.onCopiar, then open a WhatsApp, Telegram or mailto URI
 * with UriHandler, and report the outcome through callbacks.onEnviado or the errorEnvio state.
 * CompartirDocumentoDialogBody draws the header, the notice banner, the format picker, the file
 * row with its actions and the destination list with its phone or e-mail form. It writes straight
 * into MutableState objects owned by the caller, and each destination row clears the other form
 * before opening its own.
 */
package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.compartir.TipoDocumentoCompartido
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.MensajeriaColors
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSuggestionChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Texts used when sharing a sales document: the chat message, the e-mail body and the subject line.
fun mensajeComprobante(d: DocumentoCompartible): String {
    // Holds the document number with a leading space, so it can be pasted straight after a word,
    // or an empty string when the number is null or blank. For example, "F-7" becomes " F-7" and
    // the text reads "cotización F-7 que…", while a blank number leaves "cotización que…".
    val numDoc = d.numeroDocumento?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""
    return buildString {
        // Cotizacion: mensaje de "quedo atento".
        if (d.tipoDocumento == TipoDocumentoCompartido.COTIZACION) {
            // The client's name is used only when it is non-blank; otherwise a generic greeting is
            // used. appendLine puts the greeting on its own line, and the last sentence is
            // appended without a trailing newline.
            val saludo = if (!d.clienteNombre.isNullOrBlank()) "¡Hola ${d.clienteNombre}! 😊" else "¡Hola! 😊"
            appendLine(saludo)
            append("Le comparto la cotización$numDoc que nos solicitó. Quedo atento a cualquier duda.")
        } else {
            // Every type other than COTIZACION gets the thank-you greeting, and the sentence that
            // follows names the type through its etiqueta.
            val saludo = if (!d.clienteNombre.isNullOrBlank()) "¡Gracias por su compra, ${d.clienteNombre}! 🙌" else "¡Gracias por su compra! 🙌"
            appendLine(saludo)
            append("Aquí le comparto su ${d.tipoDocumento.etiqueta}$numDoc.")
        }
    }
}

/**
 * Lays out the mail body as a greeting, a blank line, one sentence ending in a period, an optional
 * phone line, a blank line and a closing. With a null name, no company, no phone and a non-quote
 * type, the result is "Hola,\n\nLe comparto su <etiqueta>.\n\n¡Gracias por su preferencia! 🙌".
 */
fun correoComprobante(d: DocumentoCompartible): String {
    val numDoc = d.numeroDocumento?.takeIf { it.isNotBlank() }?.let { " $it" } ?: ""
    val esCotizacion = d.tipoDocumento == TipoDocumentoCompartido.COTIZACION
    return buildString {
        append(if (!d.clienteNombre.isNullOrBlank()) "Hola ${d.clienteNombre}," else "Hola,")
        appendLine()
        appendLine()
        if (esCotizacion) {
            // Cotizacion: sin "compra" en el texto.
            append("Le comparto la cotización$numDoc que nos solicitó")
            // The company clause goes before the period appended below, so the whole sentence
            // stays on one line whichever branch ran.
            if (!d.nombreEmpresa.isNullOrBlank()) append(" en ${d.nombreEmpresa}")
        } else {
            append("Le comparto su ${d.tipoDocumento.etiqueta}$numDoc")
            if (!d.nombreEmpresa.isNullOrBlank()) append(" de su compra en ${d.nombreEmpresa}")
        }
        append(".")
        appendLine()
        // The phone line is added only for a non-blank telefonoEmpresa. appendLine ends it with
        // its own newline, so the following blank line still separates the closing.
        if (!d.telefonoEmpresa.isNullOrBlank()) {
            appendLine("Cualquier consulta, escríbanos al ${d.telefonoEmpresa}.")
        }
        appendLine()
        append(if (esCotizacion) "¡Quedamos atentos! 🙌" else "¡Gracias por su preferencia! 🙌")
    }
}

/**
 * Produces the subject as the capitalised etiqueta, then the number, then an em dash and the
 * company, skipping each null or blank part. An etiqueta "factura" with number "F-7" and no
 * company gives "Factura F-7".
 */
fun asuntoComprobante(d: DocumentoCompartible): String = buildString {
    // Primera letra de la etiqueta en mayúscula.
    append(d.tipoDocumento.etiqueta.replaceFirstChar { it.uppercase() })
    if (!d.numeroDocumento.isNullOrBlank()) append(" ${d.numeroDocumento}")
    if (!d.nombreEmpresa.isNullOrBlank()) append(" — ${d.nombreEmpresa}")
}

// Tappable row that shows a destination icon, its title and subtitle, and a trailing chevron.
@Composable
private fun FilaDestino(
    icono: ImageVector,
    color: Color,
    fondo: Color,
    nombre: String,
    subtitulo: String,
    onClick: () -> Unit
) {
    val cs = AppTheme.colorScheme
    // Clipping comes before appHover and clickable, so the hover highlight and the click ripple
    // follow the rounded shape. The padding comes after clickable, so the padded area is also
    // tappable.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .appHover()
            .desktopPointer(true)
            .clickable(onClick = onClick)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A 36dp tinted tile centres the 20dp destination icon.
        Box(
            modifier = Modifier
                .size(36.dp)
                .clip(AppTheme.shapes.large)
                .background(fondo),
            contentAlignment = Alignment.Center
        ) {
            AppIcon(icono, null, Modifier.size(20.dp), color)
        }
        // Giving the text column weight 1f pushes the chevron to the row's end.
        Column(modifier = Modifier.weight(1f)) {
            AppText(nombre, style = AppTheme.typography.bodyMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
            AppText(subtitulo, style = AppTheme.typography.labelSmall, color = cs.onSurfaceVariant)
        }
        AppIcon(AppIcons.chevronRight, null, Modifier.size(Dimens.smallIconSize), cs.onSurfaceVariant)
    }
}

// ─── Previews ──────────────────────────────────────────────────────────────────

private fun documentoEjemplo() = DocumentoCompartible(
    archivos = mapOf(
        FormatoCompartir.TICKET_PNG to ArchivoCompartible(listOf("/tmp/ticket.png"), "image/png", "Factura DOC-20261021-000042.png"),
        FormatoCompartir.CARTA_PNG to ArchivoCompartible(listOf("/tmp/carta.png"), "image/png", "Factura DOC-20261021-000042.png"),
        FormatoCompartir.TICKET_PDF to ArchivoCompartible(listOf("/tmp/ticket.pdf"), "application/pdf", "Factura DOC-20261021-000042.pdf"),
        FormatoCompartir.CARTA_PDF to ArchivoCompartible(listOf("/tmp/carta.pdf"), "application/pdf", "Factura DOC-20261021-000042.pdf"),
    ),
    formatoInicial = FormatoCompartir.TICKET_PNG,
    clienteNombre = "Distribuidora El Centenario",
    clienteTelefono = "+502 5555-1234",
    numeroDocumento = "DOC-20261021-000042",
    nombreEmpresa = "MiTienda",
    telefonoEmpresa = "2233-4455",
    tipoDocumento = TipoDocumentoCompartido.FACTURA,
)

/**
 * Renders the dialog in the light theme with the four-format sample document and no-op callbacks;
 * the next preview repeats this in dark mode.
 */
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
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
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
    // The copy must succeed before any app is opened. On failure the error is shown and no link is
    // opened, so the user is never sent to a chat with nothing to paste.
    if (!callbacks.onCopiar(seleccion)) {
        errorEnvio.value = "No se pudo copiar el archivo al portapapeles"
        return
    }
    // Any exception from openUri is caught. The caller's noInstalado text, if given, replaces the
    // generic message, and onEnviado runs only when opening succeeded.
    runCatching { uriHandler.openUri(url) }
        .onSuccess { callbacks.onEnviado(avisoOk) }
        .onFailure { errorEnvio.value = noInstalado ?: "No se pudo abrir el enlace" }
}

/**
 * Sends the selected file to the chosen messaging app. It does nothing when no destination is
 * chosen or the number is not exactly 8 characters, which is the same rule as the Enviar button's
 * enabled flag, so the keyboard Done path obeys it too.
 */
internal fun enviarNumero(
    documento: DocumentoCompartible,
    destino: MutableState<DestinoMensajeria?>, numero: MutableState<String>,
    callbacks: CompartirDocumentoCallbacks, seleccion: ArchivoCompartible,
    errorEnvio: MutableState<String?>, uriHandler: UriHandler,
) {
    val mensajeria = destino.value ?: return
    if (numero.value.length != 8) return
    when (mensajeria) {
        // The WhatsApp link joins the fixed 502 prefix with the 8 typed digits and carries
        // mensajeComprobante, passed through encodeUrl, as the prefilled text.
        DestinoMensajeria.WHATSAPP -> enviar(
            callbacks, seleccion, errorEnvio, uriHandler,
            "https://wa.me/502${numero.value}" +
                "?text=${encodeUrl(mensajeComprobante(documento))}",
            "Archivo copiado — pégalo en el chat de WhatsApp",
        )
        // The Telegram link only resolves the phone and carries no message. A failure to open it
        // is reported as Telegram not being installed.
        DestinoMensajeria.TELEGRAM -> enviar(
            callbacks, seleccion, errorEnvio, uriHandler,
            "tg://resolve?phone=502${numero.value}",
            "Archivo copiado — pégalo en el chat de Telegram",
            noInstalado = "Telegram no está instalado",
        )
    }
}

/**
 * Sends the document by e-mail. The only check on the address is that it contains '@', the same
 * check that enables the Enviar button; without one the call returns silently.
 */
internal fun enviarCorreo(
    documento: DocumentoCompartible,
    correo: MutableState<String>,
    callbacks: CompartirDocumentoCallbacks, seleccion: ArchivoCompartible,
    errorEnvio: MutableState<String?>, uriHandler: UriHandler,
) {
    if (!correo.value.contains("@")) return
    // Builds a mailto URI whose subject and body come from asuntoComprobante and
    // correoComprobante, each passed through encodeUrl.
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
 * Updates the local selection first and then notifies the callback, so the highlighted format
 * changes even if onFormato does nothing.
 */
private fun seleccionarFormato(
    formato: FormatoCompartir,
    callbacks: CompartirDocumentoCallbacks,
    formatoSel: MutableState<FormatoCompartir>,
) { formatoSel.value = formato; callbacks.onFormato(formato) }

/**
 * Close button that calls callbacks.onDismiss directly.
 */
@Composable
private fun botonCerrar(
    callbacks: CompartirDocumentoCallbacks,
    cs: ColorScheme,
) = AppIconButton(onClick = callbacks.onDismiss) { iconoCerrar(cs) }

@Composable
private fun iconoAbrir(cs: ColorScheme) =
    AppIcon(AppIcons.description, "Abrir", tint = cs.onSurfaceVariant)

// Parts of the share-document dialog: the icon buttons of the document actions, the
// keyboard actions for the phone and mail fields, and the text of the cancel and
// domain-suffix controls.

private fun CompartirDocumentoDialog_lambda_26_0_4_0_0_0_0(numero: MutableState<String>,errorEnvio: MutableState<String?>,v: String) {
    // Keeps only digits, at most 8 of them.
    CompartirDocumentoDialog_lambda_9(numero, v.filter(Char::isDigit).take(8))

    // Clearing the send error on every edit makes an old failure message vanish as soon as the
    // user changes the number.
    CompartirDocumentoDialog_lambda_18(errorEnvio, null)
}

/**
 * Keyboard Done on the phone field goes through enviarNumero, which applies its own destination
 * and length guards.
 */
private fun CompartirDocumentoDialog_lambda_26_0_4_0_0_1_0(documento: DocumentoCompartible,destino: MutableState<DestinoMensajeria?>,numero: MutableState<String>,callbacks: CompartirDocumentoCallbacks,seleccion: ArchivoCompartible,errorEnvio: MutableState<String?>,uriHandler: UriHandler,it: KeyboardActionScope) {
    enviarNumero(documento, destino, numero, callbacks, seleccion, errorEnvio, uriHandler)
}

@Composable
private fun RowScope.CompartirDocumentoDialog_lambda_26_0_4_0_1_1(cs: ColorScheme) {
    AppText("Cancelar", color = cs.onSurfaceVariant)
}

private fun CompartirDocumentoDialog_lambda_26_0_4_1_0_0(correo: MutableState<String>,errorEnvio: MutableState<String?>,it: String) {
    CompartirDocumentoDialog_lambda_15(correo, it.trim())

    CompartirDocumentoDialog_lambda_18(errorEnvio, null)
}

/**
 * Keyboard Done on the mail field goes through enviarCorreo, which returns quietly when the
 * address has no '@'.
 */
private fun CompartirDocumentoDialog_lambda_26_0_4_1_1_0(documento: DocumentoCompartible,correo: MutableState<String>,callbacks: CompartirDocumentoCallbacks,seleccion: ArchivoCompartible,errorEnvio: MutableState<String?>,uriHandler: UriHandler,it: KeyboardActionScope) {
    enviarCorreo(documento, correo, callbacks, seleccion, errorEnvio, uriHandler)
}

// Replaces whatever follows the '@' with the chosen domain, or appends it if there is no '@'.
private fun CompartirDocumentoDialog_lambda_26_0_4_1_2_1_0_0(dom: String,correo: MutableState<String>) {
    val arroba = CompartirDocumentoDialog_lambda_14(correo).indexOf('@')
    CompartirDocumentoDialog_lambda_15(correo,

        if (arroba >= 0) {
            CompartirDocumentoDialog_lambda_14(correo).substring(0, arroba) + dom
        } else {
            CompartirDocumentoDialog_lambda_14(correo) + dom
        }

    )
}

@Composable
private fun CompartirDocumentoDialog_lambda_26_0_4_1_2_1_1(dom: String) {
    AppText(dom)
}

@Composable
private fun RowScope.CompartirDocumentoDialog_lambda_26_0_4_1_3_1(cs: ColorScheme) {
    AppText("Cancelar", color = cs.onSurfaceVariant)
}

/**
 * Opens the currently selected file through callbacks.onAbrir.
 */
@Composable
private fun CompartirDocumentoDialog_lambda_26_0_3_0(callbacks: CompartirDocumentoCallbacks,seleccion: ArchivoCompartible,cs: ColorScheme) {
    AppIconButton(
        onClick = { callbacks.onAbrir(seleccion) },
        content = { CompartirDocumentoDialog_lambda_26_0_3_0_1(cs) }
    )
}

/**
 * Folder icon used by the show-in-folder button, with its spoken description.
 */
@Composable
private fun CompartirDocumentoDialog_lambda_26_0_3_1_1(cs: ColorScheme) {
    AppIcon(
        AppIcons.folder,
        contentDescription = "Mostrar en la carpeta",
        tint = cs.onSurfaceVariant,
    )
}

/**
 * Asks the caller to reveal the selected file in its folder.
 */
@Composable
private fun CompartirDocumentoDialog_lambda_26_0_3_1(callbacks: CompartirDocumentoCallbacks,seleccion: ArchivoCompartible,cs: ColorScheme) {
    AppIconButton(
        onClick = { callbacks.onMostrarEnCarpeta(seleccion) },
        content = { CompartirDocumentoDialog_lambda_26_0_3_1_1(cs) }
    )
}

@Composable
private fun CompartirDocumentoDialog_lambda_26_0_3_2_1(cs: ColorScheme) {
    AppIcon(
        AppIcons.fileDownload,
        contentDescription = "Guardar como",
        tint = cs.onSurfaceVariant,
    )
}

/**
 * Asks the caller to save a copy of the selected file elsewhere.
 */
@Composable
private fun CompartirDocumentoDialog_lambda_26_0_3_2(callbacks: CompartirDocumentoCallbacks,seleccion: ArchivoCompartible,cs: ColorScheme) {
    AppIconButton(
        onClick = { callbacks.onGuardarComo(seleccion) },
        content = { CompartirDocumentoDialog_lambda_26_0_3_2_1(cs) }
    )
}

/**
 * Every piece of dialog state arrives as a caller-owned MutableState, and this body reads and
 * writes it directly. aviso is a success flag with its message, and null hides the banner;
 * seleccion is the file for the currently chosen format. Content runs top to bottom: header,
 * banner, format picker, file row, scrollable destinations with their forms, then the clipboard
 * notice.
 */
@Composable
internal fun CompartirDocumentoDialogBody(
    aviso: Pair<Boolean, String>?,
    formatosDisponibles: List<FormatoCompartir>,
    cs: ColorScheme,
    ty: Typography,
    documento: DocumentoCompartible,
    callbacks: CompartirDocumentoCallbacks,
    formatoSel: MutableState<FormatoCompartir?>,
    seleccion: ArchivoCompartible,
    destino: MutableState<DestinoMensajeria?>,
    numeroFoco: FocusRequester,
    uriHandler: UriHandler,
    numero: MutableState<String>,
    errorEnvio: MutableState<String?>,
    correoVisible: MutableState<Boolean>,
    correoFoco: FocusRequester,
    correo: MutableState<String>,
) = Column(
    modifier = Modifier.padding(Dimens.dialogContentPadding),
    verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
) {

    // --- Header: título = QUÉ se comparte ---
    Row(verticalAlignment = Alignment.CenterVertically) {
        // Giving the title column weight 1f keeps the close button pinned to the right edge.
        Column(Modifier.weight(1f)) {
            AppText("Compartir comprobante", style = ty.titleLarge, color = cs.onSurface)
            // The subtitle joins the number and the client name with "  -  ", dropping blank
            // parts. With only a number it shows just the number, and with neither part it is
            // empty and no subtitle line is drawn.
            val sub = listOfNotNull(
                documento.numeroDocumento?.takeIf { it.isNotBlank() },
                documento.clienteNombre?.takeIf { it.isNotBlank() },
            ).joinToString("  -  ")
            if (sub.isNotBlank()) AppText(
                sub,
                style = ty.bodySmall,
                color = cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        AppTooltip("Cerrar (Esc)") {
            AppIconButton(
                onClick = callbacks.onDismiss,
                contentDescription = "Cerrar compartir",
            ) {
                AppIcon(AppIcons.close, null, tint = cs.onSurfaceVariant)
            }
        }
    }

    // --- Avisos: error / confirmación de lo generado ---
    aviso?.let { (exito, mensaje) ->
        AppAvisoBanner(exito, mensaje, callbacks.onCerrarAviso)
    }

    // --- Formato: solo si hay más de un formato disponible ---
    if (formatosDisponibles.size > 1) {
        // The picker appears only with two or more formats; with a single format there is nothing
        // to choose.
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
            AppText(
                "Formato",
                style = ty.labelMedium,
                color = cs.onSurfaceVariant,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.Top,
            ) {
                // Each format card takes an equal share of the row through weight(1f).
                formatosDisponibles.forEach { f ->
                    val activo = f == formatoSel.value
                    // The handler is remembered per state object, format and callbacks. It sets
                    // the local selection before calling onFormato so the highlight moves
                    // immediately.
                    val alFormato = remember(formatoSel, f, callbacks) {
                        {
                            formatoSel.value = f
                            callbacks.onFormato(f)
                        }
                    }
                    // The active card gets a 12% primary tint and a primary border. Inactive cards
                    // keep a transparent border of the same width, so a card does not change size
                    // when it is selected.
                    Column(
                        Modifier
                            .weight(1f)
                            .clip(AppTheme.shapes.large)
                            .background(
                                if (activo) cs.primary.copy(alpha = 0.12f)
                                else cs.surfaceVariant.copy(alpha = 0.4f)
                            )
                            .border(
                                Dimens.borderWidth,
                                if (activo) cs.primary else Color.Transparent,
                                AppTheme.shapes.large,
                            )
                            .appHover()
                            .desktopPointer(enabled = true)
                            .clickable(onClick = alFormato)
                            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceMedium)
                    ) {
                        AppText(
                            f.etiqueta,
                            style = ty.labelLarge,
                            color = if (activo) cs.primary else cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                        AppText(
                            f.descripcion,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                    }
                }
            }
        }
    }

    // --- El comprobante que se va a compartir ---
    Row(
        Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceContainer)
            .padding(start = Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Only the "image/png" mime type gets the image icon; any other mime type, such as PDF,
        // gets the document icon.
        val iconoPrevia = if (seleccion.mime == "image/png") {
            AppIcons.image
        } else {
            AppIcons.description
        }
        AppIcon(iconoPrevia, null, modifier = Modifier.size(16.dp), tint = cs.primary)
        // The file name takes the remaining width and wraps to at most two lines before it is
        // ellipsised.
        AppText(
            seleccion.nombre,
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = Dimens.spaceMedium),
            style = ty.bodySmall,
            color = cs.onSurfaceVariant,
            maxLines = 2,
            overflow = TextOverflow.Ellipsis,
        )
        // Acciones sobre el archivo elegido: abrir, mostrarlo en la carpeta y
        // guardarlo como. Cada ícono trae su tooltip.
        AppTooltip("Abrir") {
            // All three actions act on the same seleccion, so they always target the file of the
            // current format. Each button uses a 32dp minimum touch target.
            AppIconButton(
                onClick = { callbacks.onAbrir(seleccion) },
                contentDescription = "Abrir el comprobante",
                minTouchTarget = 32.dp,
            ) {
                AppIcon(AppIcons.open, null, modifier = Modifier.size(16.dp), tint = cs.onSurfaceVariant)
            }
        }
        AppTooltip("Mostrar en la carpeta") {
            AppIconButton(
                onClick = { callbacks.onMostrarEnCarpeta(seleccion) },
                contentDescription = "Mostrar en la carpeta",
                minTouchTarget = 32.dp,
            ) {
                AppIcon(AppIcons.folderOpen, null, modifier = Modifier.size(16.dp), tint = cs.onSurfaceVariant)
            }
        }
        AppTooltip("Guardar como") {
            AppIconButton(
                onClick = { callbacks.onGuardarComo(seleccion) },
                contentDescription = "Guardar como",
                minTouchTarget = 32.dp,
            ) {
                AppIcon(AppIcons.download, null, modifier = Modifier.size(16.dp), tint = cs.onSurfaceVariant)
            }
        }
    }

    // --- Destino: qué app abrir. La lista se desplaza si no cabe. ---
    Column(
        modifier = Modifier
            .weight(1f, fill = false)
            .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(6.dp),
    ) {

    // Formulario de teléfono
    val d = destino.value
    // The phone form is shown only while a messaging destination is chosen. Reading destino once
    // into d lets the non-null smart cast hold through the whole block.
    if (d != null) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainer)
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // WhatsApp gets its own colour; any other destination, which here can only be
            // Telegram, uses the Telegram colour.
            val color =
                if (d == DestinoMensajeria.WHATSAPP) MensajeriaColors.whatsApp else MensajeriaColors.telegram
            AppText(
                "Número para ${d.nombre}",
                style = ty.labelLarge,
                color = color,
                fontWeight = FontWeight.SemiBold,
            )
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The +502 prefix is only a label. The field holds just the 8 local digits, and
                // enviarNumero adds 502 when it builds the link.
                AppText(
                    "+502",
                    style = ty.bodyMedium,
                    color = cs.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                )
                // remember has no keys here, so this lambda keeps the numero and errorEnvio
                // objects from the first composition. The caller must keep passing the same state
                // objects.
                AppTextField(
                    value = numero.value,
                    onValueChange = remember {
                        { nuevo ->
                            numero.value = nuevo.filter(Char::isDigit).take(8)
                            errorEnvio.value = null
                        }
                    },
                    modifier = Modifier
                        .weight(1f)
                        .focusRequester(numeroFoco),
                    placeholder = "Teléfono (8 dígitos)",
                    keyboardActions = KeyboardActions(
                        onDone = remember(callbacks, seleccion, uriHandler, documento) {
                            {
                                // destino and numero are passed as state objects and read when
                                // Done is pressed, so the remember keys list only the plain
                                // values.
                                enviarNumero(
                                    documento = documento,
                                    destino = destino,
                                    numero = numero,
                                    callbacks = callbacks,
                                    seleccion = seleccion,
                                    errorEnvio = errorEnvio,
                                    uriHandler = uriHandler,
                                )
                            }
                        }
                    ),
                )
            }

            // Acciones: cancelar el número o enviar.
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Cancel only hides the form by clearing destino. numero keeps its digits, so
                // reopening either messaging form shows the earlier number.
                AppTextButton(onClick = remember { { destino.value = null } }) {
                    AppText(
                        "Cancelar",
                        color = cs.primary,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Spacer(Modifier.width(Dimens.spaceMedium))
                // The button stays disabled until exactly 8 digits are typed. Because the field
                // caps input at 8, this means the number is complete.
                AppButton(
                    onClick = remember(callbacks, seleccion, uriHandler, documento) {
                        {
                            enviarNumero(
                                documento, destino, numero, callbacks, seleccion, errorEnvio, uriHandler,
                            )
                        }
                    },
                    enabled = numero.value.length == 8,
                ) {
                    AppText("Enviar")
                }
            }
        }
    }

    // Formulario de correo
    if (correoVisible.value) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainer)
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            AppText(
                "Correo electrónico",
                style = ty.labelLarge,
                color = MensajeriaColors.correo,
                fontWeight = FontWeight.SemiBold,
            )
            // Each change is trimmed before it is stored, and any earlier send error is cleared.
            AppTextField(
                value = correo.value,
                onValueChange = remember {
                    { nuevo ->
                        correo.value = nuevo.trim()
                        errorEnvio.value = null
                    }
                },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(correoFoco),
                placeholder = "cliente@correo.com",
                keyboardActions = KeyboardActions(
                    onDone = remember(callbacks, seleccion, uriHandler, documento) {
                        {
                            // Same send path as the Enviar button below.
                            enviarCorreo(
                                documento, correo, callbacks, seleccion,
                                errorEnvio, uriHandler,
                            )
                        }
                    }
                ),
            )
            // Sugerencias para acelerar el tecleo del correo.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                // Appends an '@' only when none is present, so repeated taps never produce "@@".
                AppSuggestionChip(
                    onClick = remember {
                        {
                            if (!correo.value.contains("@")) correo.value += "@"
                        }
                    },
                    label = { AppText("@") },
                )
                // Each domain chip keeps what precedes the first '@' and appends the domain.
                val dominios = listOf("@gmail.com", "@hotmail.com", "@outlook.com", "@yahoo.com")
                dominios.forEach { dom ->
                    AppSuggestionChip(
                        onClick = remember(dom) {
                            {
                                // Completa el @ ya escrito o lo pone.
                                val base = correo.value.substringBefore("@")
                                correo.value = base + dom
                            }
                        },
                        label = { AppText(dom) },
                    )
                }
            }
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Unlike the phone form's Cancel, this one also empties the address, so the mail
                // form always reopens blank.
                AppTextButton(
                    onClick = remember {
                        {
                            correoVisible.value = false
                            correo.value = ""
                        }
                    }
                ) {
                    AppText(
                        "Cancelar",
                        color = cs.primary,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Spacer(Modifier.width(Dimens.spaceMedium))
                // Enabled as soon as the text contains '@', which matches the only check
                // enviarCorreo makes.
                AppButton(
                    onClick = remember(callbacks, seleccion, uriHandler, documento) {
                        {
                            enviarCorreo(
                                documento, correo, callbacks, seleccion,
                                errorEnvio, uriHandler,
                            )
                        }
                    },
                    enabled = correo.value.contains("@"),
                ) {
                    AppText("Enviar")
                }
            }
        }
    }

    // Error de envío (cualquiera de los dos canales)
    errorEnvio.value?.let {
        // One error line serves both channels. It sits below the forms and is cleared by edits and
        // by switching destination.
        AppText(
            it,
            style = ty.bodySmall,
            color = cs.error,
        )
    }

    // Opción 1 — WhatsApp: abre el formulario de número
    FilaDestino(
        icono = AppIcons.whatsApp,
        color = MensajeriaColors.whatsApp,
        fondo = MensajeriaColors.whatsAppFondo,
        nombre = "WhatsApp",
        subtitulo = "Ingresar número",
        onClick = remember {
            {
                // Hides the mail form so that only one form is open, and selects WhatsApp. numero
                // is left as it is, so switching between WhatsApp and Telegram keeps the typed
                // digits.
                correoVisible.value = false
                destino.value = DestinoMensajeria.WHATSAPP
                errorEnvio.value = null
            }
        },
    )
    // Opción 2 — Telegram: abre el formulario de número
    FilaDestino(
        icono = AppIcons.telegram,
        color = MensajeriaColors.telegram,
        fondo = MensajeriaColors.telegramFondo,
        nombre = "Telegram",
        subtitulo = "Ingresar número",
        onClick = remember {
            {
                // Same as the WhatsApp row, but it selects Telegram.
                correoVisible.value = false
                destino.value = DestinoMensajeria.TELEGRAM
                errorEnvio.value = null
            }
        },
    )
    // Opción 3 — Correo: abre el formulario de correo
    FilaDestino(
        icono = AppIcons.email,
        color = MensajeriaColors.correo,
        fondo = MensajeriaColors.correoFondo,
        nombre = "Correo",
        subtitulo = "Enviar comprobante por email",
        onClick = remember {
            {
                // Clears any messaging destination and opens the mail form with an empty address
                // every time it is tapped.
                destino.value = null
                correoVisible.value = true
                correo.value = ""
                errorEnvio.value = null
            }
        },
    )

    } // fin de la zona desplazable (lista de destinos + formulario)

    // --- Aviso discreto sobre el archivo ---
    AppText(
        text = "En escritorio no se puede adjuntar el archivo directamente: al enviar, el archivo se copia al portapapeles para que lo pegues en el chat o en el correo (Ctrl+V, o Cmd+V en Mac).",
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.medium)
            .background(cs.surfaceVariant.copy(alpha = 0.5f))
            .padding(horizontal = 10.dp, vertical = Dimens.spaceMedium),
        style = ty.labelSmall,
        color = cs.onSurfaceVariant,
    )

} // fin de Column principal
