package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior

/**
 * Campo de impuesto a nivel de línea. Arranca oculto salvo que ya tenga
 * valor; un botón con la etiqueta muestra el MoneyField vacío. Si luego
 * llega un valor positivo, el campo se muestra solo.
 */
@Composable
fun ImpuestoLineaField(
    cents: Long?,
    onChange: (Long?) -> Unit,
    enabled: Boolean,
    label: String,
) {
    // The initial state is read once, because remember has no key. Later changes to cents reach
    // the UI only through the effect below.
    var visible by remember { mutableStateOf(cents != null && cents > 0L) }
    // Only a positive amount reveals the field after the first composition. Null or zero leaves
    // the current state alone, so once shown it is never hidden again.
    LaunchedEffect(cents) { if (cents != null && cents > 0L) visible = true }
    if (visible) {
        // SET_NULL makes clearing report null through onChange, but the field stays visible
        // because nothing here sets visible back to false.
        AppMoneyField(
            valueCents = cents,
            onValueChange = onChange,
            label = label,
            modifier = Modifier.fillMaxWidth(),
            enabled = enabled,
            clearBehavior = ClearBehavior.SET_NULL,
            textAlign = TextAlign.End,
        )
    } else {
        Column(modifier = Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Spacer(Modifier.height(20.dp))
            AppTextButton(
                onClick = { visible = true },
                enabled = enabled,
            ) { Text(label, maxLines = 1, overflow = TextOverflow.Ellipsis) }
        }
    }
}

/**
 * Descuento COMERCIAL de una línea, como porcentaje o como monto, junto al
 * % calculado. La etiqueta cambia para las líneas de bonificación cruzada.
 */
@Composable
private fun DescuentoLinea(
    lf: LineaCompraFormState,
    bloqueado: Boolean,
    update: ((LineaCompraFormState) -> LineaCompraFormState) -> Unit,
) {
    // Any tipoLinea other than this exact string gets the plain "Desc." label.
    val label = if (lf.tipoLinea == "BONIFICACION_CRUZADA") "Desc. A" else "Desc."
    // Keyed on update, so the same lambda instances are reused while update is unchanged. A new
    // instance on every recomposition would change what DescuentoCampo receives.
    val onEsMontoChange = remember(update) {
        { v: Boolean -> update { x -> x.copy(descuentoComercialEsMonto = v) } }
    }
    val onPctChange = remember(update) {
        { v: String -> update { x -> x.copy(descuentoComercialPct = v) } }
    }
    val onMontoChange = remember(update) {
        { c: Long? -> update { x -> x.copy(descuentoComercialMontoCents = c) } }
    }
    DescuentoCampo(
        label = label,
        esMonto = lf.descuentoComercialEsMonto,
        porcentaje = lf.descuentoComercialPct,
        montoCents = lf.descuentoComercialMontoCents,
        pctCalculadoCents = lf.descuentoPctCalculadoCents,
        enabled = !bloqueado,
        onEsMontoChange = onEsMontoChange,
        onPctChange = onPctChange,
        onMontoChange = onMontoChange,
    )
}
