package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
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
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.FormatoCompartir
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.MensajeriaColors
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppAvisoBanner
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSuggestionChip
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

/**
 * Body of the share dialog. All state comes in as MutableState owned by the caller. The remember
 * blocks without keys capture these holders from the first composition, so the same objects must
 * be passed on every recomposition.
 */
@Composable
private fun CompartirDocumentoDialogBody(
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
        Column(Modifier.weight(1f)) {
            AppText("Compartir comprobante", style = ty.titleLarge, color = cs.onSurface)
            // Blank or null parts are skipped. "F-001" with client "Ana" gives "F-001  -  Ana",
            // and with neither the subtitle is not shown.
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
                onClick = callbacks.onCancelar,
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
                formatosDisponibles.forEach { f ->
                    val activo = f == formatoSel.value
                    // Keyed on formatoSel, f and callbacks, so each chip keeps its lambda across
                    // recompositions. The local selection is set before the callback so the
                    // highlight follows the tap even if the caller does nothing.
                    val alFormato = remember(formatoSel, f, callbacks) {
                        {
                            formatoSel.value = f
                            callbacks.onElegirFormato(f)
                        }
                    }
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
                            .desktopPointer(habilitado = true)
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
        // Only "image/png" gets the image icon. Every other MIME type, including other image
        // types, gets the document icon.
        val iconoPrevia = if (seleccion.mime == "image/png") {
            AppIcons.image
        } else {
            AppIcons.description
        }
        AppIcon(iconoPrevia, null, modifier = Modifier.size(16.dp), tint = cs.primary)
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
            // The three file actions act on seleccion, the file shown in this row. They use a 32
            // dp touch target to fit inside it.
            AppIconButton(
                onClick = { callbacks.onAbrirArchivo(seleccion) },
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
                onClick = { callbacks.onGuardarArchivo(seleccion) },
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
    // The phone form shows only while a messaging destination is chosen. Email uses its own flag,
    // correoVisible.
    if (d != null) {
        Column(
            Modifier
                .fillMaxWidth()
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceContainer)
                .padding(Dimens.spaceLarge),
            verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Any destination other than WHATSAPP takes the Telegram color.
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
                // The prefix is only a label. numero holds just the 8 local digits.
                AppText(
                    "+502",
                    style = ty.bodyMedium,
                    color = cs.onSurfaceVariant,
                    fontWeight = FontWeight.SemiBold,
                )
                // Only digits are kept and capped at 8, so a pasted "5555-1234 ext" becomes
                // "55551234" and anything past the eighth digit is dropped. Each edit also clears
                // the last send error.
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
                                // Keyboard Done runs the same send as the Enviar button. It is
                                // keyed the same way so it uses the current file and document.
                                enviarComprobante(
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
                // Cancel only closes the phone form. The number stays in state and reappears when
                // a phone channel is chosen again.
                AppTextButton(onClick = remember { { destino.value = null } }) {
                    AppText(
                        "Cancelar",
                        color = cs.primary,
                        fontWeight = FontWeight.SemiBold,
                    )
                }
                Spacer(Modifier.width(Dimens.spaceMedium))
                AppButton(
                    onClick = remember(callbacks, seleccion, uriHandler, documento) {
                        {
                            // This lambda is keyed on callbacks, seleccion, uriHandler and
                            // documento, so a change of format or file rebuilds it and the send
                            // uses the current file. The state holders are not keys. The caller
                            // must keep passing the same MutableState objects.
                            enviarComprobante(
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
                            enviarComprobanteCorreo(
                                documento, correo, callbacks, seleccion,
                                errorEnvio, uriHandler,
                            )
                        }
                    }
                ),
            )
            // Sugerencias para acelerar el tecleo del correo.
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                AppSuggestionChip(
                    onClick = remember {
                        {
                            // Adds "@" only when none is present, so tapping the chip twice never
                            // gives "@@".
                            if (!correo.value.contains("@")) correo.value += "@"
                        }
                    },
                    label = { AppText("@") },
                )
                // Each domain chip is remembered under its own domain key.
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
                AppTextButton(
                    onClick = remember {
                        {
                            // Unlike the phone form, cancelling email also clears the typed
                            // address.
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
                AppButton(
                    onClick = remember(callbacks, seleccion, uriHandler, documento) {
                        {
                            enviarComprobanteCorreo(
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
                // Choosing a phone channel closes the email form, so at most one form is open at a
                // time. The typed number is not cleared, so switching between WhatsApp and
                // Telegram keeps it.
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
                // Opening email closes the phone form and always starts with an empty address.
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
