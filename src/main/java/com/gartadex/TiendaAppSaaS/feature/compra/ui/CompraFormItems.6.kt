package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.style.TextAlign
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor

// A discount field that switches between a money amount and a percentage.
@Composable
fun DescuentoCampo(
    label: String, esMonto: Boolean, pct: String, montoCents: Long?,
    calculadoCents: Long?, enabled: Boolean, onModo: (Boolean) -> Unit,
    onPct: (String) -> Unit, onMonto: (Long?) -> Unit,
) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium), verticalAlignment = Alignment.Bottom) {
        Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // In amount mode, clearing the field sends null rather than zero. In percent mode,
            // letters are stripped and an edit with a second dot is dropped, so "12a.5" becomes
            // "12.5" and "1.2.3" is ignored. The computed discount shows only when it is above
            // zero.
            if (esMonto) AppMoneyField(montoCents, onMonto, "$label (Q)", Modifier.fillMaxWidth(), enabled = enabled, clearBehavior = ClearBehavior.SET_NULL, textAlign = TextAlign.End)
            else AppTextField(value = pct, onValueChange = { v -> val f = v.filter { it.isDigit() || it == '.' }; if (f.count { it == '.' } <= 1) onPct(f) }, modifier = Modifier.fillMaxWidth(), label = "$label (%)", supportingText = calculadoCents?.takeIf { it > 0 }?.let { "Descuento ${it.qCentavos()}" }, enabled = enabled, textAlign = TextAlign.End)
        }
        // Clipping to the same shape as the border keeps the segments inside the rounded corners.
        Row(modifier = Modifier.height(Dimens.controlHeight).clip(AppTheme.shapes.small).border(Dimens.borderWidth, appDividerColor, AppTheme.shapes.small), verticalAlignment = Alignment.Top) {
            // onModo(false) selects percentage and onModo(true) selects amount.
            ModoLinea("%", !esMonto, enabled) { onModo(false) }
            ModoLinea("Q", esMonto, enabled) { onModo(true) }
        }
    }
}
