package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import com.gartadex.TiendaAppSaaS.core.config.AppConfig
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueEditableRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

@Composable
private fun EditarLineaDialog(
    linea: CompraDetalleLineaResponse, form: EditLineaCompraFormState,
    isSaving: Boolean, error: String?,
    admiteImpuesto: Boolean, hoy: LocalDate, callbacks: CompraLineasCallbacks,
    pideVencimiento: Boolean = true,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val update = callbacks.onUpdateEdicion
    // This state is local to this composition, so the picker starts closed each time the dialog
    // opens.
    var eligiendoFecha by remember { mutableStateOf(false) }

    AccionCompraDialog(
        titulo = "Editar línea",
        botonConfirmar = "Guardar",
        isSaving = isSaving,
        error = error,
        onConfirmar = callbacks.onGuardarEdicion,
        onCancelar = callbacks.onCancelarEdicion,
    ) {
        AppText(linea.nombreProducto, style = ty.bodyMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            AppKeyValueEditableRow(
                label = "Cantidad",
                value = form.cantidad,
                onValueChange = {
                    v -> if (v.all { it.isDigit() }) update { copy(cantidad = v) }
                },
                modifier = Modifier.weight(1f),
            )
            AppKeyValueEditableRow(
                label = "Precio Unitario",
                value = form.precioCosto,
                onValueChange = { v -> update { copy(precioCosto = v) } },
                leadingText = AppConfig.MONEDA,
                modifier = Modifier.weight(1f),
            )
        }
        AppKeyValueEditableRow(
            label = "Descuento",
            value = form.descuento,
            onValueChange = { v -> update { copy(descuento = v) } },
            leadingText = AppConfig.MONEDA,
        )

        // Hiding the row does not clear form.impuesto; any previous value stays in the form.
        if (admiteImpuesto) {
            AppKeyValueEditableRow(
                label = "Impuestos",
                value = form.impuesto,
                onValueChange = { v -> update { copy(impuesto = v) } },
                leadingText = AppConfig.MONEDA,
            )
        }

        // Selector de fecha de vencimiento referencial
        if (pideVencimiento) {
            // The field is read-only and ignores typing. The date changes only through the picker.
            AppKeyValueEditableRow(
                label     = "Vence",
                value     = form.fechaVencimientoReferencial,
                onValueChange = {},
                readOnly  = true,
                isDate    = true,
                onClick   = { eligiendoFecha = true },
            )
        }

        AppDivider()
        AppKeyValueEditableRow(
            label = "Total",
            value = if (form.recibido) "★ Recibido (se respeta el total ingresado)"
                    else "${AppConfig.MONEDA} ${form.totalLinea} (calculado)",
            enabled = false,
        )
    }

    // Selector de fecha para el dialog de edición (se apila encima del principal)
    if (eligiendoFecha) {
        // Only the first ten characters are parsed, so a stored value with a time part still opens
        // the picker on its date. An empty or unparseable value falls back to hoy.
        val inicial = runCatching { LocalDate.parse(form.fechaVencimientoReferencial.take(10)) }.getOrNull() ?: hoy
        AppDatePickerDialog(
            inicial,
            null,
            { eligiendoFecha = false },
            { fecha ->
                eligiendoFecha = false
                // LocalDate.toString() writes ISO year-month-day, the same form the parse above
                // reads back.
                update { copy(fechaVencimientoReferencial = fecha.toString()) }
            },
        )
    }
}

/**
 * In highlighted mode, both label and value use the larger style and heavier weight.
 */
@Composable
private fun FilaResumenLinea(rotulo: String, valor: String, destacado: Boolean = false) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceBetween,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        AppText(
            text = rotulo,
            color = if (destacado) cs.onSurface else cs.onSurfaceVariant,
            fontWeight = if (destacado) FontWeight.SemiBold else null,
            style = if (destacado) ty.bodyMedium else ty.bodySmall,
        )
        AppText(
            text = valor, color = cs.onSurface,
            fontWeight = if (destacado) FontWeight.Bold else FontWeight.SemiBold,
            style = if (destacado) ty.bodyMedium else ty.bodySmall,
        )
    }
}

/** Formatea una fecha ISO a "DD/MM/YYYY"; si no tiene tres partes devuelve el texto original. */
private fun fechaCorta(iso: String): String {
    // Year-month-day becomes day/month/year. Only the part count is checked, so the parts
    // themselves are not validated as numbers.
    val p = iso.take(10).split("-")
    return if (p.size == 3) "${p[2]}/${p[1]}/${p[0]}" else iso
}
