package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Brightness7
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.material3.Icon
import androidx.compose.material3.SegmentedButton
import androidx.compose.material3.SegmentedButtonDefaults
import androidx.compose.material3.SingleChoiceSegmentedButtonRow
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.ui.common.components.AppElevatedCard
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSpacerVertical
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Stateless row: the caller owns checked and must feed the new value back after onChange.
 */
@Composable
private fun FilaSwitch(
    titulo: String,
    detalle: String,
    checked: Boolean,
    onChange: (Boolean) -> Unit
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        Modifier
            .fillMaxWidth()
            .padding(vertical = Dimens.spaceMedium),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceExtraLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) lets the text take the leftover width and wrap, keeping the switch pinned at
        // the end of the row.
        Column(Modifier.weight(1f), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            AppText(titulo, style = ty.bodyLarge, color = cs.onSurface, fontWeight = FontWeight.Medium)
            AppText(detalle, style = ty.bodyMedium, color = cs.onSurfaceVariant)
        }
        AppSwitch(checked = checked, onCheckedChange = onChange)
    }
}

/**
 * Stateless: exactly one segment is selected, the one equal to modo. A tap only reports the choice
 * through onModo, so nothing changes until the caller updates modo.
 */
@Composable
private fun TemaCard(
    modo: ThemeMode,
    onModo: (ThemeMode) -> Unit,
) {
    AppElevatedCard(Modifier.fillMaxWidth()) {
        Text(
            text = "Color del tema",
            style = AppTheme.typography.titleMedium,
            color = AppTheme.colorScheme.onSurface,
        )
        AppText(
            text = "Automático sigue el ajuste oscuro/claro del sistema; Claro u Oscuro lo fijan independientemente.",
            style = AppTheme.typography.bodySmall,
            color = AppTheme.colorScheme.onSurfaceVariant,
        )
        AppSpacerVertical(Dimens.spaceMedium)
        SingleChoiceSegmentedButtonRow(modifier = Modifier.fillMaxWidth()) {
            // Button order and the rounded outer corners come from ThemeMode.entries order,
            // because itemShape(i, size) shapes by position. Reordering the enum reorders the
            // buttons. A new entry adds a button, but both `when` blocks below must gain a branch
            // or this will not compile.
            ThemeMode.entries.forEachIndexed { i, modoItem ->
                SegmentedButton(
                    shape = SegmentedButtonDefaults.itemShape(i, ThemeMode.entries.size),
                    selected = modo == modoItem,
                    onClick = { onModo(modoItem) },
                    icon = {},
                    label = {
                        Row(
                            Modifier.padding(horizontal = 2.dp),
                            horizontalArrangement = Arrangement.spacedBy(4.dp),
                            verticalAlignment = Alignment.CenterVertically,
                        ) {
                            // contentDescription is null because the label text beside the icon
                            // already names the mode for accessibility.
                            Icon(
                                when (modoItem) {
                                    ThemeMode.LIGHT -> Icons.Filled.LightMode
                                    ThemeMode.DARK -> Icons.Filled.DarkMode
                                    ThemeMode.SYSTEM -> Icons.Filled.Brightness7
                                },
                                contentDescription = null,
                                modifier = Modifier.size(14.dp),
                            )
                            AppText(
                                text = when (modoItem) {
                                    ThemeMode.LIGHT -> "Claro"
                                    ThemeMode.DARK -> "Oscuro"
                                    ThemeMode.SYSTEM -> "Auto"
                                },
                                style = AppTheme.typography.labelLarge,
                            )
                        }
                    },
                )
            }
        }
    }
}

/**
 * Edits only the in-memory draft passed in. Nothing here saves it.
 */
@Composable
private fun ImpresionTicketCard(
    draft: PreferenciasDispositivoDraft,
    onDraft: (PreferenciasDispositivoDraft) -> Unit,
) {
    AppElevatedCard(Modifier.fillMaxWidth()) {
        AppText("Impresión del ticket", style = AppTheme.typography.bodyMedium, color = AppTheme.colorScheme.onSurfaceVariant)
        AppSpacerVertical(Dimens.spaceMedium)
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                AppText("Recibo en térmica de 80 mm", style = AppTheme.typography.labelLarge)
                AppText(
                    "Mostrar el ancho de 80 mm cuando la impresión al imprimir el boleto es mediante 80 mm térmico",
                    style = AppTheme.typography.bodySmall,
                    color = AppTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The draft is never mutated. Each toggle hands onDraft a copy with only
            // recibo80mmActivado changed, so the caller must store the returned draft or the
            // switch will snap back.
            AppSwitch(
                checked = draft.recibo80mmActivado,
                onCheckedChange = { onDraft(draft.copy(recibo80mmActivado = it)) },
            )
        }
    }
}
