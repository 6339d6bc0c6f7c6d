/*
 * Builds the price-authorization screen: a header with a back button, the product name and the
 * requested price, then a credential form for the manager, then a locked remote-request row. The
 * caller owns all state. The panel only reads EstadoAutorizacionPrecio to set the form's busy flag
 * and error text. It hands the form's two strings to onSolicitar unchanged and leaves through
 * onVolver. Whether descifrar is null picks which of two otherwise identical form calls runs.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

/**
 * Panel de autorización de precio: el encargado valida con su credencial y
 * [onSolicitar] aplica el precio solicitado.
 */
@Composable
fun AutorizacionPrecioPanel(
    precioSolicitado: Double,
    nombreProducto: String,
    estado: EstadoAutorizacionPrecio,
    onSolicitar: (String, String) -> Unit,
    onVolver: () -> Unit,
    modifier: Modifier = Modifier,
    descifrar: ((String) -> String?)? = null,
) {
    // Theme colors and typography are read once here and reused by every child in this composable.
    val cs = AppTheme.colorScheme
    val type = AppTheme.typography

    // Vertical stack of the header row and the form. The caller's modifier sizes the whole panel.
    Column(modifier = modifier) {
        // Encabezado: volver + producto + precio solicitado.
        Row(
            modifier = Modifier.fillMaxWidth().padding(start = 4.dp, top = 8.dp, end = 12.dp, bottom = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(4.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // Back arrow with a tooltip. The same onVolver is later passed as the form's cancel
            // action, so both exits behave the same.
            AppTooltip("Volver") {
                AppIconButton(onClick = onVolver) {
                    AppIcon(AppIcons.arrowBack, "Volver", tint = cs.onSurfaceVariant, modifier = Modifier.size(20.dp))
                }
            }
            // Weight 1f gives this column all width left after the button and the price chip. A
            // long product name is then ellipsized instead of pushing the chip off the row.
            Column(modifier = Modifier.weight(1f)) {
                // Dimmed one-line caption above the product name.
                AppText("Autorización", color = cs.onSurfaceVariant.copy(alpha = 0.6f), maxLines = 1, style = type.labelSmall)
                // A blank or whitespace-only name falls back to the generic label, so the title
                // line is never empty.
                AppText(
                    nombreProducto.ifBlank { "Precio solicitado" },
                    fontWeight = FontWeight.SemiBold, maxLines = 1, overflow = TextOverflow.Ellipsis,
                    style = type.titleSmall,
                )
            }
            // Rounded chip showing the requested price. Its width comes from the formatted text,
            // not from the weight.
            AppText(
                text = formatCurrencyWithSymbol(precioSolicitado),
                modifier = Modifier.clip(AppTheme.shapes.large).background(cs.tertiaryContainer)
                    .padding(horizontal = 10.dp, vertical = 5.dp),
                color = cs.onTertiaryContainer, style = type.labelMedium,
            )
        }

        // Credencial del encargado para validar el precio.
        val formModifier = Modifier.weight(1f).padding(start = 20.dp, end = 20.dp, top = 12.dp, bottom = 16.dp)
        // The footer lambda is built once and handed to whichever form branch runs, so both
        // branches show the same locked row.
        val pie: @Composable () -> Unit = { SolicitudRemotaProximamente() }
        // The form's state mapping: validando is true only for Validando. errorMensaje is non-null
        // only for Error. Any other state gives an idle form with no message.
        if (descifrar != null) {
            // Branch with a decoder: identical to the other call except that descifrar is
            // forwarded.
            CredencialDosFactoresForm(
                validando = estado is EstadoAutorizacionPrecio.Validando,
                errorMensaje = (estado as? EstadoAutorizacionPrecio.Error)?.mensaje,
                etiquetaBoton = "Validar y aplicar",
                onSolicitar = onSolicitar,
                onCancelar = onVolver,
                modifier = formModifier,
                textoSinCredencial = "Escanea o acerca la credencial del encargado.",
                textoSinCodigo = "Escribe el código de la credencial (6-15).",
                textoListo = "Listo para validar.",
                pie = pie,
                descifrar = descifrar,
            )
        } else {
            // Branch without a decoder: descifrar is omitted, so the form's own default for that
            // parameter applies.
            CredencialDosFactoresForm(
                validando = estado is EstadoAutorizacionPrecio.Validando,
                errorMensaje = (estado as? EstadoAutorizacionPrecio.Error)?.mensaje,
                etiquetaBoton = "Validar y aplicar",
                onSolicitar = onSolicitar,
                onCancelar = onVolver,
                modifier = formModifier,
                textoSinCredencial = "Escanea o acerca la credencial del encargado.",
                textoSinCodigo = "Escribe el código de la credencial (6-15).",
                textoListo = "Listo para validar.",
                pie = pie,
            )
        }
    }
}

/**
 * Solicitud remota al encargado, mostrada bloqueada ("Próximamente").
 */
@Composable
private fun SolicitudRemotaProximamente() {
    val cs = AppTheme.colorScheme
    val type = AppTheme.typography
    // The whole row is drawn at 65% opacity over a faint background. It has no click modifier, so
    // it cannot be triggered.
    Row(
        modifier = Modifier.fillMaxWidth()
            .alpha(0.65f)
            .clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.25f))
            .padding(horizontal = 14.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon is decorative, with a null content description. The text beside it carries the
        // meaning.
        AppIcon(AppIcons.notifications, contentDescription = null, tint = cs.onSurfaceVariant, modifier = Modifier.size(20.dp))
        Spacer(Modifier.width(Dimens.spaceLarge))
        // Weight 1f lets the two text lines take the middle space. The "Próximamente" badge stays
        // pinned at the end.
        Column(modifier = Modifier.weight(1f)) {
            AppText("Pedirle al encargado", color = cs.onSurfaceVariant, style = type.bodyMedium)
            AppText("Le llega la solicitud con todo el detalle", color = cs.onSurfaceVariant.copy(alpha = 0.7f), style = type.labelMedium)
        }
        Spacer(Modifier.width(Dimens.spaceMedium))
        // Badge marking the feature as not yet available, styled like the price chip in the
        // header.
        AppText(
            "Próximamente",
            modifier = Modifier.clip(AppTheme.shapes.large).background(cs.surfaceVariant.copy(alpha = 0.6f)).padding(horizontal = 10.dp, vertical = 4.dp),
            color = cs.onSurfaceVariant, style = type.labelSmall,
        )
    }
}

/**
 * Preview entry point. It wraps an empty body in the app theme and does not call the panel itself.
 */
@Composable @Preview
private fun AutorizacionPrecioPanelPreview() { TiendaAppSaaSTheme { } }
