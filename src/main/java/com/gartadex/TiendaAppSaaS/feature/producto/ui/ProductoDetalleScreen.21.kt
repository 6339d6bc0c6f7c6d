package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreenContainer
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Action bar of the product detail screen: live badge, edit, lock and delete buttons.
@OptIn(ExperimentalMaterial3Api::class)
@Composable
private fun BarraDetalle(
    scrolledHalfway: Boolean,
    bloqueada: Boolean,
    callbacks: ProductoDetalleCallbacks,
    onVolver: () -> Unit,
) {
    val cs = AppTheme.colors
    // Cross-fades between a transparent bar and a default-coloured bar when scrolledHalfway flips.
    // Each target state gets its own content composition, so state remembered inside it (such as
    // menuAbierto) is not shared between the two bars.
    AnimatedContent(
        targetState = scrolledHalfway,
        label = "TopBarDetalle",
        transitionSpec = { fadeIn() togetherWith fadeOut() },
    ) { isScrolledHalfway ->
        TopAppBar(
            title = {},
            navigationIcon = { BotonVolver(onVolver = onVolver, invertir = !isScrolledHalfway) },
            colors = if (isScrolledHalfway)
                TopAppBarDefaults.topAppBarColors()
            else
                TopAppBarDefaults.topAppBarColors(containerColor = Color.Transparent),
            actions = {
                var menuAbierto by remember { mutableStateOf(false) }

                if (!bloqueada) {
                    // The "En vivo" badge appears only while the product's sale is not locked.
                    Row(
                        modifier = Modifier
                            .padding(end = Dimens.spaceMedium)
                            .clip(CircleShape)
                            .background(cs.successGreenContainer)
                            .padding(horizontal = 10.dp, vertical = 4.dp),
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // An 8 dp dot in the solid success colour, drawn on the lighter container
                        // colour of the pill.
                        Box(
                            modifier = Modifier
                                .size(8.dp)
                                .clip(CircleShape)
                                .background(cs.successGreen)
                        )
                        AppText(
                            "En vivo",
                            style = AppTheme.typography.labelMedium,
                            color = cs.successGreen,
                            fontWeight = FontWeight.SemiBold,
                        )
                    }
                }
                AppIconButton(onClick = callbacks.onEditarProducto) {
                    // Editing goes straight to the callback, with no confirmation dialog.
                    AppIcon(AppIcons.edit, "Editar producto", tint = cs.onSurfaceVariant)
                }
                AppIconButton(onClick = { callbacks.onAbrirDialogo(DialogoProducto.BLOQUEO_VENTA) }) {
                    // The button always opens the BLOQUEO_VENTA dialog. Icon, label and tint show
                    // the current state, while the content description names the action a tap
                    // offers, e.g. "Desbloquear venta" when bloqueada is true.
                    AppIcon(
                        if (bloqueada) AppIcons.lock else AppIcons.lockOpen,
                        if (bloqueada) "Desbloquear venta" else "Bloquear venta",
                        tint = if (bloqueada) cs.error else cs.onSurfaceVariant,
                    )
                }
                AppIconButton(onClick = { menuAbierto = true }) {
                    AppIcon(AppIcons.deleteOutline, "Eliminar", tint = cs.onSurfaceVariant)
                }
            }
        )
    }
}
