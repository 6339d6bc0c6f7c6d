package com.gartadex.TiendaAppSaaS.feature.producto.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDividerColor
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton

// Body of the subdivision price dialog: a title, a scrollable list of subdivision rows
// with icon, name, detail and amount, and a close button.
@Composable
private fun PrecioPorSubdivisionDialogContent(
    nombre: String,
    ty: Typography,
    cs: ColorScheme,
    nodos: List<Triple<String, String, Decimal>>,
    onDismiss: () -> Unit,
) {
    Column(
        modifier = Modifier.padding(Dimens.DialogContentPadding),
        verticalArrangement = Arrangement.spacedBy(Dimens.SpaceLarge),
    ) {
        AppText(
            "Precio por subnivel — $nombre",
            style = ty.titleMedium,
            color = cs.onSurface,
            fontWeight = FontWeight.SemiBold,
        )
        // weight(1f, fill = false) lets the list be only as tall as its rows, but never taller
        // than the space left after the title and the close button, so both stay visible. Rows
        // that do not fit scroll. This needs a parent with bounded height.
        Column(
            modifier = Modifier
                .weight(1f, fill = false)
                .verticalScroll(rememberScrollState()),
        ) {
            // Rows follow the list order exactly. An empty list shows only the title and the close
            // button.
            nodos.forEachIndexed { i, (nivel, nombreNodo, precio) ->
                val esUltimo = i == nodos.lastIndex
                // Línea de tiempo vertical; IntrinsicSize.Min ajusta la línea gris al alto de la fila.
                Row(modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min)) {
                    Column(
                        modifier = Modifier.fillMaxHeight(),
                        horizontalAlignment = Alignment.CenterHorizontally,
                    ) {
                        // Only the first entry (i == 0) gets the primary tint, the Inventory2 icon
                        // and a primary-colored amount. Every later entry uses the neutral style.
                        Box(
                            modifier = Modifier
                                .size(28.dp)
                                .clip(CircleShape)
                                .background(
                                    if (i == 0) cs.primary.copy(alpha = 0.16f)
                                    else cs.onSurface.copy(alpha = 0.06f),
                                ),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The content description is null because the level name is shown as
                            // text beside the icon.
                            AppIcon(
                                if (i == 0) AppIcons.Inventory2 else AppIcons.Category,
                                null,
                                Modifier.size(14.dp),
                                if (i == 0) cs.primary else cs.onSurfaceVariant,
                            )
                        }
                        // The last entry draws no connector, so the timeline ends at its circle.
                        if (!esUltimo) {
                            // weight(1f) gives the connector all the row height left below the
                            // 28dp circle. The background is applied after the padding, so the 2dp
                            // line stops 2dp short of the circle and the row end.
                            Box(
                                modifier = Modifier
                                    .weight(1f)
                                    .width(2.dp)
                                    .padding(vertical = 2.dp)
                                    .background(AppDividerColor),
                            )
                        }
                    }
                    Spacer(Modifier.width(10.dp))
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .padding(bottom = if (esUltimo) 0.dp else 14.dp),
                    ) {
                        AppText(
                            nivel,
                            style = ty.bodyMedium,
                            color = cs.onSurface,
                            fontWeight = FontWeight.SemiBold,
                        )
                        AppText(
                            nombreNodo,
                            style = ty.labelSmall,
                            color = cs.onSurfaceVariant,
                        )
                        AppText(
                            formatCurrencyWithSymbol(precio),
                            style = ty.bodyMedium.merge(TNUM),
                            fontWeight = FontWeight.Bold,
                            color = if (i == 0) cs.primary else cs.onSurface,
                        )
                    }
                }
            }
        }
        Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
            AppTextButton(onDismiss) {
                AppText("Cerrar")
            }
        }
    }
}
