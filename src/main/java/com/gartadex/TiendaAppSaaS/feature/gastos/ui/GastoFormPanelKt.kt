/*
 * Renders the payment part of an expense form inside a column: one row per payment, an optional
 * error line, an add button and a total row. Every change is sent through update as a function of
 * the current form state, so the state is never edited here.
 */
package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.util.formatoCentavos
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Draws the list of payments in the expense form, the error text, the add-payment button
// and, when there is more than one payment, the total row.
@Composable
internal fun ColumnScope.PagosSection(
    form: GastoFormState,
    update: ((GastoFormState) -> GastoFormState) -> Unit,
    bloqueado: Boolean,
    callbacks: GastoFormCallbacks,
    ty: Typography,
    cs: ColorScheme,
) {
    form.pagos.forEachIndexed { index, pago ->
        if (index > 0) AppDivider()
        // Removal is offered only when more than one payment exists, so this button can never
        // leave the list empty.
        val canEliminar = form.pagos.size > 1
        // Keying on update and index keeps the same lambda across recompositions and builds a new
        // one when a row's position changes.
        val onChange = remember(update, index) { { nuevo: PagoFormItem -> onPagoChanged(update, index, nuevo) } }
        // The removal is applied to the state passed in at update time, not to the form captured
        // here.
        val onEliminar = remember(update, index) { { update { f -> removePagoAt(index, f) } } }
        val onSeleccionar = remember(callbacks, index) { { callbacks.onSeleccionarFuente(index) } }
        PagoItem(
            index = index,
            pago = pago,
            bloqueado = bloqueado,
            puedeQuitar = canEliminar,
            onUpdate = onChange,
            onQuitar = onEliminar,
            onSeleccionarFuente = onSeleccionar,
        )
    }

    form.pagosError?.let { msg ->
        AppText(msg, color = cs.error, style = ty.bodySmall)
    }

    // Adding reuses the same update path; enabled = !bloqueado disables the button while the form
    // is blocked.
    val onAgregar = remember(update) { { update { f -> addPago(f) } } }
    AppOutlinedButton(
        onClick = onAgregar,
        modifier = Modifier.fillMaxWidth(),
        enabled = !bloqueado,
    ) { AppText("Agregar pago") }

    // With a single payment no total row is drawn; from two payments on it shows form.totalCents
    // formatted by formatoCentavos with a "Q " prefix.
    if (form.pagos.size > 1) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppText(
                text = "Total",
                modifier = Modifier.weight(1f),
                style = ty.labelLarge,
                color = cs.onSurfaceVariant,
            )
            AppText(
                text = "Q ${formatoCentavos(form.totalCents)}",
                style = ty.titleMedium.merge(TNUM),
                fontWeight = FontWeight.Bold,
                color = cs.onSurface,
            )
        }
    }
}
