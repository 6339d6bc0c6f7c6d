package com.gartadex.TiendaAppSaaS.desktop.feature.caja_principal.ui

/**
 * Callbacks agrupados del historial (un parámetro en vez de muchos). Puro mapeo a la
 * función del ViewModel. Las acciones de imprimir/compartir son opcionales: `null`
 * cuando no están disponibles.
 */
class CajaHistorialAcciones(
    val onFiltro: (FiltroHistorial) -> Unit = {},
    val onBuscar: (String) -> Unit = {},
    val onSeleccion: (DocumentoVenta) -> Unit = {},
    val onCerrarDetalle: () -> Unit = {},
    val onRefrescarNube: () -> Unit = {},
    val onReintentarNube: () -> Unit = {},
    val onSubirVenta: (DocumentoVenta) -> Unit = {},
    val onSubirTodas: () -> Unit = {},
    val onSubirAhora: () -> Unit = {},
    val onEditar: (DocumentoVenta) -> Unit = {},
    val onPedirEliminar: (DocumentoVenta) -> Unit = {},
    val onCancelarEliminar: () -> Unit = {},
    val onConfirmarEliminar: () -> Unit = {},
    val onAdoptar: (DocumentoVenta) -> Unit = {},
    val onImprimir: (() -> Unit)? = null,
    val onCompartir: (() -> Unit)? = null,
    val onCerrarImpresion: () -> Unit = {},
    val onCerrarErrorCompartir: () -> Unit = {},
    val onCerrarAvisoEnviado: () -> Unit = {}
) {
    // The factory binds every callback to the given `vm` instance, so a new ViewModel needs a new
    // `CajaHistorialAcciones` built with `de`. `puedeImprimir` and `puedeCompartir` are read only
    // once, when `de` runs, and a later change to either flag is not seen until `de` is called
    // again. Callbacks that are not passed keep their default lambda, which does nothing, so
    // calling them is always allowed.
    companion object {
        /**
         * Construye los callbacks desde el ViewModel. Si `puedeImprimir` /
         * `puedeCompartir` son `false`, la acción correspondiente queda en `null`.
         */
        fun de(vm: CajaHistorialViewModel) = CajaHistorialAcciones(
            onFiltro = vm::setFiltro,
            onBuscar = vm::setBusqueda,
            onSeleccion = vm::seleccionarVenta,
            onCerrarDetalle = vm::cerrarDetalle,
            onRefrescarNube = vm::refrescarNube,
            onReintentarNube = vm::reintentarLineasNube,
            onSubirVenta = vm::subirVenta,
            onSubirTodas = vm::subirTodas,
            onSubirAhora = vm::subirAhora,
            onEditar = vm::revertirParaEditar,
            onPedirEliminar = vm::pedirEliminarLocal,
            onCancelarEliminar = vm::cancelarEliminarLocal,
            onConfirmarEliminar = vm::confirmarEliminarLocal,
            onAdoptar = vm::adoptarEnTurno,
            onImprimir = if (vm.puedeImprimir) vm::imprimir else null,
            onCompartir = if (vm.puedeCompartir) vm::compartir else null,
            onCerrarImpresion = vm::resetearImpresion,
            onCerrarErrorCompartir = vm::cerrarErrorCompartir,
            onCerrarAvisoEnviado = vm::cerrarAvisoEnviado
        )
    }
}
