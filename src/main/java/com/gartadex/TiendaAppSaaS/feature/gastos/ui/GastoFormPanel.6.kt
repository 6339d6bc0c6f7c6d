package com.gartadex.TiendaAppSaaS.feature.gastos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText
import kotlinx.datetime.LocalDate

// Content of the save button: a progress indicator while saving, otherwise the action label.
@Composable
private fun RowScope.GastoFormButtonContent(bloqueado: Boolean, cs: ColorScheme, esEdicion: Boolean) {
    if (bloqueado) {
        AppCircularProgressIndicator(
            modifier = Modifier.size(16.dp),
            color = cs.onPrimary,
            strokeWidth = Dimens.progressStroke,
        )
        Spacer(Modifier.width(Dimens.spaceMedium))
        AppText("Guardando...")
    } else {
        AppText(if (esEdicion) "Guardar cambios" else "Registrar")
    }
}

// Closes the date picker and stores the chosen date, clearing its error.
private fun gastoFormDateSelected(
    update: ((GastoFormState) -> GastoFormState) -> Unit,
    eligiendoFecha: MutableState<Boolean>,
    fecha: LocalDate,
) {
    eligiendoFecha.value = false
    // The date is kept as ISO-8601 text (year-month-day) from LocalDate.toString, and picking one
    // clears any earlier date error right away.
    update { state -> state.copy(fecha = fecha.toString(), fechaError = null) }
}

@Composable
private fun PagoQuitarButton(onQuitar: () -> Unit, bloqueado: Boolean, cs: ColorScheme) {
    AppIconButton(
        onClick = onQuitar,
        enabled = !bloqueado,
    ) {
        AppIcon(
            icon = AppIcons.close,
            contentDescription = "Eliminar pago",
            modifier = Modifier.size(Dimens.smallIconSize),
            tint = cs.error,
        )
    }
}

// An empty amount is stored as zero.
private fun pagoMontoChanged(onUpdate: (PagoFormItem) -> Unit, pago: PagoFormItem, centavos: Long?) {
    onUpdate(pago.copy(montoCentavos = centavos ?: 0L))
}

private fun pagoReferenciaChanged(onUpdate: (PagoFormItem) -> Unit, pago: PagoFormItem, v: String) {
    // Anything longer than 100 characters is silently cut off, so pasted text past that point is
    // lost without any error shown.
    onUpdate(pago.copy(referencia = v.take(100)))
}

@Composable
private fun PagoReferenciaIcon(cs: ColorScheme) {
    // No content description, so screen readers skip this decorative icon.
    AppIcon(
        icon = AppIcons.tag,
        contentDescription = null,
        tint = cs.onSurfaceVariant,
    )
}
