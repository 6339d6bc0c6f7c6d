package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ButtonDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/**
 * Only the text changes. The copy keeps the other fields of d.
 */
private fun onTextoEditado(
    d: DialogoTexto,
    dialogoTextoDelegate: MutableState<DialogoTexto?>,
    it: String,
) = setDialogoTexto(dialogoTextoDelegate, d.copy(texto = it))

@Composable
private fun EncabezadoEditor(
    titulo: String,
    hayCambios: Boolean,
    puedeDeshacer: Boolean,
    subiendo: Boolean,
    hayImagen: Boolean,
    textoAceptar: String,
    textoAceptando: String,
    onVerOriginal: (Boolean) -> Unit,
    onDeshacer: () -> Unit,
    onRestablecer: () -> Unit,
    onElegirOtra: () -> Unit,
    onCancelar: () -> Unit,
    onAceptar: () -> Unit,
) {
    val cs = AppTheme.colors
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(cs.surfaceContainerHigh)
            .padding(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
    ) {
        // The title takes the remaining width, which pushes the actions to the end of the row.
        AppText(
            text = titulo,
            style = AppTheme.typography.titleMedium,
            modifier = Modifier.weight(1f),
        )
        // Mantener pulsado para comparar el resultado contra la foto original.
        BotonComparar(habilitado = hayImagen && hayCambios, onVerOriginal = onVerOriginal)
        // Undo, restore, pick another and cancel are all locked while subiendo is true.
        AppIconButton(onClick = onDeshacer, enabled = puedeDeshacer && !subiendo) {
            AppIcon(AppIcons.undo, contentDescription = "Deshacer", tint = cs.onSurfaceVariant)
        }
        AppIconButton(onClick = onRestablecer, enabled = hayCambios && !subiendo) {
            AppIcon(AppIcons.restore, contentDescription = "Restablecer", tint = cs.onSurfaceVariant)
        }
        AppTextButton(onClick = onElegirOtra, enabled = !subiendo) { AppText("Otra imagen") }
        AppTextButton(onClick = onCancelar, enabled = !subiendo) { AppText("Cancelar") }
        AppButton(
            onClick = onAceptar,
            enabled = hayImagen && !subiendo,
            colors = ButtonDefaults.buttonColors(containerColor = cs.secondary, contentColor = cs.onSecondary),
            contentPadding = PaddingValues(horizontal = Dimens.spaceMedium, vertical = Dimens.spaceSmall),
        ) {
            // During upload the label becomes a spinner plus textoAceptando, and the button stays
            // disabled.
            if (subiendo) {
                AppCircularProgressIndicator(
                    modifier = Modifier.size(16.dp),
                    color = cs.onPrimary,
                    strokeWidth = Dimens.progressStroke,
                )
                Spacer(Modifier.width(Dimens.spaceMedium))
                AppText(textoAceptando)
            } else {
                AppText(textoAceptar)
            }
        }
    }
}

/**
 * Mantener pulsado muestra la imagen original y, al soltar, vuelve al resultado editado.
 * Deshabilitado, el icono se atenúa y no reacciona a gestos.
 */
@Composable
private fun BotonComparar(habilitado: Boolean, onVerOriginal: (Boolean) -> Unit) {
    val cs = AppTheme.colors
    Box(
        Modifier
            .size(Dimens.minimumInteractiveSize)
            .clip(AppTheme.shapes.small)
            .then(
                if (habilitado) {
                    Modifier
                        .appHover()
                        .pointerInput(Unit) {
                            // The original is shown only while pressed. tryAwaitRelease returns on
                            // both release and cancellation, so the edited result comes back
                            // either way.
                            detectTapGestures(
                                onPress = {
                                    onVerOriginal(true)
                                    tryAwaitRelease()
                                    onVerOriginal(false)
                                },
                            )
                        }
                } else {
                    Modifier
                },
            ),
        contentAlignment = Alignment.Center,
    ) {
        AppIcon(
            AppIcons.compare,
            contentDescription = "Mant\u00e9n presionado para ver la original",
            tint = if (habilitado) cs.onSurfaceVariant else cs.onSurfaceVariant.copy(alpha = 0.38f),
        )
    }
}

private fun setDialogoTexto(s: MutableState<DialogoTexto?>, v: DialogoTexto?) { s.value = v }
