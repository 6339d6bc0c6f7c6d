package com.gartadex.TiendaAppSaaS.feature.producto_importacion.domain

/** Estado de una fila de la importación. */
enum class EstadoFila { LISTA, AVISO, ERROR, EXCLUIDA }
