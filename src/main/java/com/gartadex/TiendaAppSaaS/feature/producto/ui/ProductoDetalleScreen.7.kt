package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws one labelled detail row with an icon, a label and a value.
@Composable
private fun FilaFicha(
    label: String,
    valor: String,
    icono: androidx.compose.ui.graphics.vector.ImageVector,
) {
    val cs = AppTheme.colorScheme

    // The icon box has a fixed 32dp size. The text column's weight of 1f gives it whatever width
    // is left after the icon and spacing, so long text wraps inside the row instead of pushing
    // past the screen edge.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 6.dp),

        horizontalArrangement = Arrangement.spacedBy(
            Dimens.spaceMedium
        ),

        verticalAlignment = Alignment.CenterVertically,

        ) {

        /*
        * =====================================================
        * ICONO
        * =====================================================
        */

        Box(

            modifier = Modifier

                .size(32.dp)

                .clip(
                    AppTheme.shapes.large
                )

                .background(
                    cs.primary.copy(
                        alpha = 0.08f
                    )
                ),

            contentAlignment = Alignment.Center,
        ) {

            // The icon is decorative: a null contentDescription keeps screen readers from
            // announcing it, so the label and value text carry the meaning.
            AppIcon(

                imageVector = icono,

                contentDescription = null,

                modifier = Modifier.size(
                    Dimens.smallIconSize
                ),

                tint = cs.primary,
            )

        }

        /*
        * =====================================================
        * TEXTOS
        * =====================================================
        */

        Column(

            modifier = Modifier.weight(
                weight = 1f,
            ),

            verticalArrangement = Arrangement.Top,

            horizontalAlignment = Alignment.Start,
        ) {

            AppText(

                text = label,

                style = AppTheme.typography.labelSmall,

                color = cs.onSurfaceVariant,
            )


            // The value is capped at two lines with an ellipsis, so a long value cannot make the
            // row grow taller. The label above has no line limit and wraps freely.
            AppText(

                text = valor,

                style = AppTheme.typography.bodyMedium,

                color = cs.onSurface,

                fontWeight = FontWeight.SemiBold,

                maxLines = 2,

                overflow = TextOverflow.Ellipsis,
            )

        }

    }
}
