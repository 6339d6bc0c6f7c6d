package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.ColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.gartadex.TiendaAppSaaS.R
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.core.util.mas
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// Excerpt: part of DevolucionParcialPanel.kt. This part holds the StepperCantidad
// composable, which draws the minus button, the quantity text and the plus button.
// Members used here but declared in other parts:
//   private fun cantidadTexto(d: Decimal): String
@Composable
private fun StepperCantidad(
    valor: Decimal,
    maximo: Decimal,
    enabled: Boolean,
    unidad: String,
    onCambio: (Decimal) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val uno = Decimal("1")
    // Minus is enabled only while valor is above zero, so zero is the lowest value it can start
    // from.
    val puedeRestar = enabled && valor.signum() > 0
    // Plus is enabled only while valor is below maximo, read from the sign of the difference. For
    // example, valor 2 and maximo 3 gives -1, so it is enabled; valor 3 gives 0, so it is
    // disabled.
    val puedeSumar = enabled && (valor - maximo).signum() < 0
    Row(
        horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Botón menos.
        Box(
            modifier = Modifier
                .size(Dimens.minimumInteractiveSize)
                .clip(AppTheme.shapes.large)
                .background(cs.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // Keyed on valor so the click lambda is rebuilt with each new quantity. A lambda kept
            // from an earlier composition would keep sending that earlier valor minus one.
            AppIconButton(
                onClick = remember(onCambio, valor, uno) { { onCambio(valor - uno) } },
                enabled = puedeRestar,
                icon = { stepperCantidadIconoRestar(cs) },
            )
        }

        // Cantidad devuelta.
        AppText(
            text = "${cantidadTexto(valor)}${if (unidad.isBlank()) "" else " $unidad"}",
            color = cs.onSurface,
            textAlign = TextAlign.Center,
            style = AppTheme.typography.titleSmall.merge(TNUM),
            fontWeight = FontWeight.Bold,
            modifier = Modifier.widthIn(min = 36.dp),
        )

        // Botón más.
        Box(
            modifier = Modifier
                .size(Dimens.minimumInteractiveSize)
                .clip(AppTheme.shapes.large)
                .background(if (puedeSumar) cs.primary else cs.surfaceVariant),
            contentAlignment = Alignment.Center,
        ) {
            // Same keying as the minus button, so each click adds one to the current valor.
            AppIconButton(
                onClick = remember(onCambio, valor, uno) { { onCambio(valor.mas(uno)) } },
                enabled = puedeSumar,
                icon = { stepperCantidadIconoSumar(puedeSumar, cs) },
            )
        }
    }
}

@Composable
private fun stepperCantidadIconoRestar(cs: ColorScheme) {
    Image(
        painter = painterResource(R.drawable.ic_minus),
        contentDescription = null,
        colorFilter = ColorFilter.tint(cs.onSurface),
        modifier = Modifier.size(20.dp),
    )
}

/**
 * The tint follows puedeSumar so the icon matches its box's background, onPrimary on primary and
 * onSurfaceVariant on surfaceVariant.
 */
@Composable
private fun stepperCantidadIconoSumar(puedeSumar: Boolean, cs: ColorScheme) {
    Image(
        painter = painterResource(R.drawable.ic_plus),
        contentDescription = null,
        colorFilter = ColorFilter.tint(if (puedeSumar) cs.onPrimary else cs.onSurfaceVariant),
        modifier = Modifier.size(20.dp),
    )
}
