package com.gartadex.TiendaAppSaaS.feature.compra.ui

/**
 * DTO de callbacks de las acciones y diálogos de una compra. Compartido entre las
 * sub-rutas de pantalla (detalle / captura-lineas / editar-cabecera). Default `{}`
 * permite sustituir sólo los callbacks necesarios.
 */
data class AccionesCompraCallbacks(
    val editar: () -> Unit = {},
    val aplicar: () -> Unit = {},
    val aplicarStock: () -> Unit = {},
    val aplicarCostos: () -> Unit = {},
    val anular: () -> Unit = {},
    val descartar: () -> Unit = {},
    val pagar: () -> Unit = {},
    val gestionarLineas: () -> Unit = {},
    val capturarDetalle: () -> Unit = {},
    val registrarAjuste: () -> Unit = {},
    val abrirAjusteBorrador: (Long?) -> Unit = {},
    val quitarAjusteBorrador: (Long) -> Unit = {},
    val anularAjuste: (Long) -> Unit = {},
    val adjuntarNotaAjuste: (Long) -> Unit = {},
    val sinPermiso: (String) -> Unit = {},

    // Callbacks del diálogo de edición de cabecera.
    val confirmarEditar: () -> Unit = {},
    val cerrarConfirmarEditar: () -> Unit = {},

    // Callbacks del diálogo de aplicar la compra, con cambio de bodega de destino.
    val confirmarAplicar: () -> Unit = {},
    val cerrarAplicar: () -> Unit = {},
    val toggleRevisoItemsAlAplicar: (Boolean) -> Unit = {},
    val toggleCambiarBodega: (Boolean) -> Unit = {},
    val seleccionarBodega: (Long) -> Unit = {},
    val confirmarAplicarStock: () -> Unit = {},
    val cerrarAplicarStock: () -> Unit = {},

    // Callbacks del diálogo de aplicar costos.
    val confirmarAplicarCostos: () -> Unit = {},
    val cerrarAplicarCostos: () -> Unit = {},

    // Callbacks de los diálogos de anular y descartar la compra.
    val motivoAnular: (String) -> Unit = {},
    val seleccionarFuenteDevolucion: (Long?) -> Unit = {},
    val confirmarAnular: () -> Unit = {},
    val cerrarAnular: () -> Unit = {},
    val confirmarDescartar: () -> Unit = {},
    val cerrarDescartar: () -> Unit = {},
)
