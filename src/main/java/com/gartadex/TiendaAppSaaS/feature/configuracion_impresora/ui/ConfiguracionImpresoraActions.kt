package com.gartadex.TiendaAppSaaS.feature.configuracion_impresora.ui

/**
 * Acciones de la pantalla de configuración de impresoras.
 * Implementaciones por defecto no-op para que la previsualización compile sin cablear.
 */
data class ConfiguracionImpresoraActions(
    val agregar: (RolImpresora) -> Unit = {},
    val activar: (String) -> Unit = {},
    val pedirEliminar: (ImpresoraUi) -> Unit = {},
    val confirmarEliminar: () -> Unit = {},
    val cancelarEliminar: () -> Unit = {},
    val probar: (String) -> Unit = {},
    val abrirCajon: (String) -> Unit = {},
    val cerrarAviso: (RolImpresora) -> Unit = {},

    val cerrarAsistente: () -> Unit = {},
    val setModo: (ModoConexion) -> Unit = {},
    val siguiente: () -> Unit = {},
    val atras: () -> Unit = {},
    val actualizarLista: () -> Unit = {},
    val seleccionarSistema: (String) -> Unit = {},
    val setHost: (String) -> Unit = {},
    val setPuerto: (String) -> Unit = {},
    val buscarRed: () -> Unit = {},
    val detenerBusqueda: () -> Unit = {},
    val elegirEncontrada: (String) -> Unit = {},
    val setMarca: (MarcaImpresora) -> Unit = {},
    val setNombre: (String) -> Unit = {},
    val probarEnAsistente: () -> Unit = {},
    val guardarAsistente: () -> Unit = {},
    val abrirCarpetaArchivo: () -> Unit = {},

    val sincronizarConfig: () -> Unit = {},
    val probarTicket: () -> Unit = {},
    val cerrarAvisoTicket: () -> Unit = {},
    val actualizarVistaPrevia: () -> Unit = {},
    val setVistaPreviaGenerica: (Boolean) -> Unit = {},
    val setDetalle: (DetalleImpresoras) -> Unit = {},

    val agregarEtiquetadora: () -> Unit = {},
    val cerrarAsistenteEtiquetadora: () -> Unit = {},
    val actualizarListaEtiquetadora: () -> Unit = {},
    val seleccionarEtiquetadora: (String) -> Unit = {},
    val setNombreEtiquetadora: (String) -> Unit = {},
    val guardarEtiquetadora: () -> Unit = {},
    val pedirEliminarEtiquetadora: () -> Unit = {},
    val confirmarEliminarEtiquetadora: () -> Unit = {},
    val cancelarEliminarEtiquetadora: () -> Unit = {},

    val updateEtiqueta: (((EtiquetaDraft) -> EtiquetaDraft)) -> Unit = {},
    val guardarEtiqueta: () -> Unit = {},
    val imprimirPruebaEtiqueta: () -> Unit = {},
    val cerrarAvisoEtiqueta: () -> Unit = {},
)
