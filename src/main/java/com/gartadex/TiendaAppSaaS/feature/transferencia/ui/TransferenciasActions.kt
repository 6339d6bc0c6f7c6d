package com.gartadex.TiendaAppSaaS.feature.transferencia.ui

/** Manejadores de eventos de usuario. */
data class TransferenciasActions(
    val updateBusqueda:  (String) -> Unit                = {},
    val cambiarFiltro:   (TransferenciaFiltroTab) -> Unit = {},
    val cargarPagina:    (Int) -> Unit                    = {},
    val cambiarPageSize: (Int) -> Unit                    = {},
    val refresh:         () -> Unit                        = {},
    val abrirTransferencia: (Long) -> Unit               = {},
    val refreshPanel:    () -> Unit                        = {},
    val atras:           () -> Unit                        = {},
    val nuevaTransferencia: () -> Unit                    = {},
)
