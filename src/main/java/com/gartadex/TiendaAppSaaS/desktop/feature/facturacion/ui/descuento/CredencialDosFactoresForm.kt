/*
 * Collects a two-factor authorization from a scanned credential plus a short typed code, then
 * hands both to the caller through onSolicitar. Text read into the masked capture field is decoded
 * by descifrar on Enter. A non-blank result becomes the scanned id, which swaps the scan box to a
 * confirmation view, hides the capture field and moves focus to the code field. Submitting, by
 * button or by Enter in the code field, needs an id, a 6–15 character code and validando false.
 * The caller owns validando and errorMensaje, which disable the inputs and drive the status line.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.withFrameNanos
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.crypto.QrCryptoUtil
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator

/**
 * Formulario de 2FA por credencial: recuadro de escaneo (la lectura se
 * decodifica con [descifrar]) + código alfanumérico + cancelar/confirmar.
 *
 * Con [altoRecuadro] el recuadro tiene un alto fijo; si es null ocupa el alto
 * restante de la columna mediante `weight`.
 */
@Composable
fun CredencialDosFactoresForm(
    validando: Boolean,
    errorMensaje: String?,
    etiquetaBoton: String,
    onSolicitar: (idCredencial: String, codigoCorto: String) -> Unit,
    onCancelar: () -> Unit,
    modifier: Modifier = Modifier,
    altoRecuadro: Dp? = null,
    textoSinCredencial: String = "Escanea o acerca tu credencial.",
    textoSinCodigo: String = "Escribe tu código (6-15).",
    textoListo: String = "Listo para autorizar.",
    pie: @Composable () -> Unit = {},
    descifrar: (String) -> String? = { QrCryptoUtil.decryptCredencial(it)?.second },
) {
    val colorScheme = AppTheme.colorScheme
    val typography = AppTheme.typography

    // Decoded id from the last accepted read; null means nothing is scanned yet. Its changes
    // decide which field gets focus and whether the capture field is shown.
    var uuidEscaneado by remember { mutableStateOf<String?>(null) }
    // Raw reader text before decoding; it is cleared on a successful decode or when the scan box
    // is tapped to rescan.
    var credencialRaw by remember { mutableStateOf("") }
    var codigoCorto by remember { mutableStateOf("") }
    // Switches the code field between masked and plain text through its trailing icon.
    var codigoVisible by remember { mutableStateOf(false) }
    // Local decode error, kept apart from the caller's errorMensaje and shown ahead of it; typing
    // in the capture field clears it.
    var errorScan by remember { mutableStateOf<String?>(null) }

    // Checked on the already-normalized code, which is uppercased, stripped to A–Z, Ñ and digits,
    // and cut at 15. For example, 'ab-ñ12' becomes 'ABÑ12', which is 5 characters and not valid.
    // Lengths 6 and 15 pass, and over 15 cannot occur.
    val codigoValido = codigoCorto.length in 6..15
    // A single gate shared by the button's enabled flag, its click handler and the Enter handler
    // of the code field.
    val listoParaEnviar = uuidEscaneado != null && codigoValido && !validando

    val credencialFocus = remember { FocusRequester() }
    val codigoFocus = remember { FocusRequester() }
    // Rebuilt when listoParaEnviar or onSolicitar changes, so it never acts on a stale readiness
    // flag. The check is repeated inside because both the button and the key handler call it.
    val enviarSolicitud = remember(listoParaEnviar, onSolicitar) {
        {
            if (listoParaEnviar) {
                // The assertion holds because listoParaEnviar already requires uuidEscaneado to be
                // non-null; the code is read from state at call time.
                onSolicitar(uuidEscaneado!!, codigoCorto)
            }
        }
    }
    // Blank input is ignored without setting an error, so an Enter on an empty field does nothing.
    val procesarCredencial = remember(descifrar) {
        { raw: String ->
            if (raw.isNotBlank()) {
                // Trimming first means leading or trailing whitespace from the reader does not
                // reach descifrar.
                val uuid = descifrar(raw.trim())
                // A null decode result and a blank one both count as failure.
                if (!uuid.isNullOrBlank()) {
                    uuidEscaneado = uuid
                    // The raw text is cleared only on success, so a failed read stays in the field
                    // where it can be edited or replaced.
                    credencialRaw = ""
                    errorScan = null
                } else {
                    // This message outranks errorMensaje in the status line until the capture
                    // field changes.
                    errorScan = "Esa credencial no es válida."
                }
            }
        }
    }

    // Runs on first composition and again each time the id changes. Focus therefore starts in the
    // capture field, moves to the code field once an id is set, and returns to the capture field
    // after a tap resets the scan.
    LaunchedEffect(uuidEscaneado) {
        // Dar un frame a que compose el siguiente campo antes de enfocarlo.
        withFrameNanos { }
        try {
            if (uuidEscaneado != null) {
                codigoFocus.requestFocus()
            } else {
                credencialFocus.requestFocus()
            }
        } catch (e: Throwable) {
            // FocusRequester no adjunto; se ignora.
        }
    }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        horizontalAlignment = Alignment.Start,
    ) {
        // Recuadro de escaneo. Con una credencial detectada, tocarlo resetea el estado para escanear otra.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                // Alto fijo si se indicó; de lo contrario ocupa el alto restante con `weight`.
                .then(if (altoRecuadro != null) Modifier.height(altoRecuadro) else Modifier.weight(1f))
                .clip(AppTheme.shapes.large)
                .background(colorScheme.surfaceVariant.copy(alpha = 0.4f)),
            contentAlignment = Alignment.Center,
        ) {
            // Tapping anywhere in this confirmation view resets the id, the raw text and the scan
            // error. That brings back the capture field, and the LaunchedEffect refocuses it.
            if (uuidEscaneado != null) {
                Column(
                    modifier = Modifier
                        .fillMaxSize()
                        .clickable {
                            uuidEscaneado = null
                            credencialRaw = ""
                            errorScan = null
                        },
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Center,
                ) {
                    AppIcon(
                        imageVector = AppIcons.checkCircle,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = colorScheme.primary,
                    )
                    Spacer(Modifier.height(6.dp))
                    AppText(
                        text = "Credencial detectada",
                        style = typography.bodyMedium,
                    )
                    AppText(
                        text = "Toca para escanear otra",
                        style = typography.labelSmall,
                        color = colorScheme.onSurfaceVariant,
                    )
                }
            } else {
                // Idle prompt shown until a read decodes successfully.
                Column(
                    modifier = Modifier.padding(Dimens.spaceLarge),
                    horizontalAlignment = Alignment.CenterHorizontally,
                    verticalArrangement = Arrangement.Top,
                ) {
                    AppIcon(
                        imageVector = AppIcons.qrCode2,
                        contentDescription = null,
                        modifier = Modifier.size(40.dp),
                        tint = colorScheme.onSurfaceVariant.copy(alpha = 0.5f),
                    )
                    Spacer(Modifier.height(6.dp))
                    AppText(
                        text = "Usa el lector de tarjetas",
                        style = typography.bodyMedium,
                        color = colorScheme.onSurfaceVariant,
                        textAlign = TextAlign.Center,
                    )
                }
            }
        }

        // Campo de captura del lector. Solo se muestra mientras no hay credencial escaneada.
        if (uuidEscaneado == null) {
            // Masked with PasswordVisualTransformation so the raw read is not displayed; it is
            // disabled while validando is true.
            AppTextField(
                value = credencialRaw,
                onValueChange = { credencialRaw = it; errorScan = null },
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(credencialFocus)
                    .onPreviewKeyEvent { e ->
                        if (e.type == KeyEventType.KeyDown &&
                            (e.key == Key.Enter || e.key == Key.NumPadEnter)
                        ) {
                            // Decodes the text gathered so far on Enter or NumPad Enter key-down.
                            procesarCredencial(credencialRaw)
                            // Returning true consumes the key, so the field never receives the
                            // Enter.
                            true
                        } else {
                            false
                        }
                    },
                label = "Pasa la credencial por el lector",
                leadingIcon = {
                    AppIcon(AppIcons.qrCode2, null, modifier = Modifier.size(16.dp))
                },
                isError = errorScan != null,
                enabled = !validando,
                visualTransformation = PasswordVisualTransformation(),
            )
        }

        // Código alfanumérico de 6-15 caracteres.
        AppTextField(
            value = codigoCorto,
            onValueChange = { nuevo ->
                codigoCorto = nuevo
                    .uppercase()
                    .filter { it in 'A'..'Z' || it in '0'..'9' || it == 'Ñ' }
                    .take(15)
            },
            modifier = Modifier
                .fillMaxWidth()
                .focusRequester(codigoFocus)
                .onPreviewKeyEvent { e ->
                    if (e.type == KeyEventType.KeyDown &&
                        (e.key == Key.Enter || e.key == Key.NumPadEnter) &&
                        listoParaEnviar
                    ) {
                        // Enter submits only when the form is ready; otherwise false lets the key
                        // reach the field as usual.
                        enviarSolicitud()
                        true
                    } else {
                        false
                    }
                },
            label = "Tu código",
            leadingIcon = {
                AppIcon(AppIcons.checkCircle, null, modifier = Modifier.size(16.dp))
            },
            isError = errorMensaje != null,
            enabled = !validando,
            visualTransformation = if (codigoVisible) VisualTransformation.None else PasswordVisualTransformation(),
            trailingIcon = {
                AppIconButton(onClick = { codigoVisible = !codigoVisible }) {
                    // The icon and its description name the action the next tap performs, not the
                    // current state.
                    AppIcon(
                        if (codigoVisible) AppIcons.visibilityOff else AppIcons.visibility,
                        if (codigoVisible) "Ocultar código" else "Mostrar código",
                        modifier = Modifier.size(16.dp),
                    )
                }
            },
        )

        // Shows the first matching case in this order: local scan error, caller error, validating,
        // no id, short code, ready. For example, with an id held and the code 'ABC', it shows
        // textoSinCodigo. Either error also switches the color to colorScheme.error.
        AppText(
            text = when {
                // errorScan is a delegated state property, so no smart cast applies after the null
                // check and the assertion is needed.
                errorScan != null -> errorScan!!
                errorMensaje != null -> errorMensaje
                validando -> "Validando…"
                uuidEscaneado == null -> textoSinCredencial
                !codigoValido -> textoSinCodigo
                else -> textoListo
            },
            style = typography.labelMedium,
            color = if (errorScan != null || errorMensaje != null)
                colorScheme.error
            else
                colorScheme.onSurfaceVariant.copy(alpha = 0.7f),
        )

        // Caller-supplied slot placed between the status line and the buttons; it is empty by
        // default.
        pie()

        Row(
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            // Cancel remains enabled whenever validation is not running, even with nothing
            // scanned.
            AppOutlinedButton(
                onClick = onCancelar,
                modifier = Modifier.weight(1f),
                enabled = !validando,
            ) { AppText("Cancelar") }

            // Takes twice the width of Cancel; clicks go through enviarSolicitud, so readiness is
            // checked again at click time.
            AppButton(
                onClick = enviarSolicitud,
                modifier = Modifier.weight(2f),
                enabled = listoParaEnviar,
            ) {
                // While validating, a spinner replaces the label; the button is already disabled
                // then, because listoParaEnviar requires validando to be false.
                if (validando) {
                    AppCircularProgressIndicator(
                        modifier = Modifier.size(Dimens.smallIconSize),
                        color = colorScheme.onPrimary,
                    )
                } else {
                    AppText(etiquetaBoton, maxLines = 1)
                }
            }
        }
    }
}

// ─────────────────────────────────────────────────────────────────────────────
// Preview
// ─────────────────────────────────────────────────────────────────────────────

@Preview
@Composable
private fun CredencialDosFactoresFormPreview() {
    TiendaAppSaaSTheme {
        // Preview in the initial no-credential state, with a sample pie and a fixed 340 dp width.
        CredencialDosFactoresForm(
            validando = false,
            errorMensaje = null,
            etiquetaBoton = "Usar mi credencial",
            onSolicitar = { _, _ -> },
            onCancelar = {},
            modifier = Modifier.width(340.dp),
            pie = { AppText("Pie opcional", style = AppTheme.typography.labelMedium) },
        )
    }
}
