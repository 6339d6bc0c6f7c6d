/*
 * Holds ready-made composable content blocks for the profile screen and its preview, each stored
 * once as a field of a single object. The chain starts at `lambda$1326601730`, which paints a
 * background surface around `lambda$_44677919`. That one stacks a section header above a
 * full-width elevated card, and the card's body is `lambda$_1411526225`, a sample profile row. The
 * two button lambdas each pair an icon with a label, separated by a fixed-width spacer.
 */
package com.gartadex.TiendaAppSaaS.feature.perfil.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilSection
import com.gartadex.TiendaAppSaaS.feature.perfil.model.PerfilUiState
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Shared composable lambdas used by the profile screen and its preview.
internal object `ComposableSingletons$PerfilScreenKt` {

    val `lambda$1558901785`: @Composable RowScope.() -> Unit = {}

    // Content of the "update personal information" button.
    val `lambda$_1629292856`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.Edit, contentDescription = null, modifier = Modifier.size(16.dp))
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Actualizar informaci\u00f3n personal")
    }

    // Content of the "paste image" text button.
    val `lambda$_732469618`: @Composable RowScope.() -> Unit = {
        AppIcon(AppIcons.ContentPaste, contentDescription = null, modifier = Modifier.size(14.dp))
        Spacer(Modifier.width(Dimens.spaceSmall))
        AppText("Pegar imagen", style = AppTheme.typography.labelMedium)
    }

    val `lambda$1488206681`: @Composable RowScope.() -> Unit = {}

    /**
     * Passed below to EncabezadoSeccion as its row content, where it adds no composables.
     */
    val `lambda$_361138787`: @Composable RowScope.() -> Unit = {}

    // Sample profile card: avatar next to name, e-mail and role tag.
    val `lambda$_1411526225`: @Composable ColumnScope.() -> Unit = {
        Row(
            modifier = Modifier.padding(Dimens.spaceExtraLarge * 2),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge * 2),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The sample state sets only the full name. The empty lambda turns that callback into
            // a no-op, and 148.dp is passed as the third argument.
            AvatarPerfil(PerfilUiState(nombreCompleto = "Ana G\u00f3mez"), {}, 148.dp)
            // Stacks name, e-mail and role tag with spaceSmall gaps between them, beside the
            // avatar in the centred row.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceSmall)) {
                // The name is repeated here as literal text, separately from the avatar's state,
                // so the two must be edited together.
                AppText(
                    "Ana G\u00f3mez",
                    fontWeight = FontWeight.Bold,
                    style = AppTheme.typography.headlineMedium
                )
                // The e-mail uses onSurfaceVariant, which sets it apart from the bold name above.
                AppText(
                    "ana@tienda.example",
                    color = AppTheme.colorScheme.onSurfaceVariant,
                    style = AppTheme.typography.bodyLarge
                )
                // Arguments are positional: label, container colour, content colour, then icon, so
                // the two colours must stay in this order.
                EtiquetaPerfil(
                    "Admin",
                    AppTheme.colorScheme.secondaryContainer,
                    AppTheme.colorScheme.onSecondaryContainer,
                    AppIcons.Shield
                )
            }
        }
    }

    /**
     * Pads by twice spaceExtraLarge, the same amount the profile row uses for its own padding and
     * gaps.
     */
    val `lambda$_44677919`: @Composable () -> Unit = {
        Column(modifier = Modifier.padding(Dimens.spaceExtraLarge * 2)) {
            EncabezadoSeccion(PerfilSection.INFORMACION_PERSONAL, `lambda$_361138787`)
            // fillMaxWidth stretches the card across the padded column under the header.
            AppElevatedCard(Modifier.fillMaxWidth(), content = `lambda$_1411526225`)
        }
    }

    /**
     * Outermost block; the background colour sits behind the padded header and card.
     */
    val `lambda$1326601730`: @Composable () -> Unit = {
        AppSurface(color = AppTheme.colorScheme.background, content = `lambda$_44677919`)
    }
}
