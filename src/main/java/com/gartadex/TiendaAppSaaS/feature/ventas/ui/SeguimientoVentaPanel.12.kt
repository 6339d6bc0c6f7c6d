package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@Composable
private fun RowScope.noEntregadoContent(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.cancel, contentDescription = null, modifier = Modifier.size(16.dp), tint = cs.error)
    Spacer(Modifier.width(6.dp))
    AppText("No entregado", color = cs.error)
}

@Composable
private fun RowScope.entregadoContent(
    isSubmitting: Boolean,
    cs: androidx.compose.material3.ColorScheme
) {
    // While submitting, the spinner takes the place of both the icon and the label.
    if (isSubmitting) {
        AppCircularProgressIndicator(Modifier.size(16.dp), color = cs.onPrimary, strokeWidth = Dimens.progressStroke)
    } else {
        AppIcon(AppIcons.taskAlt, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(6.dp))
        AppText("Entregado")
    }
}

@Composable
private fun RowScope.botonContent(
    isSubmitting: Boolean,
    cs: androidx.compose.material3.ColorScheme,
    icono: ImageVector,
    label: String
) {
    if (isSubmitting) {
        AppCircularProgressIndicator(
            Modifier.size(18.dp), color = cs.onPrimary, strokeWidth = Dimens.progressStroke
        )
    } else {
        AppIcon(icono, null, Modifier.size(Dimens.smallIconSize))
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText(label, fontWeight = FontWeight.Medium)
    }
}

@Composable
private fun cerrarIcon(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.close, contentDescription = "Cerrar", tint = cs.onSurfaceVariant)
}

@Composable
private fun copiarLinkButton(
    clipboard: ClipboardManager,
    params: CompartirSeguimientoParams,
    copiado: MutableState<Boolean>,
    cs: androidx.compose.material3.ColorScheme
) {
    // Keyed on clipboard and params only, so the lambda keeps the copiado state it first captured
    // until one of those keys changes.
    val onClick = remember(clipboard, params) {
        {
            clipboard.setText(AnnotatedString(params.url))
            // Nothing in this file sets it back to false, so the check icon stays once the link
            // has been copied.
            copiado.value = true
        }
    }
    AppIconButton(onClick = onClick) {
        AppIcon(
            icon = if (copiado.value) AppIcons.checkCircle else AppIcons.contentCopy,
            contentDescription = "Copiar link",
            tint = if (copiado.value) getSuccessGreen(cs) else cs.onSurfaceVariant
        )
    }
}

// Keeps only digits, at most 8 of them
private fun onNumeroChange(numero: MutableState<String>, v: String) {
    numero.value = v.filter { it.isDigit() }.take(8)
}

// Opens WhatsApp with country prefix 502; failures are ignored
private fun RowScope.abrirWhatsApp(uriHandler: UriHandler, mensaje: String, numero: MutableState<String>) {
    // The digits follow 502 directly, e.g. "12345678" gives wa.me/50212345678. Only the message is
    // encoded; the number relies on the digit filter in onNumeroChange.
    runCatching { uriHandler.openUri("https://wa.me/502${numero.value}?text=${encodeUrl(mensaje)}") }
}

private fun onCorreoChange(correo: MutableState<String>, it: String) {
    // Trimming on every change means leading and trailing spaces can never be entered, while inner
    // spaces stay.
    correo.value = it.trim()
}

@Composable
private fun emailIcon(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(AppIcons.email, contentDescription = null, tint = cs.onSurfaceVariant)
}

// Opens the mail client; failures are ignored
private fun RowScope.abrirCorreo(
    uriHandler: UriHandler,
    asunto: String,
    mensaje: String,
    correo: MutableState<String>
) {
    // Subject and body are encoded so that an & or ? inside them stays part of their own value.
    // The address is inserted as typed.
    runCatching { uriHandler.openUri("mailto:${correo.value}?subject=${encodeUrl(asunto)}&body=${encodeUrl(mensaje)}") }
}

@Composable
private fun RowScope.cancelarText(cs: androidx.compose.material3.ColorScheme) {
    AppText("Cancelar", color = cs.onSurfaceVariant)
}
