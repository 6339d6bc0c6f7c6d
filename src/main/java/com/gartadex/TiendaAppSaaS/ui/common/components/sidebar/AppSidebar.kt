/*
 * Draws a fixed-width, full-height navigation sidebar with a title header, a scrollable list of
 * screen entries, an optional user-and-logout footer and a closing label. The caller owns the
 * selection: it passes selectedRoute, and each entry is marked selected when its route matches
 * that string. Taps only report the Screen back through onSelect. SidebarItem draws one entry and
 * shares a single interaction source between the hover modifier and the click handler.
 */
package com.gartadex.TiendaAppSaaS.ui.common.components.sidebar

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.navigation.Screen
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.appHover

/**
 * Holds no state of its own. The route comparison is exact, so no entry is highlighted if nothing
 * matches selectedRoute, and several are highlighted if they share a route.
 */
@Composable
fun AppSidebar(
    items: List<Screen>,
    selectedRoute: String,
    onSelect: (Screen) -> Unit,
    modifier: Modifier = Modifier,
    nombreUsuario: String?="",
    onLogout: (() -> Unit)? = null,
    isLoggingOut: Boolean = false
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography

    // The bottom padding keeps the closing label off the sidebar's lower edge.
    Column(
        modifier = modifier
            .width(Dimens.sidebarWidth)
            .fillMaxHeight()
            .background(cs.surface)
            .padding(bottom = Dimens.spaceExtraLarge),
        verticalArrangement = Arrangement.Top
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .height(Dimens.sidebarHeaderHeight)
                .padding(horizontal = Dimens.spaceExtraLarge),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "MiTienda",
                style = ty.titleMedium.copy(
                    fontWeight = FontWeight.Bold,
                    letterSpacing = 0.3.sp
                ),
                color = cs.onSurface
            )
        }

        Spacer(modifier = Modifier.height(Dimens.spaceLarge))

        // weight(1f) gives the list all the height left after the header and footer, so the footer
        // stays at the bottom. verticalScroll lets a long list scroll inside that space instead of
        // pushing the footer out of view.
        Column(
            modifier = Modifier
                .weight(1f)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top
        ) {
            // For example, a selectedRoute of "ventas" highlights only the entry whose route
            // equals "ventas". Tapping any entry, including the selected one, calls onSelect.
            items.forEach { s ->
                SidebarItem(
                    title = s.title,
                    selected = s.route == selectedRoute,
                    onClick = { onSelect(s) }
                )
            }
        }

        // The divider, the name and the button all depend on onLogout, so a nombreUsuario given
        // without a logout callback is never shown.
        if (onLogout != null) {
            // Usuario y acción cerrar sesión al final
            AppDivider()
            // A null, empty or whitespace-only name skips the text. The smart cast lets
            // nombreUsuario be passed as a non-null String.
            if (!nombreUsuario.isNullOrBlank()) {
                Text(
                    text = nombreUsuario,
                    style = ty.bodyMedium,
                    color = cs.onSurface,
                    modifier = Modifier.padding(
                        horizontal = Dimens.spaceExtraLarge,
                        vertical = Dimens.spaceLarge
                    ),
                    maxLines = 2,
                    overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
                )
            }
            // enabled is false while isLoggingOut is true, which lets the caller block repeated
            // logout taps until it resets the flag.
            AppTextButton(
                onClick = onLogout,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = Dimens.spaceMedium),
                enabled = !isLoggingOut
            ) {
                Text("Cerrar sesión")
            }
        }

        // This label is drawn after the optional footer and appears whether or not onLogout is
        // set.
        Text(
            text = "TiendaApp SaaS",
            style = ty.labelSmall,
            color = cs.onSurfaceVariant,
            modifier = Modifier.padding(horizontal = Dimens.spaceExtraLarge)
        )
    }
}

/**
 * Draws one entry as a full-width row of fixed height. Its background is secondaryContainer when
 * selected and transparent otherwise.
 */
@Composable
private fun SidebarItem(
    title: String,
    selected: Boolean,
    onClick: () -> Unit
) {
    val cs = MaterialTheme.colorScheme
    val ty = MaterialTheme.typography
    // remember keeps the same MutableInteractionSource across recompositions, so appHover and
    // clickable observe the same interactions.
    val interactionSource = remember { MutableInteractionSource() }

    val rowModifier = Modifier
        .fillMaxWidth()
        .height(Dimens.sidebarItemHeight)
        .background(
            if (selected) cs.secondaryContainer else Color.Transparent
        )
        .appHover(
            interactionSource = interactionSource
        )
        .clickable(
            interactionSource = interactionSource,
            indication = null,
            onClick = onClick
        )

    // The row starts with a strip of sidebarSelectionWidth that is primary when selected. It stays
    // transparent otherwise, so titles line up in both states.
    Row(
        modifier = rowModifier,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // Franja izquierda para selección
        Box(
            modifier = Modifier
                .width(Dimens.sidebarSelectionWidth)
                .fillMaxHeight()
                .background(
                    if (selected) cs.primary else Color.Transparent
                )
        )
        // One line with an ellipsis keeps long titles inside the fixed row height. The selected
        // state changes both the text color and the weight.
        Text(
            text = title,
            style = ty.bodyMedium,
            color = if (selected) cs.onSecondaryContainer else cs.onSurface,
            fontWeight = if (selected) FontWeight.SemiBold else FontWeight.Normal,
            modifier = Modifier.padding(start = Dimens.sidebarItemPadding, end = Dimens.spaceExtraLarge),
            maxLines = 1,
            overflow = androidx.compose.ui.text.style.TextOverflow.Ellipsis
        )
    }
}
