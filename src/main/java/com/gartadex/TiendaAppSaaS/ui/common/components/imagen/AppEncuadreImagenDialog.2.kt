package com.gartadex.TiendaAppSaaS.ui.common.components.imagen

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Undo
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Visibility
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLoadingIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

// Fila de encabezado del editor: título, comparar, deshacer, restablecer y acciones.
@Composable
private fun EncabezadoEditor(
    titulo: String,
    hayCambios: Boolean,
    puedeDeshacer: Boolean,
    subiendo: Boolean,
    hayImagen: Boolean,
    textoAceptar: String,
    textoAceptando: String,
    onVerOriginal: (mantenido: Boolean) -> Unit,
    onDeshacer: () -> Unit,
    onRestablecer: () -> Unit,
    onElegirOtra: (() -> Unit)?,
    onCancelar: () -> Unit,
    onAceptar: () -> Unit
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(
                start = Dimens.dialogContentPadding,
                end = Dimens.spaceExtraLarge,
                top = Dimens.spaceExtraLarge,
                bottom = Dimens.spaceMedium
            ),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The title takes all leftover width, which pushes every button to the end of the row.
        AppText(
            text = titulo,
            modifier = Modifier.weight(1f),
            color = cs.onSurface,
            style = AppTheme.typography.titleLarge
        )
        // Comparing only makes sense once there are edits, since before that the original and the
        // current image are the same.
        BotonComparar(habilitado = hayCambios && !subiendo, onVerOriginal = onVerOriginal)
        AppTooltip("Deshacer (Ctrl+Z)") {
            // Every editing action is disabled while uploading, so the image cannot change during
            // the upload.
            IconButton(onClick = onDeshacer, enabled = puedeDeshacer && !subiendo) {
                Icon(Icons.AutoMirrored.Filled.Undo, contentDescription = "Deshacer", tint = cs.primary)
            }
        }
        AppTooltip("Restablecer") {
            IconButton(onClick = onRestablecer, enabled = hayCambios && !subiendo) {
                Icon(Icons.Default.Refresh, contentDescription = "Restablecer", tint = cs.primary)
            }
        }
        // Extra gap separating the editing tools from the dialog actions.
        Spacer(Modifier.width(Dimens.spaceMedium))
        // The "Elegir otra" button appears only when the caller supplies a handler.
        if (onElegirOtra != null) {
            AppTextButton(onClick = onElegirOtra, enabled = !subiendo) {
                AppText(text = "Elegir otra")
            }
        }
        AppTextButton(onClick = onCancelar, enabled = !subiendo) {
            AppText(text = "Cancelar")
        }
        AppButton(enabled = hayImagen && !subiendo, onClick = onAceptar) {
            // During upload the spinner sits next to the label, and the label switches to
            // textoAceptando.
            if (subiendo) AppLoadingIndicator(Modifier.size(18.dp), color = cs.onPrimary)
            AppText(
                text = textoAceptando.takeIf { subiendo } ?: textoAceptar,
                color = cs.onPrimary,
                style = AppTheme.typography.labelLarge
            )
        }
    }
}

/**
 * Botón que, mientras se mantiene presionado, muestra la imagen **original**.
 */
@Composable
private fun BotonComparar(habilitado: Boolean, onVerOriginal: (mantenido: Boolean) -> Unit) {
    val cs = AppTheme.colorScheme
    AppTooltip("Mant\u00e9n presionado para ver la original") {
        Box(
            contentAlignment = Alignment.Center,
            modifier = Modifier
                .size(Dimens.touchTarget)
                .then(
                    if (habilitado) Modifier.pointerInput(Unit) {
                        // tryAwaitRelease returns on both release and gesture cancellation, so
                        // every true is followed by a false and the preview does not stay stuck on
                        // the original.
                        detectTapGestures(
                            onPress = {
                                onVerOriginal(true)
                                tryAwaitRelease()
                                onVerOriginal(false)
                            }
                        )
                    } else Modifier
                )
                .semantics {
                    // The Box has no click semantics of its own, so its label and disabled state
                    // are declared here.
                    contentDescription = "Comparar"
                    if (!habilitado) disabled()
                }
        ) {
            // The description is null because the Box already provides "Comparar".
            Icon(
                Icons.Default.Visibility,
                contentDescription = null,
                tint = if (habilitado) cs.primary else cs.onSurfaceVariant
            )
        }
    }
}
