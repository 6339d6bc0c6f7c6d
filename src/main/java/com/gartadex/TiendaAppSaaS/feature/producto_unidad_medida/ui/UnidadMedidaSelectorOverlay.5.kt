package com.gartadex.TiendaAppSaaS.feature.producto_unidad_medida.ui

import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

@Composable
private fun unidadMoreOptionsIcon(colorScheme: ColorScheme) {
    AppIcon(imageVector = AppIcons.moreVert, contentDescription = "Opciones", tint = colorScheme.onSurfaceVariant)
}

@Composable
private fun unidadMoreOptionsButton(
    enabled: Boolean,
    menuOpen: MutableState<Boolean>,
    colorScheme: ColorScheme
) {
    // Remembered without keys, so one onClick instance is reused across recompositions.
    AppIconButton(onClick = remember { { menuOpen.value = true } }, enabled = enabled) {
        unidadMoreOptionsIcon(colorScheme = colorScheme)
    }
}


private fun editFromMenu(onEdit: () -> Unit, menuOpen: MutableState<Boolean>) {
    // The menu closes before the callback runs, so it stays closed even if the callback throws.
    menuOpen.value = false
    onEdit()
}

private fun desactivateFromMenu(
    onDesactivate: () -> Unit,
    menuOpen: MutableState<Boolean>,
) {
    // Same order as editing: close the menu, then run the callback.
    menuOpen.value = false
    onDesactivate()
}

private fun deleteFromMenu(onDeleteFisico: () -> Unit, menuOpen: MutableState<Boolean>) {
    // Same order: close the menu first.
    menuOpen.value = false
    onDeleteFisico()
}
