package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDropdownMenu
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip

@Composable
private fun BorradorHeader(
    st: VentaBorradorUiState, modoEdicion: Boolean,
    puedeDescartar: Boolean, acciones: VentaBorradorAcciones,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Open flag for the options menu. It belongs to this header and starts closed each time the
    // header enters composition.
    val menu = remember { mutableStateOf(false) }
    Row(
        Modifier.fillMaxWidth().padding(
            start = Dimens.spaceLarge,
            top = Dimens.spaceMedium,
            end = Dimens.spaceSmall,
            bottom = Dimens.spaceSmall,
        ),
        horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
    ) {
        // Weight 1 lets the titles take the free width, which pushes the menu and close buttons to
        // the end of the row.
        Column(Modifier.weight(1f)) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                AppText(
                    "Datos del pedido",
                    style = ty.titleMedium,
                    fontWeight = FontWeight.SemiBold
                )
                if (modoEdicion) {
                    AppText(
                        "Editando", Modifier.clip(AppTheme.shapes.small)
                            .background(cs.primaryContainer)
                            .padding(horizontal = 6.dp, vertical = 2.dp),
                        color = cs.onPrimaryContainer, fontWeight = FontWeight.SemiBold,
                        style = ty.labelSmall,
                    )
                }
            }
            val numero = st.numeroVenta
            // A blank number or seller name hides its line instead of leaving an empty row.
            if (numero.isNotBlank()) {
                AppText(numero, color = cs.onSurfaceVariant, style = ty.bodySmall)
            }
            if (st.vendedorNombre.isNotBlank()) {
                Row(
                    Modifier.padding(top = 2.dp),
                    horizontalArrangement = Arrangement.spacedBy(4.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // No content description, since the "Vendedor" label beside it carries the
                    // meaning.
                    AppIcon(AppIcons.person, null, modifier = Modifier.size(14.dp), tint = cs.onSurfaceVariant)
                    AppText("Vendedor", color = cs.onSurfaceVariant, style = ty.bodySmall)
                    AppText(st.vendedorNombre, fontWeight = FontWeight.SemiBold, style = ty.bodySmall)
                }
            }
        }
        // The menu is hidden when editing without the option to discard.
        if (!(modoEdicion && !puedeDescartar)) {
            Box(contentAlignment = Alignment.TopStart) {
                AppTooltip("Más opciones") {
                    IconButton(onClick = { menu.value = true }) {
                        AppIcon(AppIcons.moreVert, null, tint = cs.onSurfaceVariant)
                    }
                }
                val expanded = menu.value
                // The state object never changes, so the dismiss lambda needs no key.
                val onDismiss = remember { { menu.value = false } }
                // Shown only when not editing or when discard is allowed, so this list always
                // holds at least one option and the menu never opens empty.
                val items = buildList<AppMenuOption> {
                    if (!modoEdicion) {
                        // Closes the menu before running the action so it does not stay open after
                        // a choice. Keyed on acciones so a new set of callbacks replaces the old
                        // lambda.
                        val onEdit = remember(acciones) {
                            {
                                menu.value = false
                                acciones.onEditar()
                            }
                        }
                        add(AppMenuOption("Editar pedido", onEdit, icon = AppIcons.edit))
                    }
                    if (puedeDescartar) {
                        // Same closing order as the edit option, also keyed on acciones.
                        val onDiscard = remember(acciones) {
                            {
                                menu.value = false
                                acciones.onDescartar()
                            }
                        }
                        add(AppMenuOption("Descartar pedido", onDiscard, icon = AppIcons.deleteOutline))
                    }
                }
                AppDropdownMenu(expanded, onDismiss, items)
            }
        }
        // Unlike the options menu, the close button is shown in every mode.
        AppTooltip("Cerrar (Esc)") {
            IconButton(onClick = acciones.onCerrar) {
                AppIcon(AppIcons.close, null, tint = cs.onSurfaceVariant)
            }
        }
    }
}
