/*
 * Holds composable lambdas, stored as JVM fields, that render the loan detail screen, the
 * payment-void dialog and a button label with fixed sample data. Both detail previews and the
 * dialog preview start from prestamoDetalleEjemplo(), so editing that sample changes all three.
 * The detail previews pass default callbacks and all three permission flags as true.
 */
package com.gartadex.TiendaAppSaaS.feature.prestamos.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.gartadex.TiendaAppSaaS.core.util.Decimal
import com.gartadex.TiendaAppSaaS.feature.prestamos.model.EstadoPagoPrestamo
import com.gartadex.TiendaAppSaaS.ui.common.components.AppText

@kotlin.jvm.JvmField
val prestamoDetallePreview: @Composable () -> Unit = @Composable {
    PrestamoDetalleContent(
        state = PrestamosUiState(
            idPrestamo = 1L,
            detalle = prestamoDetalleEjemplo()
        ),
        callbacks = PrestamoDetalleCallbacks(),
        permisos = PermisosDetallePrestamo(true, true, true),
        modifier = androidx.compose.ui.Modifier.fillMaxSize()
    )
}

// Detalle de ejemplo con el préstamo ya pagado por completo
@kotlin.jvm.JvmField
val prestamoDetallePagadoPreview: @Composable () -> Unit = @Composable {
    // copy keeps every other sample field and overrides only action, amount, balance and state,
    // giving monto 2000.00 against saldo 0.00.
    PrestamoDetalleContent(
        state = PrestamosUiState(
            idPrestamo = 1L,
            detalle = prestamoDetalleEjemplo().copy(
                accion = "PAGAR",
                monto = Decimal("2000.00"),
                saldo = Decimal("0.00"),
                estado = "PAGADO"
            )
        ),
        callbacks = PrestamoDetalleCallbacks(),
        permisos = PermisosDetallePrestamo(true, true, true),
        modifier = androidx.compose.ui.Modifier.fillMaxSize()
    )
}

@kotlin.jvm.JvmField
val anularAbonoDialogPreview: @Composable () -> Unit = @Composable {
    val prestamoDetalleEjemplo = prestamoDetalleEjemplo()
    // first() needs the sample to hold at least one abono and throws NoSuchElementException on an
    // empty list; remember keeps the same no-op lambdas across recompositions.
    AnularAbonoDialog(
        abono = prestamoDetalleEjemplo.abonos.first(),
        seleccionEditable = true,
        estadoPrestamo = EstadoPagoPrestamo.PARCIAL,
        fechaActual = "2026-10-25",
        confirmacion = ConfirmacionPrestamoState(
            mensaje = "La fuente no tiene saldo suficiente"
        ),
        onDismiss = remember {
            {
            }
        },
        onConfirm = remember {
            {
            }
        }
    )
}

/**
 * The RowScope receiver lets this lambda fill a slot that expects row-scoped content.
 */
@kotlin.jvm.JvmField
val cancelarButtonContent: @Composable RowScope.() -> Unit = @Composable {
    AppText(text = "Cancelar")
}
