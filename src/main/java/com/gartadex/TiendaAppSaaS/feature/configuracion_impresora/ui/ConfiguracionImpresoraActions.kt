package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/**
 * Acciones de la pantalla de configuración de impresoras.
 * Implementaciones por defecto no-op para que la previsualización compile sin cablear.
 */
data class ConfiguracionImpresoraActions(
    val onAgregar: (RolImpresora) -> Unit = {},
    val onActivar: (String) -> Unit = {},
    val onPedirEliminar: (ImpresoraUi) -> Unit = {},
    val onConfirmarEliminar: () -> Unit = {},
    val onCancelarEliminar: () -> Unit = {},
    val onProbar: (String) -> Unit = {},
    val onAbrirCajon: (String) -> Unit = {},
    val onCerrarAviso: (RolImpresora) -> Unit = {},

    val onCerrarAsistente: () -> Unit = {},
    val onSetModo: (ModoConexion) -> Unit = {},
    val onSiguiente: () -> Unit = {},
    val onAtras: () -> Unit = {},
    val onActualizarLista: () -> Unit = {},
    val onSeleccionarSistema: (String) -> Unit = {},
    val onSetHost: (String) -> Unit = {},
    val onSetPuerto: (String) -> Unit = {},
    val onBuscarRed: () -> Unit = {},
    val onDetenerBusqueda: () -> Unit = {},
    val onElegirEncontrada: (String) -> Unit = {},
    val onSetMarca: (MarcaImpresora) -> Unit = {},
    val onSetNombre: (String) -> Unit = {},
    val onProbarEnAsistente: () -> Unit = {},
    val onGuardarAsistente: () -> Unit = {},
    val onAbrirCarpetaArchivo: () -> Unit = {},

    val onSincronizarTicket: () -> Unit = {},
    val onProbarTicket: () -> Unit = {},
    val onCerrarAvisoTicket: () -> Unit = {},
    val onActualizarVistaPrevia: () -> Unit = {},
    val onSetVistaPreviaGenerica: (Boolean) -> Unit = {},
    val onSetModoVistaPrevia: (DetalleImpresoras) -> Unit = {},

    val onAgregarEtiquetadora: () -> Unit = {},
    val onCerrarAsistenteEtiquetadora: () -> Unit = {},
    val onActualizarListaEtiquetadora: () -> Unit = {},
    val onSeleccionarEtiquetadora: (String) -> Unit = {},
    val onSetNombreEtiquetadora: (String) -> Unit = {},
    val onGuardarEtiquetadora: () -> Unit = {},
    val onPedirEliminarEtiquetadora: () -> Unit = {},
    val onConfirmarEliminarEtiquetadora: () -> Unit = {},
    val onCancelarEliminarEtiquetadora: () -> Unit = {},

    val onUpdateEtiqueta: (((EtiquetaDraft) -> EtiquetaDraft)) -> Unit = {},
    val onGuardarEtiqueta: () -> Unit = {},
    val onImprimirPruebaEtiqueta: () -> Unit = {},
    val onCerrarAvisoEtiqueta: () -> Unit = {},
)
