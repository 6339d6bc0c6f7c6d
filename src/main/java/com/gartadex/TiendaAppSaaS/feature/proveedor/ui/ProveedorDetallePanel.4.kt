package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalUriHandler
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Lays out a supplier's contact card: name, role, phone numbers, email and note, with WhatsApp tooltips.
@Composable
fun ContactoCard(
    contacto: ContactoProveedorResponse,
    mensajeWhatsApp: () -> String,
    acciones: (@Composable () -> Unit)? = null,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val uriHandler = LocalUriHandler.current
    // Blank phone strings count as absent, so a whitespace-only number shows neither a phone row
    // nor a WhatsApp entry.
    val tel1 = contacto.telefono?.takeIf { it.isNotBlank() }
    val tel2 = contacto.telefonoSecundario?.takeIf { it.isNotBlank() }
    // Numbered labels appear only when both phones exist, so the phone rows and WhatsApp tooltips
    // stay consistent with each other.
    val dos  = tel1 != null && tel2 != null

    Box(
        modifier = Modifier.fillMaxWidth().clip(AppTheme.shapes.large)
            .background(cs.surfaceVariant.copy(alpha = 0.35f))
            .border(1.dp, cs.outlineVariant.copy(alpha = 0.5f), AppTheme.shapes.large),
    ) {
        Row(
            modifier = Modifier.padding(start = Dimens.spaceLarge, top = 10.dp, end = Dimens.spaceMedium, bottom = 10.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The weight lets the details column take the remaining width, so the action column on
            // the right keeps only the width it needs.
            Column(modifier = Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
                    AppIcon(AppIcons.person, null, modifier = Modifier.size(16.dp), tint = cs.primary)
                    AppText(contacto.nombreCompleto, style = ty.bodyMedium,
                        fontWeight = FontWeight.SemiBold, color = cs.onSurface)
                }
                // Role, email and note are shown only when non-blank; the name is always shown.
                contacto.cargo?.takeIf { it.isNotBlank() }?.let { cargo ->
                    AppText(cargo,
                        modifier = Modifier.padding(start = 24.dp)
                            .clip(AppTheme.shapes.small)
                            .background(cs.secondaryContainer.copy(alpha = 0.6f))
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        style = ty.labelSmall, fontWeight = FontWeight.Medium,
                        color = cs.onSecondaryContainer)
                }
                // The first phone gets label 1 only when a second phone follows; a lone first
                // phone shows no label.
                tel1?.let { Telefono(it, if (dos) 1 else null) }
                tel2?.let { Telefono(it, 2) }
                contacto.correo?.takeIf { it.isNotBlank() }?.let { correo ->
                    Row(modifier = Modifier.padding(start = 22.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                        AppIcon(AppIcons.email, null, modifier = Modifier.size(11.dp),
                            tint = cs.onSurfaceVariant.copy(alpha = 0.7f))
                        AppText(correo, style = ty.bodySmall, color = cs.onSurfaceVariant,
                            overflow = TextOverflow.Ellipsis, maxLines = 1)
                    }
                }
                contacto.nota?.takeIf { it.isNotBlank() }?.let { nota ->
                    AppText(nota, modifier = Modifier.padding(start = 24.dp), style = ty.bodySmall,
                        color = cs.onSurfaceVariant.copy(alpha = 0.7f),
                        overflow = TextOverflow.Ellipsis, maxLines = 2)
                }
            }

            // Acciones arriba y WhatsApp abajo.
            Column(verticalArrangement = Arrangement.spacedBy(4.dp),
                horizontalAlignment = Alignment.End) {
                acciones?.invoke()
                // Each phone is paired with the same number used in its phone row, so tooltip
                // "(1)"/"(2)" matches the displayed label. Absent phones are dropped; with no
                // phones, no WhatsApp entries appear.
                listOfNotNull(tel1?.let { 1 to it }, tel2?.let { 2 to it }).forEach { (n, tel) ->
                    AppTooltip(if (dos) "WhatsApp ($n)" else "WhatsApp") {
                        // The outer Column scope is passed explicitly because this lambda runs
                        // inside the tooltip's own scope.
                        WhatsAppTooltipContent(this@Column, uriHandler, tel, mensajeWhatsApp, n)
                    }
                }
            }
        }
    }
}
