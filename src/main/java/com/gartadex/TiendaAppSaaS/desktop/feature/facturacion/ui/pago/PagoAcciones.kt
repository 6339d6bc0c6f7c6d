/*
 * Bundles every callback of the payment screen into one immutable holder, so composables receive a
 * single parameter instead of dozens of separate lambdas. Each constructor parameter has a
 * default, so a caller can build a holder with only the callbacks it cares about; most defaults do
 * nothing, but the print and share callbacks default to null. The companion factory is the path
 * used to wire a real screen: it binds every callback to a method of one PagoViewModel. Callbacks
 * whose signature starts with an Int pass that Int and the value straight through to the matching
 * ViewModel setter, with no checking here. For print and share, null means the action was not
 * offered, which is different from a no-op lambda and lets callers tell an unavailable action from
 * an available one.
 */
package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago

import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta

/**
 * Acciones de la UI de pago hacia el [PagoViewModel], agrupadas en un único objeto que se pasa a los composables.
 * Todas tienen un valor por defecto que no hace nada.
 */
class PagoAcciones(
    val onBusquedaCliente: (String) -> Unit = {},
    val onSeleccionarCF: () -> Unit = {},
    val onLimpiarCliente: () -> Unit = {},
    val onAliasCF: (String) -> Unit = {},
    val onSeleccionarSugerencia: (ClienteSugerenciaUiModel) -> Unit = {},
    val onRefrescar: () -> Unit = {},
    val onSetMetodo: (MetodoPago) -> Unit = {},
    val onToggleMixto: () -> Unit = {},
    val onMontoRecibido: (Long?) -> Unit = {},
    val onMontoAbono: (Long?) -> Unit = {},
    val onMontoRecibidoAbono: (Long?) -> Unit = {},
    val onAbonoFecha: (String) -> Unit = {},
    val onCreditoFecha: (String) -> Unit = {},
    val onUltimos4: (String) -> Unit = {},
    val onAutorizacion: (String) -> Unit = {},
    val onReferencia: (String) -> Unit = {},
    val onTransferenciaFecha: (String) -> Unit = {},
    val onVencimientoCotizacion: (String) -> Unit = {},
    val onSetPagoTipo: (Int, MetodoPago) -> Unit = { _, _ -> },
    val onSetPagoMonto: (Int, Long?) -> Unit = { _, _ -> },
    val onSetPagoReferencia: (Int, String) -> Unit = { _, _ -> },
    val onSetPagoAutorizacion: (Int, String) -> Unit = { _, _ -> },
    val onSetPagoUltimos4: (Int, String) -> Unit = { _, _ -> },
    val onSetTipoVenta: (TipoVenta) -> Unit = {},
    val onSetDireccionEntrega: (String) -> Unit = {},
    val onSetObservacion: (String) -> Unit = {},
    val onSetComentario: (String) -> Unit = {},
    val onSetNombreReferencia: (String) -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onSetTipo: (TipoDocumento) -> Unit = {},
    val onFcBloqueado: () -> Unit = {},
    /** "Buscar por NIT" del cartel "Factura a Consumidor Final". */
    val onBuscarPorNit: () -> Unit = {},
    val onGuardarLocal: (Boolean) -> Unit = {},
    val onImprimir: (() -> Unit)? = null,
    val onCompartir: (() -> Unit)? = null,
    val onCerrarImpresion: () -> Unit = {},
    val onCerrarErrorCompartir: () -> Unit = {},
    val onCerrarAvisoEnviado: () -> Unit = {},
) {
    // The factory uses bound method references, so every callback stays tied to the vm instance
    // passed in. Several pairs differ in name, such as onConfirmar to procesarPago and
    // onFcBloqueado to fcBloqueadoPorGuardarLocal, so match each UI hook by this mapping, not by
    // its name. The flags puedeImprimir and puedeCompartir are read only once, when de runs. For
    // example, if puedeImprimir is false at that moment, onImprimir stays null even if the flag
    // later turns true; only a new call to de picks up the change.
    companion object {
        /** Enlaza cada acción a [vm]; imprimir y compartir solo existen si el ViewModel los permite. */
        fun de(vm: PagoViewModel) = PagoAcciones(
            onBusquedaCliente = vm::setBusquedaCliente,
            onSeleccionarCF = vm::seleccionarCF,
            onLimpiarCliente = vm::limpiarCliente,
            onAliasCF = vm::setClienteAliasCF,
            onSeleccionarSugerencia = vm::seleccionarClienteDesdeAutocompletar,
            onRefrescar = vm::refrescarLista,
            onSetMetodo = vm::setMetodoPago,
            onToggleMixto = vm::toggleMixto,
            onMontoRecibido = vm::setMontoRecibido,
            onMontoAbono = vm::setMontoAbono,
            onMontoRecibidoAbono = vm::setMontoRecibidoAbono,
            onAbonoFecha = vm::setAbonoFecha,
            onCreditoFecha = vm::setCreditoFecha,
            onUltimos4 = vm::setUltimos4,
            onAutorizacion = vm::setAutorizacion,
            onReferencia = vm::setReferencia,
            onTransferenciaFecha = vm::setTransferenciaFecha,
            onVencimientoCotizacion = vm::setCotizacionVencimiento,
            onSetPagoTipo = vm::setPagoTipo,
            onSetPagoMonto = vm::setPagoMonto,
            onSetPagoReferencia = vm::setPagoReferencia,
            onSetPagoAutorizacion = vm::setPagoAutorizacion,
            onSetPagoUltimos4 = vm::setPagoUltimos4,
            onSetTipoVenta = vm::setTipoVenta,
            onSetDireccionEntrega = vm::setDireccionEntrega,
            onSetObservacion = vm::setObservacion,
            onSetComentario = vm::setComentario,
            onSetNombreReferencia = vm::setNombreReferencia,
            onConfirmar = vm::procesarPago,
            onSetTipo = vm::setTipoDocumento,
            onFcBloqueado = vm::fcBloqueadoPorGuardarLocal,
            onBuscarPorNit = vm::buscarClientePorNit,
            onGuardarLocal = vm::guardarLocal,
            onImprimir = if (vm.puedeImprimir) vm::imprimir else null,
            onCompartir = if (vm.puedeCompartir) vm::compartir else null,
            onCerrarImpresion = vm::resetearImpresion,
            onCerrarErrorCompartir = vm::cerrarErrorCompartir,
            onCerrarAvisoEnviado = vm::cerrarAvisoEnviado,
        )
    }
}
