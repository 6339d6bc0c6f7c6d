package com.gartadex.TiendaAppSaaS.feature.ventas.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.tooling.preview.Preview

import com.gartadex.TiendaAppSaaS.core.designsystem.AppTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.Dimens
import com.gartadex.TiendaAppSaaS.core.designsystem.TiendaAppSaaSTheme
import com.gartadex.TiendaAppSaaS.core.designsystem.ThemeMode
import com.gartadex.TiendaAppSaaS.core.designsystem.icons.AppIcons
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoPagoVenta
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.response.VentaDetalleResponse
import com.gartadex.TiendaAppSaaS.ui.common.components.AppDialog
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIcon
import com.gartadex.TiendaAppSaaS.ui.common.components.AppIconButton

/**
 * The title column takes the remaining width, which pushes acciones to the far end of the row.
 * enabled affects only the back button, and the subtitle line is omitted when it is null.
 */
@Composable
fun EncabezadoFlujo(
    titulo: String,
    subtitulo: String? = null,
    onVolver: () -> Unit,
    enabled: Boolean = true,
    acciones: @Composable RowScope.() -> Unit = {},
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    Row(verticalAlignment = Alignment.CenterVertically) {
        AppIconButton(onClick = onVolver, enabled = enabled) {
            AppIcon(AppIcons.ArrowBack, "Volver", tint = cs.onSurfaceVariant)
        }
        Column(modifier = Modifier.weight(1f)) {
            Text(titulo, style = ty.titleMedium, color = cs.onBackground)
            if (subtitulo != null) {
                Text(subtitulo, style = ty.bodySmall, color = cs.onSurfaceVariant)
            }
        }
        acciones()
    }
}

@Composable
fun GestionCreditoPanel(
    venta: VentaDetalleResponse,
    impresion: EstadoImpresion?,
    onVolver: () -> Unit,
    onImprimir: () -> Unit,
) {
    val cs = AppTheme.colorScheme

    Column(
        verticalArrangement = Arrangement.spacedBy(Dimens.md),
        modifier = Modifier.padding(Dimens.pageMargin),
    ) {
        // The trailing lambda fills the header's acciones slot.
        EncabezadoFlujo(titulo = "Historial de pagos", onVolver = onVolver) {
            // No se puede relanzar la impresión mientras otra está en curso.
            AppIconButton(onClick = onImprimir, enabled = impresion !is EstadoImpresion.Imprimiendo) {
                AppIcon(AppIcons.Print, "Imprimir estado de cuenta", tint = cs.onSurfaceVariant)
            }
        }
    }
}

@Composable
fun RegistrarAbonoPanel(
    venta: VentaDetalleResponse,
    isSubmitting: Boolean,
    error: String?,
    onVolver: () -> Unit,
    onConfirmar: (TipoPagoVenta, Double, String?, String?) -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography

    // A missing remaining balance falls back to the sale total, so a sale with no recorded balance
    // is treated as fully pending.
    val saldo = venta.saldo_restante ?: venta.total
    // The payable cap is the sale's change, limited to the balance: with vuelto 30 and saldo 20 it
    // is 20. It is 0 when there is no change.
    val capacidadAbono = venta.monto_vuelto?.coerceAtMost(saldo) ?: 0.0
    var metodo by remember { mutableStateOf(TipoPagoVenta.EFECTIVO) }
    // The amount starts at the cap with two decimals, or empty when the cap is 0. A keyless
    // remember keeps this first value even if venta changes later.
    var montoTexto by remember { mutableStateOf(if (capacidadAbono > 0) capacidadAbono.fmt(2) else "") }
    var terminacion by remember { mutableStateOf("") }
    var referencia by remember { mutableStateOf("") }

    // Al cambiar el método se limpian todos los campos derivados, no solo el monto.
    fun cambiarMetodo(nuevoMetodo: TipoPagoVenta) {
        metodo = nuevoMetodo
        // Resets the amount the same way as its initial value, so switching method drops any
        // amount the user typed.
        montoTexto = capacidadAbono.takeIf { it > 0 }?.fmt(2) ?: ""
        terminacion = ""
        referencia = ""
    }

    // Confirming does nothing while the amount text does not parse. The button is enabled only
    // when the parsed amount is above 0 and nothing is being submitted. Blank card digits and
    // references are sent as null. Card digits are sent only for TARJETA, and the reference only
    // for methods that are not cash.
    CobroLayout(
        titulo = "Registrar abono",
        onVolver = onVolver,
        isSubmitting = isSubmitting,
        error = error,
        onConfirmar = {
            val monto = montoTexto.toDoubleOrNull() ?: return@CobroLayout
            onConfirmar(
                metodo,
                monto,
                terminacion.takeIf { metodo == TipoPagoVenta.TARJETA && it.isNotBlank() },
                referencia.takeIf { !metodo.esEfectivo() && it.isNotBlank() },
            )
        },
        confirmacionHabilitada = !isSubmitting && (montoTexto.toDoubleOrNull() ?: 0.0) > 0.0,
        confirmarTexto = "REGISTRAR ABONO",
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Dimens.md),
            modifier = Modifier.padding(Dimens.pageMargin),
        ) {
            Text("Método de pago", style = ty.labelCaps, color = cs.onSurfaceVariant)
            CobroDropdown(
                valor = metodo.labelVisible(),
                etiqueta = "Método de pago",
                obligatorio = false,
                opciones = TipoPagoVenta.entries,
                opcionActual = metodo,
                etiquetaOpcion = { labelVisible() },
                onSeleccionar = { cambiarMetodo(it) },
                iconoLeading = metodo.iconoVisual(),
            )

            MontoPagadoField(montoTexto) { montoTexto = it }

            // Capacidad de abonar: el saldo pendiente, pero limitado al vuelto
            // que se generó en la venta original.
            Column(verticalArrangement = Arrangement.spacedBy(Dimens.xxs)) {
                ResumenRow("Saldo pendiente", saldo.fmt(), cs.onBackground)
                ResumenRow(
                    "Máximo a abonar (vuelto disponible)",
                    capacidadAbono.fmt(),
                    if (capacidadAbono > 0) cs.success else cs.onSurfaceVariant,
                    strong = true,
                )
            }

            // Card payments show both the card-ending and reference inputs. The next block covers
            // other non-cash methods, so the reference card is never shown twice.
            AnimatedVisibility(visible = metodo == TipoPagoVenta.TARJETA) {
                Column(verticalArrangement = Arrangement.spacedBy(Dimens.md)) {
                    TerminacionTarjetaCard(terminacion = terminacion) { terminacion = it }
                    ReferenciaPagoCard(referencia) { referencia = it }
                }
            }
            AnimatedVisibility(visible = metodo.esOtroMetodo() && !metodo.esEfectivo()) {
                ReferenciaPagoCard(referencia) { referencia = it }
            }

            CobroRegistrarPagoOutlineButton(
                texto = "VOLVER AL RESUMEN",
                onClick = onVolver,
                enabled = !isSubmitting,
            )
            CobroFlujoErrorBanner(error)
        }
    }
}

@Composable
fun CompletarPagoInfoDialog(
    tipoPago: TipoPagoVenta,
    terminacionActual: String?,
    referenciaActual: String?,
    isSubmitting: Boolean,
    onConfirmar: (String?, String?) -> Unit,
    onDismiss: () -> Unit,
) {
    val cs = AppTheme.colorScheme
    val ty = AppTheme.typography
    val esTarjeta = tipoPago == TipoPagoVenta.TARJETA
    // Initial values are read once. Later changes to terminacionActual or referenciaActual do not
    // reset what the user has typed.
    var terminacion by remember { mutableStateOf(terminacionActual ?: "") }
    var referencia by remember { mutableStateOf(referenciaActual ?: "") }

    // Mientras se envía, el diálogo no se puede cerrar.
    AppDialog(
        onDismissRequest = { if (!isSubmitting) onDismiss() },
        width = Dimens.dialogWidth,
        dismissOnBackPress = !isSubmitting,
        dismissOnClickOutside = !isSubmitting,
    ) {
        Column(verticalArrangement = Arrangement.spacedBy(Dimens.md)) {
            Text("Completar información de pago", style = ty.titleMedium, color = cs.onBackground)
            if (esTarjeta) {
                TerminacionTarjetaCard(terminacion = terminacion) { terminacion = it }
            }
            ReferenciaPagoCard(referencia) { referencia = it }
            // Cancel is disabled during submission, matching the blocked dismiss paths above.
            CobroRegistrarPagoOutlineButton(
                texto = "CANCELAR",
                onClick = onDismiss,
                enabled = !isSubmitting,
            )
            // Card digits are kept only for TARJETA. The reference is sent for any method when it
            // is not blank.
            CobroRegistrarPagoOutlineButton(
                texto = "GUARDAR",
                onClick = {
                    onConfirmar(
                        terminacion.takeIf { esTarjeta && it.isNotBlank() },
                        referencia.takeIf { it.isNotBlank() },
                    )
                },
                enabled = !isSubmitting,
            )
        }
    }
}

private fun ventaCreditoEjemplo(): VentaDetalleResponse = ventaDetalleEjemplo()

@Preview(name = "Historial de pagos", widthDp = 540, heightDp = 900)
@Composable
private fun GestionCreditoPreview() {
    TiendaAppSaaSTheme {
        GestionCreditoPanel(
            venta = ventaCreditoEjemplo(),
            impresion = null,
            onVolver = {},
            onImprimir = {},
        )
    }
}

@Preview(name = "Registrar abono", widthDp = 540, heightDp = 900)
@Composable
private fun RegistrarAbonoPreview() {
    TiendaAppSaaSTheme(themeMode = ThemeMode.DARK) {
        RegistrarAbonoPanel(
            venta = ventaCreditoEjemplo(),
            isSubmitting = false,
            error = null,
            onVolver = {},
            onConfirmar = { _, _, _, _ -> },
        )
    }
}

@Preview(name = "Saldar factura con error", widthDp = 540, heightDp = 900)
@Composable
private fun SaldarFacturaPreview() {
    TiendaAppSaaSTheme {
        RegistrarAbonoPanel(
            venta = ventaCreditoEjemplo(),
            isSubmitting = false,
            error = "No se pudo registrar el pago",
            onVolver = {},
            onConfirmar = { _, _, _, _ -> },
        )
    }
}
