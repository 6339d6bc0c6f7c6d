package com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.feature.producto_propiedades.ui.model.TipoDatoPropiedad
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

/**
 * Fila título + descripción breve + switch.
 */
@Composable
private fun PropiedadSwitchRow(
    titulo: String,
    descripcion: String,
    checked: Boolean,
    enabled: Boolean,
    onCheckedChange: (Boolean) -> Unit,
) {
    val cs = AppTheme.colorScheme
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceLarge),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The weight gives this column all the width the switch leaves over, so the switch keeps
        // its own size at the end of the row and long text wraps instead of pushing it out.
        Column(modifier = Modifier.weight(1f)) {
            AppText(
                text = titulo,
                color = cs.onSurface,
                style = AppTheme.typography.labelLarge,
            )
            AppText(
                text = descripcion,
                color = cs.onSurfaceVariant,
                style = AppTheme.typography.bodySmall,
            )
        }
        // Solo propaga el cambio mientras la fila está habilitada.
        AppSwitch(
            checked         = checked,
            onCheckedChange = remember(enabled, onCheckedChange) {
                { if (enabled) onCheckedChange(it) }
            },
            enabled         = enabled,
        )
    }
}

// ── Descripción por tipo de dato ──────────────────────────────────────────────────────────────────

/**
 * Devuelve una descripción corta en español para cada [TipoDatoPropiedad].
 */
private fun descripcionTipo(tipo: TipoDatoPropiedad): String = when (tipo) {
    // This `when` has no else branch, so it must list every TipoDatoPropiedad value; adding a new
    // type fails to compile until it gets a description here.
    TipoDatoPropiedad.TEXTO    -> "Texto libre (ej. Material, País)"
    TipoDatoPropiedad.NUMERO   -> "Valor numérico (ej. Peso, Volumen)"
    TipoDatoPropiedad.BOOLEANO -> "Sí / No (ej. Orgánico)"
    // LISTA is the only type whose description says it can generate variants.
    TipoDatoPropiedad.LISTA    -> "Opciones fijas (ej. Talla, Color). Puede generar variantes"
    TipoDatoPropiedad.COLOR    -> "Selector de color (el valor se elige con un picker)"
    TipoDatoPropiedad.FECHA    -> "Fecha"
}
