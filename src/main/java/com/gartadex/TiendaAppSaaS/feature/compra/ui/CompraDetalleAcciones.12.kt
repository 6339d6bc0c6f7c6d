package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.FuenteDevolucionOption
import com.gartadex.TiendaAppSaaS.feature.ventas.ui.TNUM
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Pieces of the purchase-detail actions dialog that toggle the visibility of
// amounts and draw the refund source cards.

private fun readSaldosVisibles(state: MutableState<Boolean>): Boolean = state.value

private fun writeSaldosVisibles(state: MutableState<Boolean>, value: Boolean) { state.value = value }

@Composable
private fun visibilityButton(
    saldosVisibles: MutableState<Boolean>,
    cs: androidx.compose.material3.ColorScheme
) {
    // remember has no key, so the lambda keeps the state passed on first composition; callers must
    // keep passing the same MutableState instance.
    val onToggle = remember {
        { writeSaldosVisibles(saldosVisibles, !readSaldosVisibles(saldosVisibles)) }
    }
    AppIconButton(onClick = onToggle) {
        // The icon and label show the action a tap performs: while amounts are visible it offers
        // to hide them.
        AppIcon(
            imageVector = if (readSaldosVisibles(saldosVisibles)) AppIcons.visibilityOff else AppIcons.visibility,
            contentDescription = if (readSaldosVisibles(saldosVisibles)) "Ocultar montos" else "Mostrar montos",
            tint = cs.onSurfaceVariant
        )
    }
}

@Composable
private fun undoIcon(cs: androidx.compose.material3.ColorScheme) {
    AppIcon(
        AppIcons.undo,
        null,
        modifier = Modifier.size(Dimens.iconSize),
        tint = cs.onTertiaryContainer
    )
}

@Composable
private fun ColumnScope.devolucionHeader(ty: androidx.compose.material3.Typography, cs: androidx.compose.material3.ColorScheme) {
    AppText(
        "Fuente original de cada pago",
        style = ty.titleSmall,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis
    )
    AppText(
        "El dinero regresa por donde salió",
        style = ty.bodySmall,
        color = cs.onSurfaceVariant
    )
}

@Composable
private fun fuenteInitial(
    fuente: FuenteDevolucionOption,
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme
) {
    // An empty name shows "?" as the initial.
    AppText(
        fuente.nombre.firstOrNull()?.uppercase() ?: "?",
        style = ty.titleMedium,
        fontWeight = FontWeight.Bold,
        color = cs.onTertiaryContainer
    )
}

@Composable
private fun saldoText(
    saldo: Decimal,
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme,
    visible: Boolean
) {
    // The masked text is the same for every amount, so hidden balances reveal nothing about their
    // size.
    AppText(
        if (visible) saldo.formatCurrencyWithSymbol() else "Q ***.**",
        style = ty.labelMedium.merge(TNUM),
        color = cs.onSurfaceVariant
    )
}

@Composable
private fun ColumnScope.fuenteDetalle(
    fuente: FuenteDevolucionOption,
    ty: androidx.compose.material3.Typography,
    cs: androidx.compose.material3.ColorScheme
) {
    // Names may wrap to two lines, while the description below is cut at one.
    AppText(
        fuente.nombre,
        style = ty.titleSmall,
        maxLines = 2,
        overflow = TextOverflow.Ellipsis
    )
    // Branch order sets priority: a closed register wins over a cashier name, which wins over the
    // register name. With none of them, no description line is drawn.
    val desc = when {
        fuente.cajaCerrada -> "Caja sin turno abierto"
        fuente.nombreCajero != null -> "Turno abierto - ${fuente.nombreCajero}"
        fuente.nombreCaja != null -> "Caja ${fuente.nombreCaja}"
        else -> null
    }
    if (desc != null) {
        AppText(
            desc,
            style = ty.bodySmall,
            color = if (fuente.cajaCerrada) cs.error else cs.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis
        )
    }
}
