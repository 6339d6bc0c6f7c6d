/*
 * An edit dialog for an existing purchase line, plus the field helpers that write to its
 * EditLineaCompraFormState. EditarLineaDialog shows only what is in form and changes it only
 * through callbacks.onUpdateEdicion by passing a copy block. Save and cancel go straight to the
 * callbacks, and the due-date picker is a second dialog controlled by a local eligiendoFecha flag.
 * Each helper below builds a copy with one field changed. Numeric text is filtered with
 * soloDecimal and notes are truncated, and the related error field is cleared in the same copy.
 * The tax row and the due-date row appear only when admiteImpuesto and pideVencimiento allow them.
 */
package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.IconButton
import androidx.compose.material3.TextButton
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEvent
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.isCtrlPressed
import androidx.compose.ui.input.key.isMetaPressed
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.config.AppConfig
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.getSuccessGreen
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.permission.NivelInventario
import com.gartadex.TiendaAppSaaS.core.util.aCentavos
import com.gartadex.TiendaAppSaaS.core.util.centavosADecimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.cliente.ui.ErrorGuardado
import com.gartadex.TiendaAppSaaS.feature.compra.data.remote.response.CompraDetalleLineaResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDatePickerDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDivider
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppKeyValueEditableRow
import com.gartadex.TiendaAppSaaS.ui.common.components.AppLinearProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppOutlinedButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppSwitch
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior
import com.gartadex.TiendaAppSaaS.ui.common.components.LocalFondoCampo
import com.gartadex.TiendaAppSaaS.ui.common.components.appDividerColor
import kotlinx.coroutines.launch
import kotlinx.datetime.LocalDate

// Piezas de CompraLineasPanel.kt escritas contra otra versión del formulario de línea (precioCosto,
// recibido, AppConfig.MONEDA, errorCosto, lote, margen, notas… no existen en EditLineaCompraFormState):
// nada las llama. Este archivo queda fuera del build (README).

@Composable
private fun EditarLineaDialog(
    linea: CompraDetalleLineaResponse, form: EditLineaCompraFormState,
    isSaving: Boolean, error: String?,
    admiteImpuesto: Boolean, hoy: LocalDate, callbacks: CompraLineasCallbacks,
    pideVencimiento: Boolean = true,
) {
    // Colors and typography are read once and reused for the product name line.
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    // Every field edit goes through this function. The dialog keeps no copy of its own, so each
    // row shows whatever form holds after the update.
    val update = callbacks.onUpdateEdicion
    // Local flag for the date picker. remember keeps it across recompositions of the dialog, but
    // it goes back to false when the dialog leaves composition.
    var eligiendoFecha by remember { mutableStateOf(false) }

    // AccionCompraDialog supplies the title, the confirm and cancel actions, the saving state and
    // the error text. The trailing lambda is the body of the dialog.
    AccionCompraDialog(
        titulo = "Editar línea",
        botonConfirmar = "Guardar",
        isSaving = isSaving,
        error = error,
        onConfirmar = callbacks.onGuardarEdicion,
        onCancelar = callbacks.onCancelarEdicion,
    ) {
        AppText(linea.nombreProducto, style = ty.bodyMedium, fontWeight = FontWeight.SemiBold, color = cs.onSurface)
        // Quantity and unit price share one row, each taking half the width through weight 1.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // A change is accepted only if every character is a digit, so a decimal point or minus
            // sign is rejected and the field keeps its old value. An empty string passes, because
            // all() over no characters is true, which lets the user clear the field.
            AppKeyValueEditableRow(
                label = "Cantidad",
                value = form.cantidad,
                onValueChange = {
                    v -> if (v.all { it.isDigit() }) update { copy(cantidad = v) }
                },
                modifier = Modifier.weight(1f),
            )
            // The price is stored as typed, without filtering, with the currency text from
            // AppConfig.MONEDA shown in front.
            AppKeyValueEditableRow(
                label = "Precio Unitario",
                value = form.precioCosto,
                onValueChange = { v -> update { copy(precioCosto = v) } },
                leadingText = AppConfig.MONEDA,
                modifier = Modifier.weight(1f),
            )
        }
        // The line discount is also stored unfiltered, with the same currency prefix.
        AppKeyValueEditableRow(
            label = "Descuento",
            value = form.descuento,
            onValueChange = { v -> update { copy(descuento = v) } },
            leadingText = AppConfig.MONEDA,
        )

        // The tax row appears only when the purchase admits tax. Otherwise form.impuesto keeps its
        // value but cannot be edited here.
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
            // A read-only row: typing does nothing, and a click opens the picker by setting
            // eligiendoFecha.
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
        // A disabled row. When recibido is set, it shows that the entered total is kept; otherwise
        // it shows totalLinea with the currency and a "calculated" mark.
        AppKeyValueEditableRow(
            label = "Total",
            value = if (form.recibido) "★ Recibido (se respeta el total ingresado)"
                    else "${AppConfig.MONEDA} ${form.totalLinea} (calculado)",
            enabled = false,
        )
    }

    // Selector de fecha para el dialog de edición (se apila encima del principal)
    if (eligiendoFecha) {
        // Only the first 10 characters are parsed as an ISO date, so a stored value with a time
        // after the date still gives its date. An empty or malformed value makes parse throw;
        // runCatching turns that into null, and the picker falls back to hoy.
        val inicial = runCatching { LocalDate.parse(form.fechaVencimientoReferencial.take(10)) }.getOrNull() ?: hoy
        // Positional arguments: the initial date, a null second value, the dismiss handler, then
        // the handler for the chosen date.
        AppDatePickerDialog(
            inicial,
            null,
            { eligiendoFecha = false },
            { fecha ->
                eligiendoFecha = false
                // The picker is closed first, then the ISO text of the chosen date is stored. That
                // same text is what the parse above reads when the picker opens again.
                update { copy(fechaVencimientoReferencial = fecha.toString()) }
            },
        )
    }
}


/**
 * Quantity is filtered by soloDecimal with a limit of 4 and errorCantidad is cleared. Unlike the
 * digit-only check in the dialog, this path keeps decimals.
 */
private fun onCantidadChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    update { it.copy(cantidad = soloDecimal(v, 4), errorCantidad = null) }
}


/**
 * Turning the manual subtotal on seeds it from subtotalCalculadoCents and falls back to the
 * current subtotalCents. For example, calculated 12500 and current null gives 12500, while
 * calculated null and current 9000 keeps 9000.
 */
private fun onSubtotalManualChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    activado: Boolean
) {
    update {
        if (activado) {
            // The manual subtotal starts from the calculated one when available.
            it.copy(
                subtotalManual = true,
                subtotalCents = it.subtotalCalculadoCents ?: it.subtotalCents,
                errorCosto = null
            )
        } else {
            // Turning it off leaves subtotalCents as it was; only the flag and the cost error
            // change.
            it.copy(subtotalManual = false, errorCosto = null)
        }
    }
}

/**
 * Manual subtotal in cents. It clears errorCosto too, so subtotal and cost share one error field.
 */
private fun onSubtotalChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    c: Long?
) {
    update { it.copy(subtotalCents = c, errorCosto = null) }
}

/**
 * Unit cost allows up to 6 decimals and clears the same shared cost error.
 */
private fun onCostoUnitarioChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    update { it.copy(costoUnitario = soloDecimal(v, 6), errorCosto = null) }
}

/**
 * Only the flag is stored; no price is computed here.
 */
private fun onActualizarPrecioVentaChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: Boolean
) {
    update { it.copy(actualizarPrecioVenta = v) }
}

/**
 * The lot text is stored as typed, with no trimming or limit.
 */
private fun onLoteChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    update { it.copy(lote = v) }
}

/**
 * A null value clears the sale price instead of setting it to zero.
 */
private fun onPrecioVentaChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    c: Long?
) {
    update { it.copy(precioVentaCents = c) }
}

/**
 * Suggested price in cents, stored separately from precioVentaCents; a null value clears it.
 */
private fun onPrecioSugeridoChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    c: Long?
) {
    update { it.copy(precioSugeridoCents = c) }
}

/**
 * Margin text is filtered to 4 decimals. Neither price field is recomputed from it here.
 */
private fun onMargenChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    update { it.copy(margen = soloDecimal(v, 4)) }
}


// Notes are capped at 300 characters.
private fun onNotasChange(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    v: String
) {
    // Clears errorNotas in the same copy as the truncation.
    update { it.copy(notas = v.take(300), errorNotas = null) }
}


// Closes the date picker and stores the chosen date in the edit form.
private fun editarLineaDialogFechaElegida(
    update: ((EditLineaCompraFormState) -> EditLineaCompraFormState) -> Unit,
    eligiendoFecha: MutableState<Boolean>,
    fecha: LocalDate
) {
    // Receives the flag as a MutableState so it can close the picker from outside the composable.
    // It writes fechaVencimiento, which is a different field from the fechaVencimientoReferencial
    // that the dialog shows.
    eligiendoFecha.value = false
    update { it.copy(fechaVencimiento = fecha.toString()) }
}

