package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.text.KeyboardActionScope
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.platform.UriHandler
import com.gartadex.TiendaAppSaaS.core.compartir.ArchivoCompartible
import com.gartadex.TiendaAppSaaS.core.compartir.DocumentoCompartible
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Parts of the share-document dialog: the icon buttons of the document actions, the
// keyboard actions for the phone and mail fields, and the text of the cancel and
// domain-suffix controls.

private fun CompartirDocumentoDialog_lambda_26_0_4_0_0_0_0(numero: MutableState<String>,errorEnvio: MutableState<String?>,v: String) {
    // Keeps only digits, at most 8 of them.
    CompartirDocumentoDialog_lambda_9(numero, v.filter(Char::isDigit).take(8))

    // Any edit clears the last send error, so a stale message does not stay under the corrected
    // number.
    CompartirDocumentoDialog_lambda_18(errorEnvio, null)
}

private fun CompartirDocumentoDialog_lambda_26_0_4_0_0_1_0(documento: DocumentoCompartible,destino: MutableState<String>,numero: MutableState<String>,callbacks: CompartirDocumentoCallbacks,seleccion: ArchivoCompartible,errorEnvio: MutableState<String?>,uriHandler: UriHandler,it: KeyboardActionScope) {
    // The keyboard action sends straight away, with the same checks and error reporting as any
    // other send of the number.
    enviarNumero(documento, destino, numero, callbacks, seleccion, errorEnvio, uriHandler)
}

@Composable
private fun RowScope.CompartirDocumentoDialog_lambda_26_0_4_0_1_1(cs: ColorScheme) {
    AppText("Cancelar", color = cs.onSurfaceVariant)
}

private fun CompartirDocumentoDialog_lambda_26_0_4_1_0_0(correo: MutableState<String>,errorEnvio: MutableState<String?>,it: String) {
    // Trimming runs on every keystroke, so a space typed at either end of the address is dropped
    // at once and never reaches the send step.
    CompartirDocumentoDialog_lambda_15(correo, it.trim())

    CompartirDocumentoDialog_lambda_18(errorEnvio, null)
}

private fun CompartirDocumentoDialog_lambda_26_0_4_1_1_0(documento: DocumentoCompartible,correo: MutableState<String>,callbacks: CompartirDocumentoCallbacks,seleccion: ArchivoCompartible,errorEnvio: MutableState<String?>,uriHandler: UriHandler,it: KeyboardActionScope) {
    // As with the number, the keyboard action sends the mail without a further step.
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

@Composable
private fun CompartirDocumentoDialog_lambda_26_0_3_0(callbacks: CompartirDocumentoCallbacks,seleccion: ArchivoCompartible,cs: ColorScheme) {
    // Each action acts on the currently selected file, not on the whole document.
    AppIconButton(
        onClick = { callbacks.onAbrir(seleccion) },
        content = { CompartirDocumentoDialog_lambda_26_0_3_0_1(cs) }
    )
}

@Composable
private fun CompartirDocumentoDialog_lambda_26_0_3_1_1(cs: ColorScheme) {
    AppIcon(
        AppIcons.folder,
        contentDescription = "Mostrar en la carpeta",
        tint = cs.onSurfaceVariant,
    )
}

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

@Composable
private fun CompartirDocumentoDialog_lambda_26_0_3_2(callbacks: CompartirDocumentoCallbacks,seleccion: ArchivoCompartible,cs: ColorScheme) {
    AppIconButton(
        onClick = { callbacks.onGuardarComo(seleccion) },
        content = { CompartirDocumentoDialog_lambda_26_0_3_2_1(cs) }
    )
}
