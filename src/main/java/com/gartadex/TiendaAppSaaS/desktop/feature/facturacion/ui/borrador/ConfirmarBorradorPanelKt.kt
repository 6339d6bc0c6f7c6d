package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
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
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.ModalidadPago
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws the total header of the confirmation panel: the total amount, the client name,
// the payment method and the item count.
@Composable
private fun TotalHeader(st: ConfirmarBorradorUiState) {
    val colors = AppTheme.colorScheme
    val type = AppTheme.typography

    // Clip comes before background so the fill follows the rounded shape. Padding comes after it
    // so the fill also covers the padded area.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(AppTheme.shapes.large)
            .background(colors.primaryContainer)
            .padding(horizontal = 16.dp, vertical = 14.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Secondary texts use alpha between 0.6 and 0.8 so the total stays the strongest element.
        AppText(
            text = "TOTAL A COBRAR",
            style = type.labelSmall,
            color = colors.onPrimaryContainer.copy(alpha = 0.65f),
        )
        AppText(
            text = st.total.enQ(),
            style = type.headlineMedium,
            fontWeight = FontWeight.Bold,
            color = colors.onPrimaryContainer,
        )

        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(4.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The icon is decorative (no content description), since the name text next to it
                // carries the meaning.
                AppIcon(
                    imageVector = AppIcons.person,
                    contentDescription = null,
                    modifier = Modifier.size(12.dp),
                    tint = colors.onPrimaryContainer.copy(alpha = 0.7f),
                )
                // One line with an ellipsis keeps a long client name from wrapping inside the row
                // it shares with the payment chip.
                AppText(
                    text = st.clienteNombre,
                    style = type.labelSmall,
                    color = colors.onPrimaryContainer.copy(alpha = 0.8f),
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }

            // The when has no else branch, so adding a ModalidadPago constant stops compilation
            // here until it gets a label.
            val modLabel = when (st.modalidadPago) {
                ModalidadPago.CONTADO -> "Contado"
                ModalidadPago.ABONADO -> "Abonado"
                ModalidadPago.CREDITO -> "Crédito"
            }
            AppText(
                text = modLabel,
                modifier = Modifier
                    .clip(AppTheme.shapes.small)
                    .background(colors.onPrimaryContainer.copy(alpha = 0.15f))
                    .padding(horizontal = 6.dp, vertical = 2.dp),
                style = type.labelSmall,
                color = colors.onPrimaryContainer,
            )
        }

        // This counts draft lines, not summed quantities. Only exactly 1 takes the singular, so
        // zero lines reads "0 artículos".
        val articulos = st.lineas.size
        AppText(
            text = "$articulos ${if (articulos == 1) "artículo" else "artículos"}",
            style = type.labelSmall,
            color = colors.onPrimaryContainer.copy(alpha = 0.6f),
        )
    }
}
