package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.Typography
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.MotivoConsumoLote
import com.gartadex.TiendaAppSaaS.ui.common.components.AppCircularProgressIndicator
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

private fun motivoConsumoSelected(callbacks: DevolucionCallbacks, linea: DevolucionLineaUi, motivo: MotivoConsumoLote) {
    callbacks.onMotivoConsumo(linea.ventaDetalleId, motivo)
}

@Composable
private fun visibilityIcon(mostrarSaldos: MutableState<Boolean>, cs: ColorScheme) {
    AppIcon(
        imageVector = if (mostrarSaldos.value) AppIcons.visibilityOff else AppIcons.visibility,
        contentDescription = if (mostrarSaldos.value) "Ocultar montos" else "Mostrar montos",
        tint = cs.onSurfaceVariant,
    )
}

@Composable
private fun toggleSaldosButton(mostrarSaldos: MutableState<Boolean>, cs: ColorScheme) {
    AppIconButton(
        onClick = remember { { mostrarSaldos.value = !mostrarSaldos.value } },
    ) {
        visibilityIcon(mostrarSaldos, cs)
    }
}

@Composable
private fun fuenteInitial(fuente: FuenteDevolucionOption, ty: Typography, cs: ColorScheme) {
    AppText(
        fuente.nombre.firstOrNull()?.toString()?.uppercase() ?: "?",
        color = cs.onTertiaryContainer,
        fontWeight = FontWeight.Bold,
        style = ty.titleMedium,
    )
}

@Composable
private fun saldoText(
    monto: Decimal,
    ty: Typography,
    saldoInsuficiente: Boolean,
    cs: ColorScheme,
    mostrarSaldos: MutableState<Boolean>,
) {
    AppText(
        if (mostrarSaldos.value) monto.formatCurrencyWithSymbol() else "Q ***.**",
        color = if (saldoInsuficiente) cs.error else cs.onSurfaceVariant,
        style = ty.labelMedium.merge(TNUM),
    )
}

@Composable
private fun ColumnScope.fuenteDetails(
    fuente: FuenteDevolucionOption,
    ty: Typography,
    cs: ColorScheme,
    saldoInsuficiente: Boolean,
) {
    AppText(
        fuente.nombre,
        color = cs.onSurface,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
        style = ty.titleSmall,
    )
    // Branch order sets priority: a closed register outranks an insufficient balance, which
    // outranks the cashier name, then the register name. If none apply, no subtitle is shown.
    val subtitulo = when {
        fuente.cajaCerrada -> "Caja sin turno abierto"
        saldoInsuficiente -> "Saldo insuficiente para la devolución"
        fuente.nombreCajero != null -> "Turno abierto - Cajero: ${fuente.nombreCajero}"
        fuente.nombreCaja != null -> "Caja ${fuente.nombreCaja}"
        else -> null
    }
    subtitulo?.let {
        AppText(
            it,
            color = if (fuente.cajaCerrada || saldoInsuficiente) cs.error else cs.onSurfaceVariant,
            style = ty.bodySmall,
        )
    }
}

@Composable
private fun RowScope.registerButtonContent(form: DevolucionFormUi, cs: ColorScheme) {
    // While submitting, the spinner replaces the label.
    if (form.isSubmitting) {
        AppCircularProgressIndicator(Modifier.size(18.dp), cs.onError, Dimens.progressStroke)
    } else {
        AppText("Registrar devolución")
    }
}
