/*
 * Shows an overflow icon button for one supplier contact that opens a dropdown of edit and delete
 * actions. One remembered boolean drives it: the button sets it true, dismissal sets it false, and
 * the menu reads it as its expanded flag. Editar hands the whole contact to the callbacks;
 * Eliminar hands only its id.
 */
package com.gartadex.TiendaAppSaaS.feature.proveedor.ui

import androidx.compose.foundation.layout.Box
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment

import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.proveedor.data.remote.response.ContactoProveedorResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu

// Botón de opciones de un contacto con su menú desplegable (editar / eliminar).
@Composable
private fun ContactoItemContent(
    callbacks: ContactosCallbacks,
    contacto: ContactoProveedorResponse,
    cs: ColorScheme,
) {
    // Held with remember so the open flag survives recomposition; each contact row keeps its own
    // flag.
    val menuOpen = remember { mutableStateOf(false) }
    // The Box is the shared parent of button and menu, so the menu is placed from the button's
    // top-start corner.
    Box(contentAlignment = Alignment.TopStart) {
        AppIconButton(
            onClick = { menuOpen.value = true },
        ) {
            AppIcon(AppIcons.moreVert, "Más opciones", tint = cs.onSurfaceVariant)
        }
        AppDropdownMenu(
            expanded         = menuOpen.value,
            onDismiss = { menuOpen.value = false },
            options          = listOf(
                AppMenuOption("Editar", { callbacks.onEditar(contacto) }, icon = AppIcons.edit),
                AppMenuOption(
                    "Eliminar", { callbacks.onEliminar(contacto.id) },
                    icon = AppIcons.deleteOutline,
                ),
            ),
        )
    }
}
