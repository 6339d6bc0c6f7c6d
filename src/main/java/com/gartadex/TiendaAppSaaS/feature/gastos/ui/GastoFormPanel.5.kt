package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.fechaSoloDia
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTextField

// ── Sección cliente ────────────────────────────────────────────────────────────
@Composable
private fun ColumnScope.seccionClienteFields(
    esEdicion: Boolean,
    form: GastoFormState,
    bloqueado: Boolean,
    esEspecie: Boolean,
    update: ((GastoFormState) -> GastoFormState) -> Unit,
    eligiendoFecha: MutableState<Boolean>,
    cs: androidx.compose.material3.ColorScheme
) {
    // The date can only be picked when creating; editing never shows the selector.
    if (!esEdicion) {
        val fechaPorDefecto = form.fechaGasto.fechaSoloDia()
        // A blank date shows an empty field rather than whatever fechaSoloDia makes of an empty
        // string.
        val fechaValue = if (form.fechaGasto.isBlank()) "" else fechaPorDefecto
        CampoSelector(
            value = fechaValue,
            label = "Fecha del gasto",
            icon = AppIcons.CalendarMonth,
            isError = form.fechaGastoError,
            enabled = !bloqueado,
            onClick = { setEligiendoFecha(eligiendoFecha, true) },
            supportingText = "Por defecto es hoy. Cámbiala si el gasto ocurrió en otra fecha."
        )
    }

    // Proveedor and referencia are hidden for especie expenses.
    if (!esEspecie) {
        AppTextField(
            value = form.proveedorDescripcion,
            onValueChange = { v -> onProveedorChange(update, v) },
            modifier = Modifier.fillMaxWidth(),
            label = "Proveedor",
            placeholder = "Nombre del proveedor o comercio.",
            leadingIcon = { AppIcon(AppIcons.Store, null, tint = cs.onSurfaceVariant) },
            enabled = !bloqueado
        )
    }

    AppTextField(
        value = form.observacion,
        onValueChange = { v -> update { it.copy(observacion = v.take(5000)) } },
        modifier = Modifier.fillMaxWidth(),
        label = "Observación",
        placeholder = "Notas adicionales sobre el gasto.",
        enabled = !bloqueado,
        singleLine = false,
        minLines = 2,
        maxLines = 5
    )

    if (!esEspecie) {
        AppTextField(
            value = form.referenciaExterna,
            onValueChange = { v -> update { it.copy(referenciaExterna = v.take(100)) } },
            modifier = Modifier.fillMaxWidth(),
            label = "Referencia externa",
            placeholder = "Número de factura, boleta o recibo.",
            leadingIcon = { AppIcon(AppIcons.Tag, null, tint = cs.onSurfaceVariant) },
            enabled = !bloqueado
        )
    }
}

// ── Sección pagos ──────────────────────────────────────────────────────────────

// Replacing a payment also clears the payments error.
private fun copyPagoAt(index: Int, nuevo: PagoFormItem, f: GastoFormState): GastoFormState {
    val list = f.pagos.toMutableList()
    // The index must be within pagos, or this throws IndexOutOfBoundsException.
    list[index] = nuevo
    return f.copy(pagos = list, pagosError = null)
}

private fun onPagoChanged(update: ((GastoFormState) -> GastoFormState) -> Unit, index: Int, nuevo: PagoFormItem) {
    // The change is passed as a transform, so it applies to whatever state update holds.
    update { copyPagoAt(index, nuevo, it) }
}

private fun removePagoAt(index: Int, f: GastoFormState): GastoFormState {
    val list = f.pagos.toMutableList()
    // Out-of-range indices throw here too; unlike a replacement, removal leaves pagosError as it
    // was.
    list.removeAt(index)
    return f.copy(pagos = list)
}

private fun addPago(it: GastoFormState): GastoFormState {
    // New blank payments go at the end, so existing indices stay valid.
    return it.copy(pagos = it.pagos + PagoFormItem())
}
