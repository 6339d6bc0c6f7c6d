package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextOverflow

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.desktopPointer

// Product field of the form: a row that opens the product search, shows the chosen product or a
// placeholder, and shows a hint line when the source warehouse is missing or products are loading.
@Composable
private fun CampoAgregarProducto(
    form: TransferenciaFormState,
    bloqueado: Boolean,
    callbacks: TransferenciaFormCallbacks,
) {
    val cs = AppTheme.colorScheme
    // Any of the three conditions disables the row, and this one flag gates hover, pointer and
    // click together.
    val deshabilitado = form.origenId == null || form.cargandoProductos || bloqueado
    // A missing source warehouse is checked first, so its hint wins over the loading hint. A
    // blocked form gets no hint.
    val ayuda = when {
        form.origenId == null -> "Selecciona primero la bodega origen"
        form.cargandoProductos -> "Cargando productos…"
        else -> null
    }

    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
        AppText("Agregar producto", color = cs.onSurface, style = AppTheme.typography.labelLarge)
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = Dimens.controlHeight)
                .clip(AppTheme.shapes.small)
                .background(cs.surface)
                .border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small)
                .appHover(!deshabilitado)
                .desktopPointer(!deshabilitado)
                .clickable(enabled = !deshabilitado, onClick = callbacks.onAbrirBuscador)
                .padding(start = Dimens.spaceMedium, end = Dimens.spaceSmall),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppIcon(
                AppIcons.ShoppingCart, null,
                modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant,
            )
            // A chosen product's name is still muted while the row is disabled. Weight 1f lets the
            // name shrink and ellipsize so the trailing icon keeps its space.
            AppText(
                form.editorProducto?.nombre ?: "Seleccionar producto",
                modifier = Modifier.weight(1f),
                color = if (form.editorProducto != null && !deshabilitado) cs.onSurface else cs.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                style = AppTheme.typography.bodyMedium,
            )
            // The clear button depends only on bloqueado, so a chosen product can still be cleared
            // while products are loading or the source warehouse is unset.
            if (form.editorProducto != null && !bloqueado) {
                AppIconButton(
                    onClick = callbacks.onLimpiarEditor,
                    icon = {
                        AppIcon(
                            AppIcons.Clear, null,
                            modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant,
                        )
                    },
                )
            } else {
                // This also shows when a product is chosen but the form is blocked, so no clear
                // action is offered then.
                AppIcon(
                    AppIcons.ExpandMore, null,
                    modifier = Modifier.size(Dimens.smallIconSize), tint = cs.onSurfaceVariant,
                )
            }
        }
        // The hint line is added only when ayuda is non-null.
        ayuda?.let {
            AppText(it, color = cs.onSurfaceVariant, style = AppTheme.typography.bodySmall)
        }
    }
}
