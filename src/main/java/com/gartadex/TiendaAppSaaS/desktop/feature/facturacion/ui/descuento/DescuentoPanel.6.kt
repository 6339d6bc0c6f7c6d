package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.descuento

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.unit.dp
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.desktop.core.util.formatCurrencyWithSymbol
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.data.pctDesdePrecioFinal
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

// The "al costo" option shows a lock when the user may not exceed the cap.
private fun lockIconFor(
    puedeExcederTope: Boolean,
    it: OpcionDescuento
): ImageVector? = if (it == OpcionDescuento.AL_COSTO && !puedeExcederTope) AppIcons.lock else null

// Manual input as desired profit %: converted to a price discount % and capped.
private fun onManualInputChanged(
    onDescuentoChange: (Double) -> Unit,
    inputManual: MutableState<String>,
    pctPrecioDesdeUtilidad: (Double) -> Double,
    topeEfectivoPct: Double,
    precioPresentacion: Double,
    v: String,
) {
    inputManual.value = v
    if (v.isBlank()) {
        onDescuentoChange(0.0)
    } else {
        // Text that does not parse is kept in the field, but the discount is not changed.
        v.toDoubleOrNull()?.let {
            onDescuentoChange(
                pctRedondeado(
                    precioPresentacion,
                    pctPrecioDesdeUtilidad(it.coerceIn(0.0, 100.0)).coerceIn(0.0, topeEfectivoPct),
                ),
            )
        }
    }
}

private fun onPrecioCentsChanged(
    onDescuentoChange: (Double) -> Unit,
    precio: Double,
    topeEfectivoPct: Double,
    inputManual: MutableState<String>,
    precioPresentacion: Double,
    cents: Long?,
) {
    // Zero is treated as empty and resets the discount, not as a final price of zero.
    if (cents == null || cents == 0L) {
        inputManual.value = ""
        onDescuentoChange(0.0)
    } else {
        val precioTecleado = cents / 100.0
        inputManual.value = precioTecleado.f2()
        onDescuentoChange(
            pctRedondeado(
                precioPresentacion,
                pctDesdePrecioFinal(precio, precioTecleado).coerceAtMost(topeEfectivoPct),
            ),
        )
    }
}

private fun unidadManualLabel(it: ModoDescuentoManual) =
    if (it == ModoDescuentoManual.PORCENTAJE) "%" else "Q"

private fun onModoManualSelected(
    sincronizarInputManual: () -> Unit,
    modoManual: MutableState<ModoDescuentoManual>,
    modo: ModoDescuentoManual,
) {
    // Picking the mode already active does nothing, so the input is not resynced.
    if (modoManual.value != modo) {
        modoManual.value = modo
        sincronizarInputManual()
    }
}

private fun onMontoCentsChanged(
    onDescuentoChange: (Double) -> Unit,
    precio: Double,
    topeEfectivoPct: Double,
    inputManual: MutableState<String>,
    precioPresentacion: Double,
    cents: Long?,
) {
    if (cents == null || cents == 0L) {
        inputManual.value = ""
        onDescuentoChange(0.0)
    } else {
        val monto = cents / 100.0
        inputManual.value = monto.f2()
        onDescuentoChange(
            pctRedondeado(
                precioPresentacion,
                (monto / precio * 100.0).coerceIn(0.0, topeEfectivoPct),
            ),
        )
    }
}

private fun onPctTextChanged(
    onDescuentoChange: (Double) -> Unit,
    inputManual: MutableState<String>,
    topeEfectivoPct: Double,
    precioPresentacion: Double,
    v: String,
) {
    inputManual.value = v
    if (v.isBlank()) {
        onDescuentoChange(0.0)
    } else {
        v.toDoubleOrNull()?.let {
            onDescuentoChange(
                pctRedondeado(precioPresentacion, it.coerceIn(0.0, topeEfectivoPct)),
            )
        }
    }
}

private fun onOfertaUsada(
    escribirEnCampo: (Double) -> Unit,
    precioPresentacion: Double,
    oferta: Double,
    onDescuentoChange: (Double) -> Unit,
    pctDeCampo: (String) -> Double,
    topeEfectivoPct: Double,
    opcionSeleccionada: MutableState<OpcionDescuento>,
    inputManual: MutableState<String>,
) {
    opcionSeleccionada.value = OpcionDescuento.PRECIO_FINAL
    // The field is written first and then read back through pctDeCampo, so the applied discount
    // matches what the field shows.
    escribirEnCampo(pctDesdePrecioFinal(precioPresentacion, oferta))
    onDescuentoChange(
        pctRedondeado(
            precioPresentacion,
            pctDeCampo(inputManual.value).coerceIn(0.0, topeEfectivoPct),
        ),
    )
}

@Composable
private fun UsarOfertaLabel(
    oferta: Double,
    pctCatalogo: Double?,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        AppIcon(AppIcons.localOffer, null, Modifier.size(16.dp))
        // pctCatalogo must be non-null whenever this label is shown; the !! throws otherwise.
        AppText("Usar ${formatCurrencyWithSymbol(oferta)} (-${pctCatalogo!!.f1()}%)")
    }
}

// Restores the discount the dialog opened with before leaving.
private fun onCancelarOCerrar(
    onDescuentoChange: (Double) -> Unit,
    descuentoAlAbrir: Double,
    onCancelar: (() -> Unit)?,
    onCerrar: () -> Unit,
    inputManual: MutableState<String>,
) {
    // The discount is restored before the input is cleared and the dialog closes.
    onDescuentoChange(descuentoAlAbrir)
    inputManual.value = ""
    (onCancelar ?: onCerrar)()
}

// Applies the chosen discount, or asks for authorization when it exceeds the cap.
private fun onAplicarDescuento(
    enAlCosto: Boolean,
    pctAlCosto: Double?,
    onCerrar: () -> Unit,
    excedeTope: Boolean,
    precioSolicitado: Double,
    onMostrarAutorizacion: (Boolean) -> Unit,
    onDescuentoChange: (Double) -> Unit,
    precioPresentacion: Double,
    precioEnAutorizacion: MutableState<Double>,
    opcionSeleccionada: MutableState<OpcionDescuento>,
    inputManual: MutableState<String>,
    pctPrecioDesdeUtilidad: (Double) -> Double,
    topeEfectivoPct: Double,
    onUtilidadAplicada: (Double) -> Unit,
) {
    // Order matters: "al costo" is checked before the cap, so it is never sent for authorization.
    // A null pctAlCosto closes without changing the discount.
    when {
        enAlCosto -> {
            pctAlCosto?.let { onDescuentoChange(pctRedondeado(precioPresentacion, it)) }
            onCerrar()
        }
        excedeTope -> {
            // The requested price is stored before the dialog opens, so the dialog can read it.
            precioEnAutorizacion.value = precioSolicitado
            onMostrarAutorizacion(true)
        }
        else -> {
            if (opcionSeleccionada.value == OpcionDescuento.UTILIDAD) {
                // Utility mode recomputes from the typed text on confirm. Unparseable text leaves
                // the discount as it is, and the dialog still closes.
                inputManual.value.toDoubleOrNull()?.let {
                    val clamp = it.coerceIn(0.0, 100.0)
                    onDescuentoChange(
                        pctRedondeado(
                            precioPresentacion,
                            pctPrecioDesdeUtilidad(clamp).coerceIn(0.0, topeEfectivoPct),
                        ),
                    )
                    onUtilidadAplicada(clamp)
                }
            }
            onCerrar()
        }
    }
}

@Composable
private fun RowScope.AplicarOPedirLabel(
    excedeTope: Boolean,
    enAlCosto: Boolean,
) {
    // This follows onAplicarDescuento's order: "al costo" never asks for authorization.
    AppText(
        if (excedeTope && !enAlCosto) "Pedir autorización" else "Aplicar descuento",
        maxLines = 1,
    )
}
