package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountBalanceWallet
import androidx.compose.material.icons.filled.Star
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppSelectableCard
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal

@Preview(showBackground = true, backgroundColor = 0xFFF5F7FA)
@Composable
private fun AnularCompraPreview() {
    AppTheme {
        Column {
            // The sample is a paid purchase with one item to revert and one that cannot be
            // reverted. All nine callbacks do nothing.
            AnularCompraDialog(
                state = AnularCompraDialogState(
                    itemsRevertir = 1,
                    itemsNoReversibles = listOf("Arroz"),
                    estaPagada = true,
                ),
                montoPagado = Decimal("180.00"),
                callbacks = AccionesCompraCallbacks({}, {}, {}, {}, {}, {}, {}, {}, {}),
            )
        }
    }
}

@Preview(showBackground = true)
@Composable
private fun AplicarStockPreview() {
    AppTheme {
        Column(modifier= Modifier.padding(16.dp)) {
            // This shows a highlighted card that is not selected, so the tinted background is
            // visible.
            FuenteDevolucionCard(
                selected = false, enabled = true, onClick = {},
                avatar = { Icon(Icons.Filled.AccountBalanceWallet, null, tint = AppTheme.colorScheme.tertiary) },
                destacada = true,
                trailing = {
                    Icon(Icons.Filled.Star, null, tint = AppTheme.colorScheme.tertiary, modifier = Modifier.size(18.dp))
                },
            ) {
                Text("Caja Chica", style = AppTheme.typography.bodyLarge, fontWeight = FontWeight.Medium)
                Text(
                    formatAsCurrency(Decimal("50.75")), style = AppTheme.typography.labelSmall, fontWeight = FontWeight.Bold,
                )
            }
        }
    }
}

// Selectable card for a return source; a highlighted (destacada) card gets a tinted
// background while it is not selected.
@Composable
private fun FuenteDevolucionCard(
    selected: Boolean,
    enabled: Boolean,
    onClick: () -> Unit,
    avatar: @Composable () -> Unit, destacada: Boolean = false, trailing: (@Composable () -> Unit)? = null, content: @Composable ColumnScope.() -> Unit,
) {
    val cs = AppTheme.colorScheme

    AppSelectableCard(
        selected = selected,
        enabled = enabled,
        onClick = onClick,
    ) {
        // The tint is applied before the padding, so it fills the whole row, padded area included.
        // It is drawn only while the card is highlighted and not selected.
        Row(
            modifier = Modifier
                .then(
                    if (destacada && !selected) Modifier.background(
                        cs.tertiaryContainer.copy(alpha = 0.35f),
                    ) else Modifier,
                )
                .padding(horizontal = Dimens.spaceLarge, vertical = 10.dp),
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The avatar is 4.dp smaller than companyAvatarSize. The clip comes before the
            // background, so the container colour follows the large shape's corners.
            Box(
                modifier = Modifier
                    .size(Dimens.companyAvatarSize - 4.dp)
                    .clip(AppTheme.shapes.large)
                    .background(cs.tertiaryContainer),
                contentAlignment = Alignment.Center,
            ) { avatar() }

            // The weight takes the leftover width, which pushes the trailing slot to the end of
            // the row.
            Column(modifier = Modifier.weight(1f)) { content() }

            // When trailing is null, nothing is emitted and the content column runs to the end.
            trailing?.invoke()
        }
    }
}
