package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// ---------- Diálogo "Descartar pedido" ----------

/**
 * Diálogo para descartar un borrador. Acepta motivo opcional.
 */
@Composable
private fun DescartarPedidoDialog(
    motivo: String,
    isDescartando: Boolean,
    onMotivo: (String) -> Unit,
    onConfirmar: () -> Unit,
    onCerrar: () -> Unit,
) {
    // The dialog is always visible, so the caller shows or hides it by composing it or not.
    AppDialog(
        visible = true,
        onDismissRequest = onCerrar,
        content = {
            Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                AppText(
                    "Descartar pedido",
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.titleLarge,
                )
                AppText(
                    "El pedido saldrá del sistema y no se puede recuperar desde la app.",
                    style = AppTheme.typography.bodyMedium,
                )
                // The reason may be left blank. It is locked while the discard is running so it
                // cannot change mid-request.
                AppTextField(
                    value = motivo,
                    onValueChange = onMotivo,
                    label = "Motivo (opcional)",
                    singleLine = false,
                    minLines = 2,
                    maxLines = 4,
                    enabled = !isDescartando,
                    modifier = Modifier.fillMaxWidth(),
                )
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                ) {
                    AppTextButton(
                        onClick = onCerrar,
                        enabled = !isDescartando,
                    ) {
                        AppText("Cancelar")
                    }
                    // Both actions are disabled during the discard, which prevents a second
                    // confirmation.
                    AppButton(
                        onClick = onConfirmar,
                        enabled = !isDescartando,
                        destructive = true,
                    ) {
                        AppText(if (isDescartando) "Descartando…" else "Descartar")
                    }
                }
            }
        },
    )
}

// ---------- Diálogo "Editar artículo" ----------

@Composable
private fun EditarArticuloDialog(
    producto: Producto?,
    itemExistente: VentaItem?,
    canjeDe: PromoPreview?,
    initialCantidad: Double,
    isAplicando: Boolean,
    error: String?,
    onCerrar: () -> Unit,
    onConfirmar: (cantidad: Double, comentario: String) -> Unit,
) {
    // The text is keyed on initialCantidad. When the caller passes a new value, the field resets
    // and drops whatever the user had typed.
    var cantidadTexto by remember(initialCantidad) { mutableStateOf(initialCantidad.fmtCantidad()) }
    // The comment is keyed on the existing item's comment. A null item or comment starts the field
    // as an empty string.
    var comentario by remember(itemExistente?.comentario) { mutableStateOf(itemExistente?.comentario.orEmpty()) }

    AppDialog(
        visible = true,
        onDismissRequest = { if (!isAplicando) onCerrar() },
        title = {
            AppText(
                text = producto?.nombre ?: "Producto",
                style = AppTheme.typography.titleLarge,
            )
        },
        content = {
            Column(
                modifier = Modifier.padding(Dimens.dialogContentPadding),
                verticalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
                horizontalAlignment = Alignment.Start,
            ) {
                // Banner canje si aplica (cantidad bloqueada al comprometida).
                if (canjeDe != null) {
                    // The banner only appears for a redemption. Its presence is what locks the
                    // quantity field below.
                    Row(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(AppTheme.shapes.medium)
                            .background(AppTheme.extendedColors.successLight)
                            .padding(Dimens.spaceMedium),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
                    ) {
                        AppText(
                            text = "Canje cupón",
                            style = AppTheme.typography.labelSmall,
                            color = AppTheme.extendedColors.onSuccessLight,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 1,
                        )
                        // A missing coupon code falls back to the literal "Cupón", and the promo
                        // name is always shown after it.
                        AppText(
                            text = "${canjeDe.cuponCodigo ?: "Cupón"} · ${canjeDe.name}",
                            style = AppTheme.typography.bodySmall,
                            color = AppTheme.extendedColors.onSuccessLight,
                            overflow = TextOverflow.Ellipsis,
                            maxLines = 2,
                        )
                    }
                }

                // During a coupon redemption the field is disabled, so the confirmed quantity is
                // always the text built from initialCantidad.
                AppTextField(
                    value = cantidadTexto,
                    onValueChange = { v ->
                        // Solo dígitos, punto y coma decimal.
                        cantidadTexto = v.filter { c -> c.isDigit() || c == '.' || c == ',' }
                    },
                    label = "Cantidad",
                    enabled = !isAplicando && canjeDe == null,
                    singleLine = true,
                    modifier = Modifier.fillMaxWidth(),
                )

                AppTextField(
                    value = comentario,
                    onValueChange = { comentario = it },
                    label = "Comentario (opcional)",
                    enabled = !isAplicando,
                    singleLine = false,
                    minLines = 1,
                    maxLines = 3,
                    modifier = Modifier.fillMaxWidth(),
                )

                // The message animates in and out as error changes. A null error renders nothing,
                // so the space collapses.
                AnimatedContent(
                    targetState = error,
                    transitionSpec = { (fadeIn() + expandVertically()) togetherWith (fadeOut() + shrinkVertically()) },
                    contentAlignment = Alignment.TopStart,
                    label = "err-data-anim",
                ) { msg ->
                    if (msg != null) {
                        AppText(
                            text = msg,
                            style = AppTheme.typography.bodySmall,
                            color = AppTheme.colors.error,
                        )
                    }
                }

                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium, Alignment.End),
                ) {
                    AppTextButton(
                        onClick = onCerrar,
                        enabled = !isAplicando,
                    ) {
                        AppText("Cancelar")
                    }
                    // The comment is passed through exactly as typed, including an empty string.
                    AppButton(
                        onClick = {
                            val v = cantidadTexto.replace(',', '.').toDoubleOrNull() ?: 0.0
                            onConfirmar(v, comentario)
                        },
                        enabled = !isAplicando,
                    ) {
                        AppText(if (isAplicando) "Aplicando…" else "Aplicar")
                    }
                }
            }
        },
    )
}
