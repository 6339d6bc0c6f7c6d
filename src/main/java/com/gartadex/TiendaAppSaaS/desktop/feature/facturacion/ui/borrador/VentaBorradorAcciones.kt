package com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.borrador

import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.ClienteSugerenciaUiModel
import com.gartadex.TiendaAppSaaS.desktop.feature.facturacion.ui.pago.MetodoPago
import com.gartadex.TiendaAppSaaS.feature.facturacion.data.remote.enums.TipoVenta

/** Agrupa los callbacks del borrador. */
class VentaBorradorAcciones(
    val onEditar: () -> Unit = {},
    val onCancelarEdicion: () -> Unit = {},
    val onGuardar: () -> Unit = {},
    val onConfirmar: () -> Unit = {},
    val onCerrar: () -> Unit = {},
    val onDescartar: () -> Unit = {},
    val onBusquedaCliente: (String) -> Unit = {},
    val onSeleccionarCliente: (ClienteSugerenciaUiModel) -> Unit = {},
    val onLimpiarCliente: () -> Unit = {},
    val onRefrescarContactos: () -> Unit = {},
    val onReferencia: (String) -> Unit = {},
    val onTipoVenta: (TipoVenta) -> Unit = {},
    val onObservacion: (String) -> Unit = {},
    val onComentario: (String) -> Unit = {},
    val onMetodo: (MetodoPago) -> Unit = {},
    val onFecha: (String) -> Unit = {},
    val onDireccion: (String) -> Unit = {},
    val onEditarLinea: (LineaBorradorUiModel) -> Unit = {},
    val onEliminarLinea: (LineaBorradorUiModel) -> Unit = {},
    val onAgregarProducto: () -> Unit = {},
)
