/*
 * Bundles UI event handlers as lambdas that do nothing by default, so a caller passes only the
 * ones it handles, by name.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.pos.gastos.ui

class PosGastoCallbacks(
    val onDescripcion: (String) -> Unit = {},
    val onMonto: (Long) -> Unit = {},
    val onObservacion: (String) -> Unit = {},
    val onProveedorDescripcion: (String) -> Unit = {},
    val onReferenciaExterna: (String) -> Unit = {},
    val onAbrirCuenta: () -> Unit = {},
    val onAbrirSubcuenta: () -> Unit = {},
    val onCerrarCuenta: () -> Unit = {},
    val onReintentarCuentas: () -> Unit = {},
    val onSeleccionarCuenta: (Short, String, Int, String) -> Unit = { _, _, _, _ -> },
    val onRegistrar: () -> Unit = {},
    val onCerrar: () -> Unit = {},
) {
    // NoOp is built once, on first use of the companion, and then shared; every property is a
    // read-only val.
    companion object {
        /** Sin acciones, para las vistas previas. */
        val NoOp = PosGastoCallbacks()
    }
}
