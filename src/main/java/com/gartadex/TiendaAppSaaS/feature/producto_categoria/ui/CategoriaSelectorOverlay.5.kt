package com.gartadex.TiendaAppSaaS.feature.producto_categoria.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.DropdownMenu
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// Overflow menu of a category row: every entry closes the menu before running its action.
@Composable
private fun CategoriaMenu(
    cs: ColorScheme,
    enabled: Boolean,
    onEdit: () -> Unit,
    onAsignarPropiedades: () -> Unit,
    onDeleteFisico: () -> Unit,
) {
    // Open state lives only in this composition, so the menu starts closed whenever the row is
    // composed anew.
    val menuState = remember { mutableStateOf(false) }
    val menuExpanded = menuState.value

    // The Box gives DropdownMenu its anchor, so it pops up at the icon button.
    Box {
        // When enabled is false the menu can't be opened, so none of the three actions can run.
        AppIconButton(
            onClick = remember { { menuState.value = true } },
            enabled = enabled,
        ) {
            AppIcon(AppIcons.moreVert, "Opciones", tint = cs.onSurfaceVariant)
        }

        DropdownMenu(
            expanded = menuExpanded,
            onDismissRequest = { menuState.value = false },
        ) {
            // With no remember keys, each item keeps the callback passed on first composition,
            // even if the caller passes a new one later.
            AppDropdownMenuItem(
                label = "Editar",
                onClick = remember {
                    {
                        menuState.value = false
                        onEdit()
                    }
                },
            )

            AppDropdownMenuItem(
                label = "Asignar propiedades",
                onClick = remember {
                    {
                        menuState.value = false
                        onAsignarPropiedades()
                    }
                },
            )

            AppDropdownMenuItem(
                label = "Borrar",
                onClick = remember {
                    {
                        menuState.value = false
                        onDeleteFisico()
                    }
                },
            )
        }
    }
}
