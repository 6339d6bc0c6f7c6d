package com.gartadex.TiendaAppSaaS.feature.compra.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMenuOption
import com.gartadex.TiendaAppSaaS.ui.common.components.AppMoneyField
import com.gartadex.TiendaAppSaaS.ui.common.components.AppTooltip
import com.gartadex.TiendaAppSaaS.ui.common.components.ClearBehavior

// Fila de una fuente de pago: selector de fuente (con quitar opcional), m\u00e9todo de pago
// y monto entregado. Todo queda deshabilitado cuando la fila est\u00e1 bloqueada.
@Composable
private fun FuentePagoFila(
    linea: FuentePagoLinea,
    bloqueado: Boolean,
    puedeQuitar: Boolean,
    callbacks: CompraPagosCallbacks,
) {
    val cs = AppTheme.colorScheme
    Column(verticalArrangement = Arrangement.spacedBy(Dimens.spaceMedium)) {
        Row(
            verticalAlignment = Alignment.Bottom,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceSmall),
        ) {
            Box(Modifier.weight(1f)) {
                CampoSelector(
                    linea.nombreFuente, "Fuente de dinero *", AppIcons.AccountBalanceWallet, null, !bloqueado,
                    remember(callbacks, linea) { { callbacks.onSeleccionarFuente(linea.uid) } },
                    "Seleccionar fuente",
                    onClear = if (linea.fuenteDineroId != null) {
                        remember(callbacks, linea) {
                            { callbacks.onUpdateFuente(linea.uid) { it.copy(fuenteDineroId = null) } }
                        }
                    } else {
                        null
                    },
                )
            }
            // When removal is allowed, the button stays visible while the row is locked, but it is
            // disabled.
            if (puedeQuitar) {
                AppTooltip("Quitar fuente") {
                    IconButton(onClick = { callbacks.onQuitarFuente(linea.uid) }, enabled = !bloqueado) {
                        Icon(AppIcons.Close, contentDescription = "Quitar fuente", tint = cs.error)
                    }
                }
            }
        }
        Row(
            verticalAlignment = Alignment.Top,
            horizontalArrangement = Arrangement.spacedBy(Dimens.spaceMedium),
        ) {
            CampoDesplegable(
                "M\u00e9todo",
                metodoPagoLabel(linea.metodoPago),
                AppIcons.CreditCard,
                !bloqueado,
                METODOS_PAGO_INTENCION.map { (valor, etiqueta) ->
                    AppMenuOption(
                        etiqueta,
                        remember(callbacks, linea, valor) {
                            { callbacks.onUpdateFuente(linea.uid) { it.copy(metodoPago = valor) } }
                        },
                        valor == linea.metodoPago,
                    )
                },
                Modifier.weight(1f),
            )
            // With SET_NULL, clearing the field can pass null, and the copy stores that value in
            // montoCents unchanged.
            AppMoneyField(
                linea.montoCents, remember(callbacks, linea) { { c -> callbacks.onUpdateFuente(linea.uid) { it.copy(montoCents = c) } } },
                "Monto entregado *",
                Modifier.weight(1f),
                !bloqueado,
                supportingText = "Lo que sale de esta fuente",
                clearBehavior = ClearBehavior.SET_NULL,
                textAlign = TextAlign.End,
            )
        }
    }
}
