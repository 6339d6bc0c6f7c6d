package com.gartadex.TiendaAppSaaS.feature.conteo_inventario.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.successGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.conteo_inventario.data.remote.response.ConteoItemResponse
import com.gartadex.TiendaAppSaaS.feature.inventario.domain.textoCantidad
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.SubtleTag
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun EtiquetaResultado(item: ConteoItemResponse) {
    val cs = AppTheme.colorScheme
    val dif = item.diferencia
    when {
        // The adjusted state is checked first, so an adjusted item shows "Ajustado" whatever its
        // difference is.
        item.estado == "AJUSTADO" ->
            SubtleTag("Ajustado", cs.primary.copy(alpha = 0.12f), cs.primary)
        // A missing difference counts as matched, the same as a zero one.
        dif == null || dif.signum() == 0 ->
            SubtleTag("Cuadró", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
        // Positive differences get an explicit plus sign.
        dif.signum() > 0 ->
            SubtleTag("+${textoCantidad(dif)}", cs.successGreen.copy(alpha = 0.12f), cs.successGreen)
        else ->
            SubtleTag(textoCantidad(dif), cs.error.copy(alpha = 0.12f), cs.error)
    }
}

@Composable
private fun MenuItem(item: ConteoItemResponse, ctx: ConteoItemContexto, acciones: ConteoItemAcciones) {
    val cs = AppTheme.colorScheme
    if (!ctx.operable) return

    val enConteo = item.estado == "EN_CONTEO"
    val opciones = buildList {
        // Solo se puede recontar lo que no está en conteo ni ya ajustado.
        if (!enConteo && item.estado != "AJUSTADO") {
            // Items in counting can only be removed, and only when the context allows it.
            add(AppMenuOption("Recontar", acciones.onRecontar, icon = AppIcons.refresh))
        }
        if (enConteo && ctx.puedeQuitar) {
            add(AppMenuOption("Quitar de la revisión", acciones.onQuitar, icon = AppIcons.removeCircleOutline))
        }
    }
    // With no applicable option the whole menu button is omitted rather than opening an empty
    // menu.
    if (opciones.isEmpty()) return

    Box(contentAlignment = Alignment.TopStart) {
        var abierto by remember { mutableStateOf(false) }
        AppTooltip(text = "Más opciones") {
            IconButton(onClick = { abierto = true }, enabled = ctx.operable) {
                Icon(AppIcons.moreVert, contentDescription = "Más opciones", tint = cs.onSurfaceVariant)
            }
        }
        AppDropdownMenu(
            expanded = abierto,
            onDismissRequest = { abierto = false },
            // Cada opción cierra el menú antes de ejecutar su acción.
            options = opciones.map { option ->
                option.copy(
                    onClick = remember(option) {
                        {
                            abierto = false
                            option.onClick()
                        }
                    }
                )
            }
        )
    }
}
