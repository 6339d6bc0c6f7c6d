package com.gartadex.TiendaAppSaaS.feature.producto_departamento.ui

import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

// Menu button of a department list item, with the actions its menu runs.
// Every menu action closes the menu before calling its callback.
@Composable
private fun DepartamentoListItemMenuButton(
    enabled: Boolean,
    onEdit: () -> Unit,
    onAsignarPropiedades: () -> Unit,
    onDeactivate: () -> Unit,
    onDeleteFisico: () -> Unit
) {
    // remember keeps the open flag across recompositions, so the menu stays open while the list
    // item redraws. It starts closed.
    var menuState = remember {
        mutableStateOf(false)
    }

    // Read once and shared by the icon tint and the error color of the two destructive items.
    var cs = MaterialTheme.colorScheme

    // When enabled is false the button ignores clicks, so the menu cannot be opened.
    AppIconButton(
        onClick = {
            menuState.value = true
        },
        enabled = enabled,
        content = {
            AppIcon(
                imageVector = AppIcons.moreVert,
                contentDescription = "Opciones",
                tint = cs.onSurfaceVariant
            )
        }
    )

    // The menu shows only while menuState is true. Tapping outside it or pressing back calls
    // onDismissRequest, which closes it without running any action.
    DropdownMenu(
        expanded = menuState.value,
        onDismissRequest = {
            menuState.value = false
        },
        content = {
            DropdownMenuItem(
                text = {
                    Text("Editar")
                },
                onClick = {
                    menuState.value = false
                    onEdit()
                }
            )

            DropdownMenuItem(
                text = {
                    Text("Asignar Propiedades")
                },
                onClick = {
                    menuState.value = false
                    onAsignarPropiedades()
                }
            )

            HorizontalDivider()

            DropdownMenuItem(
                text = {
                    Text(
                        text = "Desactivar",
                        color = cs.error
                    )
                },
                onClick = {
                    menuState.value = false
                    onDeactivate()
                }
            )

            DropdownMenuItem(
                text = {
                    Text(
                        text = "Eliminar Físicamente",
                        color = cs.error
                    )
                },
                onClick = {
                    menuState.value = false
                    onDeleteFisico()
                }
            )
        }
    )
}
