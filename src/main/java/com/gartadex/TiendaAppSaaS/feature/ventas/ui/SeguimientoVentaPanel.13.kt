package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.ClipboardManager
import androidx.compose.ui.platform.UriHandler
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Body of the share-tracking dialog's content: the title with its close button, the tracking
// link row with its copy tooltip, and the WhatsApp and e-mail fields with their send buttons,
// ending with the cancel action.
@Composable
private fun compartirSeguimientoContent(
    cs: ColorScheme,
    ty: Typography,
    onDismiss: () -> Unit,
    params: CompartirSeguimientoParams,
    copiado: MutableState<Boolean>,
    clipboard: ClipboardManager,
    uriHandler: UriHandler,
    mensaje: String,
    numero: MutableState<String>,
    correo: MutableState<String>,
) {
    Column(
        modifier = Modifier.padding(Dimens.dialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
    ) {
        // Title.
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) takes the free space so the close button sits at the end of the row.
                AppText(
                    "Compartir seguimiento",
                    style = ty.titleLarge,
                    color = cs.onSurface,
                    modifier = Modifier.weight(1f),
                )
                AppIconButton(onClick = onDismiss) {
                    AppIcon(
                        imageVector = AppIcons.close,
                        contentDescription = "Cerrar",
                        tint = cs.onSurfaceVariant,
                    )
                }
            }
            // Tracking link + copy.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(AppTheme.shapes.large)
                    .background(cs.surfaceContainer)
                    .padding(start = Dimens.spaceLarge),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative, so it has no content description.
                AppIcon(
                    imageVector = AppIcons.link,
                    contentDescription = null,
                    tint = cs.onSurfaceVariant,
                    modifier = Modifier.size(Dimens.smallIconSize),
                )
                // The link stays on one line and is ellipsized. weight(1f) gives it only the width
                // left over, so the copy button is never pushed out of the row.
                AppText(
                    params.url,
                    style = ty.bodySmall,
                    color = cs.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier
                        .weight(1f)
                        .padding(horizontal = Dimens.spaceMedium),
                )
                // copiado is owned by the caller, and this composable only ever sets it to true.
                // After one copy, the tooltip says "Copiado" and the icon shows done until the
                // caller resets the state.
                AppTooltip(
                    text = if (copiado.value) "Copiado" else "Copiar link",
                    content = {
                        AppIconButton(
                            onClick = {
                                clipboard.setText(AnnotatedString(params.url))
                                copiado.value = true
                            },
                        ) {
                            AppIcon(
                                imageVector = if (copiado.value) AppIcons.done else AppIcons.copy,
                                contentDescription = "Copiar link",
                                tint = cs.primary,
                                modifier = Modifier.size(Dimens.mediumIconSize),
                            )
                        }
                    },
                )
            }

            // WhatsApp.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("Número para WhatsApp", style = ty.labelLarge, color = cs.onSurface)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // The "+502" is only a label and is never part of numero.value.
                    AppText(
                        "+502",
                        style = ty.bodyMedium,
                        color = cs.onSurfaceVariant,
                        fontWeight = FontWeight.SemiBold,
                    )
                    AppTextField(
                        value = numero.value,
                        onValueChange = { v -> numero.value = v.filter { it.isDigit() }.take(8) },
                        placeholder = "00000000",
                        modifier = Modifier.weight(1f),
                    )
                    // Sending is enabled only at exactly 8 digits. whatsappUrl gets just those
                    // digits, never the "+502" label.
                    AppButton(
                        onClick = { uriHandler.openUri(whatsappUrl(numero.value, mensaje)) },
                        enabled = numero.value.length == 8,
                    ) {
                        AppText("Enviar")
                    }
                }
            }

            // Email.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                AppText("Correo electrónico", style = ty.labelLarge, color = cs.onSurface)
                Row(
                    verticalAlignment = Alignment.CenterVertically,
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                ) {
                    // The e-mail value is stored unfiltered, unlike the WhatsApp number.
                    AppTextField(
                        value = correo.value,
                        onValueChange = { correo.value = it },
                        placeholder = "cliente@correo.com",
                        modifier = Modifier.weight(1f),
                        trailingIcon = {
                            AppIcon(
                                imageVector = AppIcons.chat,
                                contentDescription = null,
                                tint = cs.onSurfaceVariant,
                            )
                        },
                    )
                    // A null or blank nombreEmpresa gives "Seguimiento de su pedido". A value of
                    // "Tienda X" gives "Seguimiento de su pedido — Tienda X". The subject is
                    // rebuilt on every recomposition.
                    val asunto = "Seguimiento de su pedido" +
                        (params.nombreEmpresa?.takeIf { it.isNotBlank() }?.let { " — $it" }
                            ?: ""
                            )
                    // The only check is that the text contains an "@", so even "a@b" enables
                    // sending. The address is passed to emailUrl exactly as typed.
                    AppButton(
                        onClick = { uriHandler.openUri(emailUrl(correo.value, asunto, mensaje)) },
                        enabled = correo.value.contains("@"),
                    ) {
                        AppText("Enviar")
                    }
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                // Cancel and the close icon both call the same onDismiss.
                AppTextButton(onClick = onDismiss) {
                    AppText(
                        "Cancelar",
                        color = cs.onSurfaceVariant
                    )
                }
            }
        }
}
