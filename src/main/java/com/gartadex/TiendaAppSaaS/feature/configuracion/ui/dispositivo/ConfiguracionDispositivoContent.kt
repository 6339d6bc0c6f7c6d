package com.gartadex.TiendaAppSaaS.feature.configuracion.ui.dispositivo

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Radius
import com.gartadex.TiendaAppSaaS.core.designsystem.Spacing
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.ConfiguracionVentas
import com.gartadex.TiendaAppSaaS.feature.configuracion_ventas.domain.TipoRedondeo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSurface

private val empresaEjemplo = ConfiguracionVentas(
    redondeosPermitidos = setOf(TipoRedondeo.ENTERO, TipoRedondeo.MEDIO),
    redondeoActivo = false,
)

@Composable
fun ConfiguracionDispositivoContent(
    state: ConfiguracionDispositivoUiState,
    actions: ConfiguracionDispositivoActions,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val draft = state.draft

    // The shortcut is caught in the preview pass on the root surface, so it runs before the
    // focused child sees the key. This works wherever focus sits inside this screen.
    AppSurface(
        modifier = Modifier
            .fillMaxSize()
            .onPreviewKeyEvent { event ->
                // Ctrl/Cmd+S guarda solo si hay cambios pendientes
                if (
                    event.type == KeyEventType.KeyDown &&
                    event.key == Key.S &&
                    (event.isCtrlPressed || event.isMetaPressed)
                ) {
                    // The key is consumed even when nothing is dirty, so Ctrl/Cmd+S never reaches
                    // a focused child or an outer handler. With no pending changes it does nothing
                    // at all.
                    if (state.isDirty) actions.onGuardar()
                    true
                } else {
                    // Every other key, including a bare S or the S key-up, passes on to the
                    // focused child.
                    false
                }
            },
        color = cs.background,
    ) {

        // ══════════════════════════════════════════════════════════════════════
        // APARIENCIA
        // ══════════════════════════════════════════════════════════════════════

        // ── Paletas ───────────────────────────────────────────────────────────
        Spacer(Modifier.height(Spacing.xs))
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.SpaceBetween,
        ) {
            SectionLabel("Paletas")
            // The label stays visible while the palette picked in the draft differs from the one
            // the state reports as active. It disappears once the two ids match.
            if (state.activePaletteId != draft.idPaleta) {
                Text(
                    text = "Aplicando…",
                    style = ty.bodySmall,
                    color = cs.primary,
                )
            }
        }
        Spacer(Modifier.height(Spacing.md))
        // A horizontal scroll keeps every palette at its natural width instead of squeezing the
        // chips. An empty list shows an empty row.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .horizontalScroll(rememberScrollState()),
            horizontalArrangement = Arrangement.spacedBy(Spacing.sm),
        ) {
            state.availablePalettes.forEach { palette ->
                PaletteChip(
                    palette = palette,
                    isSelected = draft.idPaleta == palette.id,
                    onClick = { actions.onSeleccionarPaleta(palette.id) },
                )
            }
        }
    }
}

@Composable
private fun SectionLabel(label: String) {
    val ty = AppTheme.typography
    val cs = AppTheme.colorScheme
    Row(verticalAlignment = Alignment.CenterVertically) {
        Text(
            text = label.uppercase(),
            style = ty.labelSmall,
            fontWeight = FontWeight.Bold,
            letterSpacing = 1.5.sp,
            color = cs.onSurfaceVariant,
        )
        Spacer(Modifier.width(Spacing.sm))
        HorizontalDivider(
            modifier = Modifier.weight(1f),
            color = cs.outlineVariant,
        )
    }
}

@Composable
private fun PaletteChip(
    palette: Palette,
    isSelected: Boolean,
    onClick: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Surface(
        onClick = onClick,
        shape = RoundedCornerShape(Radius.md),
        color = if (isSelected) cs.primaryContainer else cs.surfaceVariant,
    ) {
        Column(
            modifier = Modifier.padding(Spacing.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                text = palette.emoji,
                style = ty.titleMedium,
            )
            Spacer(Modifier.height(Spacing.xxs))
            Text(
                text = palette.nombre,
                style = ty.labelSmall,
                color = cs.onSurface,
                textAlign = TextAlign.Center,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}
